package no.welraria.giscore;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import no.welraria.geo.projection.GeoBox;
import no.welraria.geo.projection.MapBox;
import no.welraria.tools.Log;

/**
 * GisLayer represents an tree (or list) of leaf nodes to survey
 *
 */
public abstract class GisLayer implements GisEventListner {

  /**
   * List of all the buttons for this layer typically these are shown in
   * selection mode or in edit mode
   */
  private List<JComponent> buttonList = new ArrayList<>();

  private boolean isDefaultOn=true;

  private boolean isDefaultActive=false;

  /**
   * HashMap of all DisplayWindowIFs and corresponding GisEventListners
   */
  protected Map<GisEventListner, DisplayWindowIF> eventListners = new HashMap<>();

  /**
   * HashMap of all DisplayWindowIFs and corresponding LeafInsides
   */
  protected Map<DisplayWindowIF, LeafInside> leafListMap = new HashMap<>(2);

  /**
   * The priority in the JList L1 (top most) to Lx
   */
  protected int  priority;
  /**
   * The icon displayed for the layer
   */
  protected ImageIcon icon = new ImageIcon(defaultImage, "");
  /**
   * The presentationMap that is used on this layer
   */
  protected PresentationMapper presMap;
  /**
   * The name of the layer, also used as its description
   */
  protected String name;
  /**
   * Name of the file where the presentation definitions are
   */
  protected String presentationFilename;

  //Parameters Only for Default setting of Icon
  private static final BufferedImage defaultImage;
  /**
   * Size and colour of the raised square used as icon when a layer has no image of its own.
   */
  private static int    DEF_W = 20, DEF_H = 20;
  private static int    DEF_R = 240, DEF_G = 40, DEF_B = 40;

  /**
   * Make default image
   */
  static {
    defaultImage = new BufferedImage(DEF_W, DEF_H, BufferedImage.TYPE_INT_RGB);
    Graphics2D g2 = defaultImage.createGraphics();
    Color col = new Color(DEF_R, DEF_G, DEF_B);
    g2.setColor(col);
    g2.fill3DRect(0, 0, DEF_W, DEF_H, true);
  }

  private GisLayer(){

  }

  /**
   * Constructor
   * @params (ImageIcon)img the image which will be displayed in a JList
   */
  public GisLayer(ImageIcon img, String desc, int aPriority, String aPresentationFilename) {
    this();
    name = desc;
    priority = aPriority;
    presentationFilename = aPresentationFilename;
    // Call the methods that are overridden in subclasses
    // to create the PresentationMapper
    presMap = createPresentationMapper();
    if (img != null) {
      icon = img;
    }
    else {
      icon = new ImageIcon(defaultImage, desc);
    }
  }

  public GisLayer(ImageIcon img, String desc, int aPriority,
                  String aPresentationFilename, boolean isDefOn, boolean isDefActive){
    // Set after the delegating constructor, which leaves the defaults on and inactive.
    this(img,desc,aPriority,aPresentationFilename);
    this.isDefaultOn=isDefOn;
    this.isDefaultActive=isDefActive;
  }

  /**
   * If a Layer has it nameFilter defined - then it must be used!
   * @return the layers namefilter
   */
  protected NameFilterList getLayerNameFilterList() {
    return null;
  }

  /**
   * Combines two filters into one
   */
  private NameFilterList combineFilters(NameFilterList layerFilter, NameFilterList settingFilter) {
    if (layerFilter == null && settingFilter == null) {
      return null;
    }
    if (layerFilter == null)
      return settingFilter;
    else if (settingFilter == null)
      return layerFilter;
    return layerFilter.addFilter(settingFilter);
  };


  /**
   * Gets the image icon for the layer
   * @return An ImageIcon used for Graphic display
   */
  public ImageIcon getImageIcon() {
    return icon;
  }

  public void addGisEventListener(DisplayWindowIF aWinId, GisEventListner aGisListner) {
    // Listeners are keyed by themselves, so adding one again, even for another window, keeps its
    // first window.
    if (!eventListners.containsKey(aGisListner)) {
      eventListners.put(aGisListner, aWinId);
    }
  }

  /**
   * Removal is by listener alone; aWinId plays no part.
   */
  public void removeGisEventListener(DisplayWindowIF aWinId, GisEventListner aGisListner) {
    if (eventListners.containsKey(aGisListner)) {
      eventListners.remove(aGisListner);
    }
  }

  /**
   * Converts a GisLayer to a String
   * @return A human readable representation of the GisLayer
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("Gis Layer :");
    sb.append(getName());
    sb.append(" priority :");
    sb.append(getPriority());
    sb.append(" infoUrl :");
    sb.append(getInfoUrl());
    return sb.toString();
  }


  /**
   * setDisplayRegion sets the screen region for the Layer (for a given GisWindow
   * Shoud create an Collection of GisLeafs inside the region
   * @parameters the MapBox that the window displays, the invScale (pxl/m), the name filter for the layer
   */
  public void setDisplayRegion(DisplayWindowIF aWinId, MapBox aMapRegion,
                               GeoBox aGeoRegion, double aInvScale,NameFilterList aNameFilterList) {

    // A window with neither region is treated as closed, and its old leaf list is kept.
    if (aMapRegion==null && aGeoRegion==null) return; //No change when region is null - i.e. this window is closed
    // The tree must be updated before the root is read so the root matches the new region.
    updateTree(aWinId, aMapRegion, aGeoRegion, aInvScale);
    GisNodeModel rootNode = getRootNode(aWinId);
    if (rootNode == null) {
      Log.warning("Null root " + toString());
    }
    else {
      rootNode.setParent(this);
    }
    LeafInside oldLeaf = leafListMap.get(aWinId);
    // The old root is disposed only when the tree now has a different root; a reused root stays
    // live.
    if (oldLeaf!=null){
      GisNodeModel oldRoot = oldLeaf.getRootNode();
      if (oldRoot!= null && oldRoot!=rootNode) oldRoot.dispose();
    }
    NameFilterList nameFilterList = combineFilters(getLayerNameFilterList(), aNameFilterList);
    // A null root is still stored, so later calls see a leaf list for this window.
    LeafInside leafList = new LeafInside(rootNode, aMapRegion, aGeoRegion, aInvScale,nameFilterList);
    leafListMap.put(aWinId, leafList);
  }


  /**
   * Updates the root node of the GisLayer and propagates it to the leafInside lists
   */
  protected void updateRootNode(GisNodeModel oldRoot, GisNodeModel aRootNode) {
    // Every window's leaf list is moved to the new root before the replace event is dispatched
    // through update.
    Iterator leafListIter = leafListMap.values().iterator();
    while (leafListIter.hasNext()) {
      LeafInside leafList = (LeafInside) leafListIter.next();
      leafList.updateRootNode(aRootNode);
    }
    aRootNode.setParent(this);
    GisEvent newRootEvent = GisEvent.makeReplaceObjectEvent(aRootNode, oldRoot, aRootNode);
    update(newRootEvent);
  }


  /**
   * getSelected returns a list of all the selected leafs
   */
  public Iterator getSelectedIterator(DisplayWindowIF aWinId) {
    LeafInside leafList = leafListMap.get(aWinId);
    GisNodeModel rootNode = getRootNode(aWinId);
    if (rootNode != null && leafList != null) {
      NameFilterList nfl = leafList.getNameFilterList();

      // Only leafs in mode 2 that are also selected, restricted by the window's name filter.
      // Returns null when the window has no root or leaf list.
      CommonFilter modeFilter = new ModeFilter(2);
      CommonFilter selFilter = new SelectionFilter(true);
      return ObjectTreeProcess.makeList(rootNode, modeFilter, null, selFilter, nfl).iterator();
    }
    Log.warning("Null root or leaflist " + toString());
    return null;
  }

  /**
   * getModeIterator returns a list of all the leafs in given mode
   */
  public Iterator getModeIterator(DisplayWindowIF aWinId, MapBox aSelInfoMapReg,
                                  GeoBox aSelInfoGeoReg, int mode) {
    LeafInside leafList = leafListMap.get(aWinId);
    GisNodeModel rootNode = getRootNode(aWinId);
    if (rootNode != null && leafList != null) {
      return makeSelectInfoIterator(leafList, rootNode, aSelInfoMapReg, aSelInfoGeoReg, mode);
    }
    return null;
  }

  private CompositeCommonFilter makeFilter(MapBox region, double invScale, int mode) {
    CompositeCommonFilter compFilt = new CompositeCommonFilter();
    if (region!= null) compFilt.add(new RegionFilter(region));
    // Mode 1 adds no mode restriction; any other mode filters on that mode.
    if (mode != 1) {
      compFilt.add(new ModeFilter(mode));
    }
    // The presentation filter depends on the scale; the attribute filter adds both its reject and
    // accept parts.
    if (getPresentationMapper() != null) {
      compFilt.add(getPresentationMapper().makeFilter(invScale));
    }
    if (getAttributeFilter() != null) {
      compFilt.add(getAttributeFilter().getRejectFilter());
      compFilt.add(getAttributeFilter().getAcceptFilter());
    }
    return compFilt;
  }

  /**
   * getDisplayIterator returns a list with all objects inside region that is to be displayed
   */
  public Iterator getDisplayIterator(DisplayWindowIF aWinId) {
    LeafInside leafList = leafListMap.get(aWinId);
    if (leafList==null) return null;
    List leafs = leafList.leafsInside();
    CompositeCommonFilter comFilt = makeFilter(null, leafList.getInverseScale(), 1);
    NameFilterList nfl = leafList.getNameFilterList();
    // With no cached leafs, the tree is walked from the root with the window's region. Otherwise
    // the cached list is filtered without a region filter.
    if (leafs == null || leafs.size() == 0) {
      GisNodeModel rootNode = getRootNode(aWinId);
      if (rootNode == null) {
        Log.warning("Null root " + toString());
        return null;
      }
      CommonFilter regFilt = new RegionFilter(leafList.getRegion());

      return ObjectTreeProcess.makeList(rootNode, regFilt, null, comFilt, nfl).iterator();
    }
    else {
      return new LeafListProcess(leafs.iterator(), comFilt);
    }
  }

  /**
   * @param leafList The leafList where the process should take place. (contains currentScale)
   * @param rootNode The rootnode (contains the coordinate type)
   * @param aSelInfoMapReg Region (if set (in Map coords) - should get all leafs in region)
   * @param aSelInfoGeoReg Region (if set (in Geo coords) - should get all lea in region)
   * @param mode The mode to search for.
   */
  private Iterator makeSelectInfoIterator(LeafInside leafList,
                                          GisNodeModel rootNode,
                                          MapBox aSelInfoMapReg,
                                          GeoBox aSelInfoGeoReg,
                                          int mode) {
    List leafs = leafList.leafsInside();
    CommonFilter regFilt=null;
    // The region matching the tree's coordinate type is used; for other types regFilt stays null.
    if (rootNode.getCoordType()==GisUtil.GEO_COORD) {
      regFilt = new RegionFilter(aSelInfoGeoReg);
    } else if (rootNode.getCoordType()==GisUtil.MAP_COORD) {
      regFilt = new RegionFilter(aSelInfoMapReg);
    }

    CompositeCommonFilter comFilt = makeFilter(null, leafList.getInverseScale(),mode);
    NameFilterList nfl = leafList.getNameFilterList();
    if (leafs == null || leafs.size() == 0) {
      return ObjectTreeProcess.makeList(rootNode,regFilt, null, comFilt,nfl).iterator();
    }
    else {
      comFilt.add(regFilt);
      return new LeafListProcess(leafs.iterator(), comFilt);
    }
  }

  /**
   * gisEventDispatching - just dispatches to listners - can be overridden to other types dispatching
   */
  protected void sendUp(final GisEvent anEvent) {
    // Listeners always run on the event dispatch thread. Off that thread the dispatch is deferred
    // and any Throwable is logged; on it, exceptions reach the caller.
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(
        new Runnable(){
        public void run() {
          try {
                anEvent.setGisLayer(GisLayer.this);
                // The HashMap is iterated directly, so adding or removing a listener from inside
                // update makes the iterator throw ConcurrentModificationException.
                Iterator dli = eventListners.entrySet().iterator();
                while (dli.hasNext()) {
                  Map.Entry me = (Map.Entry) dli.next();
                  GisEventListner gel = (GisEventListner) me.getKey();
                  gel.update(anEvent);
                }
              }
              catch (Throwable e) {
                Log.printStackTrace(e);
              }
        }});
    }
    else {
      anEvent.setGisLayer(this);
      Iterator dli = eventListners.entrySet().iterator();
      while (dli.hasNext()) {
        Map.Entry me = (Map.Entry) dli.next();
        GisEventListner gel = (GisEventListner) me.getKey();
        gel.update(anEvent);
      }

    }
  }


  protected void sendUp(final GisEvent anEvent,final DisplayWindowIF dispWin) {
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(
        new Runnable(){
        public void run() {
          try {
            anEvent.setGisLayer(GisLayer.this);
            Iterator dli = eventListners.entrySet().iterator();
            while (dli.hasNext()) {
              Map.Entry me = (Map.Entry) dli.next();
              // Windows are compared by identity.
              if (dispWin==me.getValue()){ //only send to the listners of this window
                GisEventListner gel = (GisEventListner) me.getKey();
                gel.update(anEvent);
              }
            }
          }
          catch (Throwable e) {
            Log.printStackTrace(e);
          }
        }});
    }
    else {
      anEvent.setGisLayer(this);
      Iterator dli = eventListners.entrySet().iterator();
      while (dli.hasNext()) {
        Map.Entry me = (Map.Entry) dli.next();
        if (dispWin==me.getValue()){ //only send to the listners of this window
          GisEventListner gel = (GisEventListner) me.getKey();
          gel.update(anEvent);
        }
      }
    }
  }



  /**
   * gisEventDispatcher
   */
  public void update(GisEvent aGisEvent) {
    int eventId = aGisEvent.getID();
    CommonModel lOldCm = aGisEvent.getOldGisObject();
    CommonModel lNewCm = aGisEvent.getNewGisObject();
    CommonModel lCm = (CommonModel) aGisEvent.getSource();
    // The source's root picks out the leaf lists of every window showing that tree.
    GisNodeModel tRoot = lCm.getRootNode();

    LeafInside lLeafs[] = getAllLeafInside(tRoot);
    if (lLeafs == null) {
      System.err.println("No leaf lists ");
      return;
    }

    for (int i = 0; i < lLeafs.length; i++) {
      DisplayWindowIF dispWin=getDispWin(lLeafs[i]);
      // A window is notified only when its own leaf list reports the event as relevant.
      if (lLeafs[i].handleEvent(lOldCm, lNewCm, eventId)) {
        sendUp(aGisEvent,dispWin);          //only approp listenere are concerned here - not the other actions
      }
    }
  }


 /**
  * Gets all the leafList belonging to a  rootNode
  * @parameters the rootNode
  * @return LeafInside[] - i.e. array of LeafInside's
  */
  private LeafInside[] getAllLeafInside(GisNodeModel tRoot) {
    // Leaf lists match by identity with tRoot. The result may be empty but is never null.
    ArrayList<LeafInside> leafs = new ArrayList<>();
    ArrayList<LeafInside> nodes = new ArrayList<>(leafListMap.values());
    try {
      Iterator dli = nodes.iterator();
      while (dli.hasNext()) {
        LeafInside li = (LeafInside) dli.next();
        if (li.getRootNode() == tRoot) {
          leafs.add(li);
        }
      }
    } catch (Exception e) {
      Log.printStackTrace(e);
    }
    if (leafs.size() >= 0) {
      return leafs.toArray(new LeafInside[leafs.size()]);
    }
    return null;
  }

  /**
   * getPriority is used for JCombo setup of display priority
   * @return returns the priority of the layer
   */
  public int getPriority() {
    return priority;
  }


  /**
   * Reverse lookup by identity over all windows; null if the leaf list is not registered.
   */
  private DisplayWindowIF getDispWin(LeafInside aLi){
    Iterator dli = leafListMap.entrySet().iterator();
    while(dli.hasNext()){
      Map.Entry me = (Map.Entry)dli.next();
      LeafInside li = (LeafInside)me.getValue();
      if (li==aLi) return (DisplayWindowIF) me.getKey();
    }
    return null;
  }



  /**
   * Specific layers can implement the editPanel
   */
  public JPanel getEditJpanel() {
    return null;
  }

  /**
   * Returns an AttributeFilter that is used to filter
   * out the rejected values.
   * Null should be returned if no filtering is needed (default)
   */
  public  AttributeFilter getAttributeFilter() {
    return null;
  }

  /*
   * Gets the PresentationMapper used for the GisLayer
   * */
  public PresentationMapper getPresentationMapper() {
    return presMap;
  }


  /**
   * Creates the PresentationMapper that maps the layer's objects to the PresentationTable.
   * The default is a SimplePresentation; subclasses may override this.
   * @return the PresentationMapper for the layer
   */
  protected PresentationMapper createPresentationMapper() {
    return  new SimplePresentation();
  }


  public void reloadPresentation(){
    presMap.reload();
  }



/**
 * getRootNode returns the rootNode of the layer
 * @return (GisNodeModel)rootNode- the rootNode of the layer
 */
  public abstract GisNodeModel getRootNode(DisplayWindowIF aWinId);


/**
 * updateTree fix the model so the different displayWindows can have different RegionUpdate strategies
 * @parameters the same as setDisplayRegion
 */
  protected abstract void updateTree(DisplayWindowIF aWinId,MapBox aMapRegion,GeoBox aGeoRegion,double aInvScale);


  /**
   * setMapSheet - Only relevant for Top Layers (implement executive pattern on trees)
   * to tell the leafs inside and the TreeStructure what map sheet to set
   */
  public abstract void setMapSheet(DisplayWindowIF aWinId, MapSheet aMapSheet);




/**
 * Sets the layers Edit Button List
 * @parameters the JButton &| Seperator that relates to the Particular Layer
 *             that will be shown as buttonS in the Edit Panel Upon EditMode for this layer.
 */
  public void setEditButtons(java.util.List<JComponent> buttList){
    // The given components are copied in; null clears the list.
    buttonList.clear();
    if(buttList != null){
      buttonList.addAll(buttList);
    }
  }

  /**
   * Returns the edit buttons; the controller parameter is not used here
   * but subclasses may override this.
   */
  public java.util.List<JComponent> getEditButtons(EditcontrollerInterface aeci){
    // Returns the layer's own list, so changes made by the caller change the layer's buttons.
    return buttonList;
  }


  /**
   * @return true if this layer should be turned on from the beginning
   */
  public boolean isDefaultOn(){
    return isDefaultOn;
  }


  /**
   * @return true if this layer should be active from the beginning
   */
  public boolean isDefaultActive(){
    return isDefaultActive;
  }





  /**
   * @return text name for the layer
   */
  public String getName(){
    return name;
  }


  /**
   * set text name for the layer
   */
  public void setName(String aName){
    name=aName;
  }



  public boolean hasSubComponents(){
    return false;
  }

  public String[] getSubComponents(){
    return null;
  }

  public String[] getSubComponentsDefaultOn(){
    return null;
  }

  public void setSubComponentsOn(String[] comp){
  }

  /**
   * Get the extents of the layer components
   */

  public void readExtents(Timeline timeline){};

  /**
   * Returns an URL that containts documentation and other info
   * about the layer.
   */
  public String getInfoUrl(){
    return null;
  }


  /**
   * This method should be overwritten to fire an event when map is moved in time
   */

  public void timeChanged(Date newDate){
  }

  /**
   * Updates the menu for the layer
   */
  public void updateMenu(){
  }

}
