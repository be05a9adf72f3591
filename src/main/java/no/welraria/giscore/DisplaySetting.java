package no.welraria.giscore;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import no.welraria.geo.projection.GeoBox;
import no.welraria.geo.projection.MapBox;
import no.welraria.geo.projection.Projection;
import no.welraria.tools.Log;
import javax.swing.SwingWorker;
import no.welraria.util.NiceNumber;

/**
 * Contains information about the displayparameters of one display setting.
 * The displays are found in a DisplayTheme-object, and a DisplaySetting
 * controls what is drawn within one floor. The map is divided in floors
 * either to the top or to the botton.
 *
 */
public class DisplaySetting implements SelectorInterface, // Handles moving of visible objects
        NavigatorInterface,    // Handles navigation
        GisEventListner	,       // Handles GisEvents
        TimeNavigatorListener  // listens to time navigator events
        {
    // Name of disp setting
    protected String name;

    // Generator of update events, to indicate update of display setting
    // and layers. Probably not needed !
    private UpdateEventGenerator updE = new UpdateEventGenerator();

    // density, DPI and derived scale factor
    private double pixelPrMeter;
    private int dpi;

    // The center of the displaysetting
    // in lamda and phi
    private double centerLatitude;
    private double centerLongitude;

    // The inverse scale
    private double inverseScale;

    // Default parameters
    private double defCenterLatitude;
    private double defCenterLongitude;
    private double defInverseScale;

    // Center coordinates (metres) computed from
    // longitude and latitude and currentSheet
    private double centerNorth;
    private double centerEast;

    // Bounding box in geographical coordinates(du)
    private GeoBox bBoxGeo;
    // Bounding box in map coordinates(du)
    private MapBox bBoxMap;

    // Transforms view (input and output in device units(du))
    private AffineTransform viewMatrix;
    // Untransforms view
    private AffineTransform invViewMatrix;

    // Map used to display
    private MapSheet currentSheet;
    // Map selector
    private SearchMapSheet searchSheet;

    // size of view
    private int viewHeight;
    private int viewWidth;

    private CommandList comList;
    private DisplayParameters dispPar;

    private boolean current;
    // ----------Super classes--------------

    private DisplayWindowIF dispWin;   // The displaywindow
    private DisplayTheme dispTheme;    // The theme
    private LayerSetting layerSet;         // List of used layers

    private NameFilterList nameFilterList;
    //-------------------------

    // Used to check if to redraw
    private boolean layersUpdated = false;
    // Used to check if a new map sheet will be used
    private boolean searchMapSheetChanged = false;

    // temp variables
    private double[] tmpPts;

    private final static int HALF_INFO_SIZE = 20;
    private final static int HALF_SELECT_SIZE = 50;
    private static final double MIN_COVER = 0.8;

    // Handling of a target changing position with time
    private TargetQueryer targetQueryer= null;
    private int trackOffsetX = Integer.MAX_VALUE;
    private int trackOffsetY = Integer.MAX_VALUE;
    private String trackingID = null;
    private String trackingName = null;

    /* ******************************************************************************************
     *  Handling of time when moving layers
     * ******************************************************************************************* */
    private Timeline timeline    = null;

    public DisplaySetting(SearchMapSheet aSheet,
                          String aName,
                          DisplayWindowIF aWindow,
                          DisplayTheme    aDispTheme,
                          double aCenterLongitude,
                          double aCenterlatitude,
                          double aInverseScale) {
        this(aSheet);
        name = aName;

        dispWin = aWindow;
        dispTheme = aDispTheme;
        dispPar = new DisplayParameters(name);

        centerLatitude = aCenterlatitude;
        defCenterLatitude = aCenterlatitude;
        centerLongitude = aCenterLongitude;
        defCenterLongitude = aCenterLongitude;
        inverseScale = aInverseScale;
        defInverseScale = aInverseScale;
        dispPar.setDefaultParameters(defCenterLongitude, defCenterLatitude, defInverseScale) ;
        init();
    }

    /**
     * Contstructor based on a original DisplaySetting.
     *
     * @param aOrig  the original DisplaySetting
     */
    public DisplaySetting(String aName, DisplaySetting aOrig) {
        this(aOrig.getSearchMapSheet());
        name = aName;

        dispWin = aOrig.dispWin;
        dispTheme = aOrig.dispTheme;

        centerLatitude = aOrig.centerLatitude;
        centerLongitude = aOrig.centerLongitude;
        inverseScale = aOrig.inverseScale;

        dispPar = new DisplayParameters(name);
        defCenterLatitude = aOrig.defCenterLatitude;
        defCenterLongitude = aOrig.defCenterLongitude;
        defInverseScale = aOrig.defInverseScale;
        dispPar.setDefaultParameters(defCenterLongitude, defCenterLatitude, defInverseScale) ;
        init();

    }

    public DisplaySetting(SearchMapSheet aSheet,
                          DisplayWindowIF aWindow,
                          DisplayTheme    aDispTheme,
                          DisplayParameters aDispPar) {
        this(aSheet);

        // Store the old display parameters
        dispPar = aDispPar;
        dispWin = aWindow;
        dispTheme = aDispTheme;
        name = dispPar.name;
        setOldSettings(dispPar);
        init();
    }

    /**
     *  Generic setting of default parameters
     */
    private DisplaySetting(SearchMapSheet aSheet) {

        // This is a scratch buffer shared by many methods, and each call overwrites it. Callers
        // read what they need before calling another method that also uses it. panPixel does this
        // by passing the values as arguments to panMeter.
        tmpPts = new double[4];

        viewMatrix = new AffineTransform() ;
        searchSheet = aSheet;

    }
    // ------------Interfaces----------

    /**
     * Set the display to be the current display setting.
     */
    public void setCurrent(boolean aCurrent) {
        dispPar.setCurrent(aCurrent);
        current = aCurrent;

        // The layers' subcomponent state is re-applied from this setting's holders. The target is
        // then followed before the view is redrawn.
        if((current) && (dispTheme != null) && (dispTheme.isCurrent())){
            // ensures that the layers has the correct subcomponent.
            Iterator it = layerSet.getLayerHolderListCopy().iterator();

            while (it.hasNext()) {
                LayerHolder holder = (LayerHolder) it.next();
                if(holder.getGisLayer ().hasSubComponents ()){
                    holder.getGisLayer ().setSubComponentsOn ( holder.getSubCompOn ());
                }
            }
            followTarget();

            setVisible();

        }
    }

    /**
     * Sets the name of the displaysetting.
     */
    public void setName(String aName) {
        name = aName;
    }
    /**
     * Tells how the display is moved
     */
    public void setView(double []aCenter, double anInvScale, MapSheet aSheet) {
        if((dispTheme == null) || (!dispTheme.isCurrent()))
            return;
        // A null sheet ignores the whole call, including the new scale.
        if (aSheet != null) {
            if (currentSheet != aSheet) {
                currentSheet = aSheet;
                setMapSheetLayers();
            }
            inverseScale = anInvScale;
            // The theme is told only when the center actually changed. A changed sheet is passed
            // to the layers before the parameters are recomputed.
            if ((centerLongitude != aCenter[0]) || (centerLatitude != aCenter[1])) {
                centerLongitude = aCenter[0];
                centerLatitude = aCenter[1];
                dispTheme.setCenterPos(centerLatitude,centerLongitude );
            }
            calcParameters();
        }
    }

    /**
     * Sets the default values used for resetting position
     */
    public void setResetPara(double aCenterLatitude,
                             double aCenterLongitude,
                             double aInverseScale) {
        defInverseScale = aInverseScale;
        defCenterLongitude = aCenterLongitude;
        defCenterLatitude = aCenterLatitude;
        dispPar.setDefaultParameters(defCenterLongitude, defCenterLatitude, defInverseScale) ;
    }

    public void setCenterAndScale( double longitude,
	                               double latitude,
	                               double aInvScale,
	                               boolean useNiceNumber)
	{
		if ((dispTheme == null) || (!dispTheme.isCurrent()))
			return;

            if (currentSheet == null) {
                return;
            }

            DisplayCommand dispCom = new DisplayCommand(this, longitude,
                latitude, aInvScale, dispPar, false,	useNiceNumber);

            dispTheme.getGisDisplay().executeCommand(dispCom, this);
    }

    /**
     * Turns the layer on or off.
     * Has to report it has happened, because otherwise
     * the redrawMap-call will be executed twise !
     */
    public void setLayerOn(GisLayer aLayer, boolean on) {
        // This does nothing when the layer is already in the requested state. This keeps the
        // redraw from running twice.
        if(on != layerSet.isLayerOn(aLayer)){
            layerSet.setLayerOn(aLayer, on);
            if(current && (dispTheme != null) && (dispTheme.isCurrent())&& getDisplayTheme().getGisDisplay().doDraw() ){
                if(on) prepareLayer(aLayer); // requires finding objects in display region
                redrawLayers();
                updE.fireUpdated(4, aLayer);
            }
        }
    }

    /**
     * Sets this displaysetting to updated.
     * Is used to trigger repaint !
     */

    public void setUpdated(boolean upd){
        layersUpdated = upd;
    }

    /**
     * Sets the map sheetfinder to be used
     * when zooming
     */
    public boolean setSearchMapSheet(SearchMapSheet aSheet, boolean resetparam, boolean setFlags) {
        // Store old mapsheet
        SearchMapSheet old = searchSheet;
        // The new finder is stored before the test because hasMapSheet searches through the
        // searchSheet field. If it finds no sheet, the old finder is restored and false is
        // returned. When the current sheet still matches the center and scale, hasMapSheet keeps
        // that sheet without asking the new finder.
        searchSheet = aSheet;

        // Find the new mapsheet and change
        if (hasMapSheet()) {
            // The flags are set only after the test, so hasMapSheet does not clear the new
            // changed-sheet flag. The flag then forces the next sheet lookup to search again.
            if (setFlags) {
                searchMapSheetChanged = true;
                layersUpdated = true;
            }

            if (resetparam) setCenterAndScale(centerLongitude, centerLatitude, getInverseScale(), false);
            return true;
        } else {
            searchSheet = old;
            return false;
        }
    }
    /**
     * Returns the filter list enabling names to be filtered out.
     */
    public NameFilterList getNameFilterList() {
        return nameFilterList;
    }
    public void setNameFilterList(NameFilterList aNameFilterList) {
        // The test compares references, so passing the same list instance again does nothing.
        if(aNameFilterList != nameFilterList){
            nameFilterList = aNameFilterList;
            layersUpdated = true;
            setDisplayRegionLayers();
            Iterator<GisLayer> it = this.getLayersOnIterator();
            while(it.hasNext()){
                GisLayer gl = it.next();
                gl.updateMenu();
            }
        }
    }

    /**
     * Returns the current DisplayParameters
     */
    public DisplayParameters getDisplayParameters() {
        return dispPar;
    }

    /**
     * Returns the current inverse scale factor
     */
    public double getInverseScale() {
        return inverseScale;
    }

    /**
     * Returns the current center latitude and longitude
     */
    public void getCenter(double[] center) {
        center[0] = centerLongitude;
        center[1] = centerLatitude;
    }


    /**
     *  Returns the current MapSheet
     */

    public MapSheet getMapSheet() {
        return currentSheet;
    }

    public DisplayWindowIF getDisplayWindow() {
        return dispWin;
    }

    /**
     * Returns the view transform matrix
     */
    public AffineTransform getViewTransform() {
        return viewMatrix;
    }

    /**
     * Returns the backtransform-matrix
     */
    public AffineTransform getInverseViewTransform() {
        return invViewMatrix;
    }

    /**
     * Returns the bounding box
     */
    public GeoBox getGeoBox() {
        return bBoxGeo;
    }

    /**
     * Returns the map bounding box
     */
    public MapBox getMapBox() {
        return bBoxMap;
    }

    /**
     * Zooms to make the region be displayed in this displaysetting
     */
    public void fitToDisplaySetting(DisplaySetting aDispSet) {
        if(dispTheme != null && dispTheme.isCurrent()){
            final double WANT_SCALE_DIFF = 10; // Decreasing scale by a factor of
            final double DELTA_DIFF = 4;
            final double MIN_SCALE_DIFF = WANT_SCALE_DIFF/DELTA_DIFF;  // this is the min allowed diff between scales, <> of wanted scale ratio between fitting display and fitted dislay
            final double MAX_SCALE_DIFF = WANT_SCALE_DIFF * DELTA_DIFF ;  // this is the max allowed diff between scales, <> of wanted scale ratio between fitting display and fitted dislay
            // The two latter cater for having the layer to be fitted to be displayed in a displayscreen with same scale ration as the scale of the layer.

            double minScale = aDispSet.getInverseScale()*MIN_SCALE_DIFF;
            // For example, another setting at inverse scale 10000 gives an accepted range of 25000
            // to 400000, both exclusive, and a new scale of 100000.
            double maxScale = aDispSet.getInverseScale()*MAX_SCALE_DIFF;
            double thisScale= getInverseScale();
            GeoBox otherBox = aDispSet.getGeoBox();

            if(getGeoBox().contains(otherBox)&&
               (thisScale> minScale) && (thisScale< maxScale))  return; // Global conditional to fit otherbox one screen, already displayed, thus no need for change of screen settings
            double newCentLat = otherBox.getCenterY();
            double newCentLong =  otherBox.getCenterX();
            double newInvScale = aDispSet.getInverseScale()*WANT_SCALE_DIFF;

            DisplayCommand dispCom = new DisplayCommand(this, newCentLong,
                                                        newCentLat, newInvScale, dispPar, false, false);
            dispTheme.getGisDisplay().executeCommand(dispCom, this);
        }

     }

    public Projection getProjection(){
        if(currentSheet==null) return null; else return currentSheet.getProjection();
    }

    /**
     * Indicates that this displaysetting is active
     */
    public boolean isCurrent(){
        return current;
    }

    /**
     * Returns the name of this settings
     */
    public String getName() {
        return this.name;
    }

    /**************** Information queries -----------------------*/

    /**
     * Returns information of the first found object close to the coordinates cx,cy.
     * Coordinates are measured relative to the displaysettings
     */

    public String getInfoString(int cx, int cy) {
        GisLeafModel glm =
            getClosestLeaf(cx, cy, HALF_INFO_SIZE, 1, true,new Point2D.Float(cx,cy));
        if (glm != null) {
            return glm.getInfoString();
        } else {
            return null;
        }
    }

    /**
     * Returns from this settings the GisLeafModel that is
     * closest to the cx and cy-point. The distance is measured as the distance to the closest point on
     * the objects or if its closer the distance to a buffer around the object.
     * The radius of this buffer is glm.getDist().
     *
     * @param cx The x-coordinate of the point
     * @param cy The y-coordinate of the point
     *
     */
    public GisLeafModel getClosestLeaf(int cx, int cy,int half, int mode,boolean mustHaveInfoString, Point2D screenCoord) {
        if (currentSheet == null) return null;

        int x,y,w,h;
        x = cx - half;
        y = cy - half;
        w = h =  half * 2;
        MapBox selBox = makeViewportMapRegion(x, y, w, h);

        // Intersection with current displayed region
        MapBox selClipMap = bBoxMap.createIntersection(selBox);
        GeoBox selClipGeo = getProjection().inv(selClipMap);

        // The real click-point in local display coordinates
        double[] lPoint = new double[2];
        lPoint[0] = cx;
        lPoint[1] = cy;
        invViewMatrix.transform(lPoint, 0, lPoint, 0, 1);

        // Max distance: half the diagonal of the selection box
        double halfW = selBox.getWidth()/2;
        double halfH = selBox.getHeight()/2;
        double minDistSq = halfW*halfW + halfH*halfH;

        Point2D screen = new
        Point2D.Float(cx,cy);

        return getClosestLeaf( lPoint, minDistSq,
                              selClipMap, selClipGeo, mode,
                              mustHaveInfoString,screen);
    }

    /**
     * Returns the map-coordinates and the geographical coordinates of a point in window
     * (viewport)-coordinates
     */
    public void getMapGeoCoords(int x, int y, double[] mapCoord, double[] geoCoord) {
        // Without a sheet, both outputs are set to zero.
        if (currentSheet == null){
            mapCoord[1] =0;
            mapCoord[0] =0;
            geoCoord[1] =0;
            geoCoord[0] = 0;
           return;
        }

        tmpPts[0] = x;
        tmpPts[1] = y;
        invViewMatrix.transform(tmpPts, 0, mapCoord, 0, 1);
        currentSheet.getProjection().inv(mapCoord, geoCoord);
    }
    /**
     * Returns a list of objects within layers, that can be editted
     * (and thus used for moving around)
     */

    public  List getEditableObjects(){
        List<GisLeafModel> editList = new LinkedList<GisLeafModel>();
        Iterator<GisLayer> layersOnIter = layerSet.getLayersOnIterator();
        while (layersOnIter.hasNext()) {
            GisLayer gisLay = layersOnIter.next();
            Iterator gis2dIt = gisLay.getSelectedIterator(dispWin);

            if (gis2dIt != null) {
                while (gis2dIt.hasNext()) {
                    GisLeafModel gl = (GisLeafModel) gis2dIt.next();
                    if(gl.canEdit() || gl.canTransform()|| gl.canMove()|| gl.canHide()) editList.add(gl);
                }
            }
        }
        return editList;
    }

    /**
     * Returns a list of selected objects within layers, that can be hidden
     */

    public  List getHideableObjects(){
        List<CommonModel> editList = new LinkedList<CommonModel>();
        Iterator<GisLayer> layersOnIter = layerSet.getLayersOnIterator();
        while (layersOnIter.hasNext()) {
            GisLayer gisLay = layersOnIter.next();
            Iterator gis2dIt = gisLay.getSelectedIterator(dispWin);

            if (gis2dIt != null) {
                while (gis2dIt.hasNext()) {
                    CommonModel gl = (CommonModel) gis2dIt.next();
                    if(gl.canHide()) editList.add(gl);
                }
            }
        }
        return editList;
    }


    public boolean isLayerOn(GisLayer aLayer){
        return layerSet.isLayerOn(aLayer);
    }

    public boolean isLayerActive(GisLayer aLayer) {
        return layerSet.isLayerActive(aLayer);
    }

    public Iterator<GisLayer> getLayersOnIterator() {
        return layerSet.getLayersOnIterator();
    }

    public GisLayer getActiveLayer() {
        return layerSet.getActiveLayer();
    }

    public Iterator getLayerHolderIterator() {
        return layerSet.getLayerHolderIterator();
    }

    public boolean isUpdated() {
        return layersUpdated;
    }

    /**
     * Returns the current Mapsearch object
     */
    public SearchMapSheet getSearchMapSheet() {
        return searchSheet;
    }

    public void dispose(){
         // This removes the listeners that setListnersLayer and addLayer registered for this
         // window.
         Iterator lhi = layerSet.getLayerHolderIterator();

            while (lhi.hasNext()) { // Configure Layers for storage : remove all event listners
                GisLayer gl = ((LayerHolder) lhi.next()).getGisLayer();
                gl.removeGisEventListener(dispWin, this);
            }

     }

    public boolean canUndo() {
        return comList.canUnexecuteCommand();
    }

    public void undo() {
        comList.unexecute();
        // The flag marks the layers for redraw after the command list changes the view.
        layersUpdated = true;
    }

    public boolean canRedo() {
        return comList.canReexecuteCommand();
    }

    public void redo() {
        comList.reexecute();
        layersUpdated = true;
    }

    /**
     * Finds for given center coordinates and scale the nearest mapsheet
     * The scale can be altered in the process !!!!!!
     * It optionally returns the used scale in newScale
     * @return null no mapsheet contains the newCenter
     */

    public MapSheet findNewMapSheetAndScale(double aCentLong, double aCentLat,
                                            double anInvScale, double[] newScale, boolean getLargest) {
       return  findNewMapSheetAndScale( aCentLong,  aCentLat,
                                             anInvScale,  newScale,  getLargest, true);

    }

    public double[] findValidCenter(double aCentLong, double aCentLat,
                                              double anInvScale,
                                                boolean getLargest, boolean niceNumber) {
        // Without a sheet finder, there is no center to return.
        if (searchSheet==null) return null;
        double newScale=anInvScale;
         if(niceNumber){
            if(getLargest){
               newScale= NiceNumber.niceScale(anInvScale, false);
            } else {
               newScale= NiceNumber.niceScale(anInvScale, true);
            }
        }
        return searchSheet.getFittedCenter( dispWin.getWidth(), dispWin.getHeight(),
                                      dpi, aCentLong, aCentLat,
                                              newScale, null, getLargest);
    }

        /**
         * Finds for given center coordinates and scale the nearest mapsheet
         * The scale can be altered in the process !!!!!!
         * It optionally returns the used scale in newScale
         * @return null no mapsheet contains the newCenter, or the new and old center projects equally as displayed coordinates
         */
        public MapSheet findNewMapSheetAndScale(double aCentLong, double aCentLat,
                                                double anInvScale, double[] newScale,boolean getLargest, boolean niceNumber) {
            // Use current mapsheet ?
            newScale[0] = anInvScale;
            MapSheet sheet;
            if (!useOldMapSheet(aCentLong, aCentLat, anInvScale)){

                if(niceNumber){
                    if(getLargest){
                        newScale[0]= NiceNumber.niceScale(anInvScale, false);
                    } else {
                        newScale[0]= NiceNumber.niceScale(anInvScale, true);
                   }
                }
                    // If not: search for the nearest mapsheet
                sheet = findNearestMapSheet(aCentLong, aCentLat, newScale[0],
                                                                                                      getLargest);
            }
            else {
                sheet = currentSheet;
                // When the current sheet is reused, its own scale replaces the requested one, and
                // no nice-number rounding is done. Rounding is only applied in the search branch.
                newScale[0] = currentSheet.getInvscale();
            }
            if (sheet==null) return null;
            // ensure the center projects to a screencoordinate different fromt the previous and that the center is inside the globe
             Projection lp = sheet.getProjection() ;
             // The validity test uses the caller's anInvScale and the stored pixelPrMeter, not the
             // value now held in newScale[0].
             if ( lp.isParametersValid( dispWin.getWidth(), dispWin.getHeight(),
                                  pixelPrMeter,  aCentLong, aCentLat,  anInvScale)) return sheet;
             else return null;

        }

    /**
     * Finds the absolute relative difference between ihe searched scale and the ms-scale, and returns
     * old scale value if the relative scale difference is < thresHoldScaleDiff (measured in %, typical 2)
     *
     */
    public void justifyScale(double[] newScale,final MapSheet ms){
        if( ms==null) return; // then stick to the wanted scale
        // The difference is measured relative to the wanted scale. The threshold of 2 is in
        // percent. For example, wanting 50000 against a sheet scale of 50800 is 1.6 percent, so
        // the sheet scale 50800 is used. Wanting 50000 against 52000 is 4 percent, so 50000 is
        // kept.
        double relDiff=Math.abs(ms.getInvscale() - newScale[0])/newScale[0];
        final double thresHoldScaleDiff=2;
        if(relDiff*100 < thresHoldScaleDiff) newScale[0] = ms.getInvscale();
    }


    /*****************---Coordinatesettings---**************************/

    public MapBox makeViewportMapRegion(int x, int y, int w, int h) {
        if (currentSheet == null) return null;
             double[] innPts = new double[4];
            double[] outPts = new double[4];
            innPts[0] = x;
            innPts[1] = y;
            innPts[2] = x + w;
            innPts[3] = y + h;
            invViewMatrix.transform(innPts, 0, outPts, 0, 2);
            // Min and max are taken because the y flip swaps which corner holds the larger north
            // value. Either order of input corners therefore gives a box with positive width and
            // height.
            double x1 = Math.min(outPts[0], outPts[2]);
            double x2 = Math.max(outPts[0], outPts[2]);
            double y1 = Math.min(outPts[1], outPts[3]);
            double y2 = Math.max(outPts[1], outPts[3]);

            return new MapBox(x1, y1, x2 - x1, y2 - y1);

    }

    /**
     * Converts geographical coordinates to local display coordinates
     * @param geoCoords The geographical coordinates given in deg
     * @param devCoord The display coordinates given in device units
     * This can be the same as geoCoords-array
     */
    public double[] geoToDevCoords(double[] geoCoords, double[] devCoord) {
        if (currentSheet == null) return null;

            // The array holds interleaved x and y values, and geoCoords.length / 2 points are
            // transformed. devCoord may be the same array as geoCoords.
            if (devCoord == null) devCoord = new double[geoCoords.length];
            currentSheet.getProjection().fwd(geoCoords,devCoord);
            viewMatrix.transform(devCoord, 0, devCoord, 0, geoCoords.length / 2);

        return devCoord;
    }

    /**
     * Converts map coordinates to device coordinates
     * @param mapCoords map coordinates in metres
     * @param devCoord The display coordinates given in device units
     */

    public float[] mapToDevCoords(double[] mapCoords, float[] devCoord) {
        if (currentSheet == null) return null;
        if (devCoord == null)
            devCoord = new float[mapCoords.length];
        viewMatrix.transform(mapCoords, 0, devCoord, 0, mapCoords.length / 2);
        return devCoord;
    }

       /**
     * Converts local display coordinates to map  coordinates
     */

    public double[] devToMapCoords(double[] devCoords, double []mapCoord) {
        if (currentSheet == null) return null;
        if ( mapCoord == null)
             mapCoord = new double[devCoords.length];
        invViewMatrix.transform(devCoords, 0, mapCoord, 0, devCoords.length / 2);
        return  mapCoord;
    }

    /*****************----Basis view-operations----**********************/

    /**
     * Changes the display after a resize of the windowsize
     */
    public void resize() {

        // This runs directly on the command list rather than through the display. It redraws only
        // when the command can execute.
        DisplayCommand dispCom = new DisplayCommand(this, centerLongitude,
            centerLatitude, inverseScale, dispPar, false, false);
        if (dispCom.canExecute()) {
            comList.execute(dispCom);
            redrawLayers();
        }
    }

    /** Performs quick moving etc, like during
     * a drag operation when in fast drag mode.
     * Does nothing here.
     */
    public void fastRedraw(){
    }

    /**
     * Pans this settings geographically
     */

    public void panGeographic(double deltaLong, double deltaLat) {
        if((dispTheme != null) && (dispTheme.isCurrent())){

            DisplayCommand dispCom;
            dispCom = new DisplayCommand(this, centerLongitude + deltaLong,
                                                    centerLatitude + deltaLat,
                                                    inverseScale,
                                                    dispPar, false, false);

            dispTheme.getGisDisplay().executeCommand(dispCom, this);
        }

    }

    /**
     * Pans the display with delta meters in the horizontal and vertical directions
     * if connected to a mapsheet
     */
    public void panMeter(double aDeltaEast, double aDeltaNorth) {
        if (currentSheet == null) return;

        // The offset is added in metres at the current center, then changed back to a longitude
        // and latitude difference. The pan itself goes through panGeographic, so it only happens
        // while the theme is current.
        tmpPts[0] = centerEast + aDeltaEast;
        tmpPts[1] = centerNorth + aDeltaNorth;
        currentSheet.getProjection().inv(tmpPts, tmpPts);
        double deltaLong, deltaLat;
        deltaLong = tmpPts[0] - centerLongitude;
        deltaLat = tmpPts[1] - centerLatitude;

        panGeographic(deltaLong, deltaLat);

    }

    MySwingWorker sw=null;
    /**
     * Executes and handles finalization of command asynchronously
     *
     * @param dispCom The DisplayCommand to be eecuted
     */
    protected void handleCommand(DisplayCommand dispCom) {
        // A previous worker that has not finished is cancelled, so only the latest command's
        // completion redraws.
        if(sw != null && !sw.isDone()) {
            sw.cancel(true);
        }
        sw = new MySwingWorker();
        sw.setDc(dispCom);
        sw.execute();
    }

    /**
     * Class to handle asynch command execution
     */
    private class MySwingWorker extends SwingWorker{
     DisplayCommand dispCom;
     DisplaySetting disp;
     @Override
     protected Object doInBackground() throws Exception {
            if (dispCom.canExecute()){
                comList.execute(dispCom);
                return true;
            }
            return false;
        }
        public void setDc(DisplayCommand dc){
           dispCom=dc;
        }

        @Override
        protected void done(){
        // After finish
            if((current) && (dispTheme != null) && (dispTheme.isCurrent())){
                updE.fireUpdated( 4, this);
                redrawLayers();
            }
        }
    }
    /**
     * Pans the display with delta pixels
     */

    public void panPixel(int aDx, int aDy) {
            tmpPts[0] = aDx;
            tmpPts[1] = aDy;
            // This is a delta transform, so only the pixel offset is scaled. For example, 80
            // pixels at 0.08 pixels per metre is 1000 m.
            invViewMatrix.deltaTransform(tmpPts, 0, tmpPts, 0, 1);

            panMeter(tmpPts[0], tmpPts[1]);
    }

    public void panDirection(int aPanDirection, int aNoPixel) {
        int dx=0,dy=0;
        // A positive dx moves the center east and a positive dy moves it south, because the view
        // flips y. Direction values outside 1 to 8 pan by zero pixels.
        switch (aPanDirection) {
          case 1:{
            dy = aNoPixel;
          }
          break;
          case 2:{
            dy = aNoPixel;
            dx =-aNoPixel;
          }
          break;
          case 3:{
             dx =-aNoPixel;
          }
          break;
          case 4:{
            dy = -aNoPixel;
            dx = -aNoPixel;
          }
          break;
          case 5:{
             dy = -aNoPixel;
          }
          break;
          case 6:{
            dy = -aNoPixel;
            dx = aNoPixel;
          }
          break;
          case 7:{
            dx = aNoPixel;
          }
          break;
         case 8:{
            dy = aNoPixel;
           dx = aNoPixel;
         }
         break;
         default:{}
          }
        panPixel(dx,dy);
    }

    /*****************---Specific view-operations---************************/

    /**
     * Resets the scale and center to initial values
     */
    public void resetRegion() {
        if((dispTheme != null)){

                DisplayCommand dispCom = new DisplayCommand(this, defCenterLongitude,
                    defCenterLatitude, defInverseScale, dispPar, false, false);
                dispTheme.getGisDisplay().executeCommand(dispCom, this);
        }
    }

    /**
     * Centers the map aroudnthe screen coordinates px,py
     */
      public void centerAround(int x, int y) {
        if ((dispTheme == null) || (!dispTheme.isCurrent()))
                 return;

            // Display point in screen-coordinates
            double[] llCenter = new double[2];
            getCenter(x, y, llCenter);
            DisplayCommand dispCom = new DisplayCommand(this,
                llCenter[0], llCenter[1], inverseScale, dispPar, false,false);

            dispTheme.getGisDisplay().executeCommand(dispCom, this);


    }

        /**
     * Centers the map aroudn the geographical coordinates pLongitude, pLatitude
     */
    public void centerAround(double longitude, double latitude) {
        if ((dispTheme == null) || (!dispTheme.isCurrent()))
                 return;


            if (currentSheet == null) {
                return;
            }
            DisplayCommand dispCom = new DisplayCommand(this, longitude,
                                               latitude, inverseScale, dispPar, false, false);
            dispTheme.getGisDisplay().executeCommand(dispCom, this);

    }

    /**
     * divides the visible screen-measures with the tilesize-dots to get the rii-factor (inverse scale)
     */
     public double calcInvScale(double sMeter, int  sPixel){
         double pixPM =dispWin.getPixelPrMeter();
         // Inverse scale = ground metres * screen pixels per metre / screen pixels. For example,
         // 10000 m across 800 pixels at 4000 pixels per metre gives 50000. This matches
         // setViewmatrix, where 4000 / 50000 = 0.08 pixels per metre, so 10000 m fills exactly 800
         // pixels.
         return sMeter*pixPM/sPixel;
     }

    /*******************---Coordinatetransforms---************************/

    /**
     * Transfers delta-mapvalues into delta-geovalues at the currentDisplay-position
     * @param deltaMap Mandatory, the delta-values to be converted
     * @param deltaGeo Available, store for converted
     */

    public void deltaMapToGeo(double[] deltaMap, double[] deltaGeo) {
        if (currentSheet == null)     return;

        // Projection deltas depend on location, so the current center is used as the base point.
        double[] cMap = Projection.newPoint(centerEast, centerNorth);
        currentSheet.getProjection().deltaInv(cMap, deltaMap, deltaGeo);
    }

    /**
     * Transfers delta-geovalues into delta-mapvalues at the currentDisplay-position
     * @param deltaGeo Mandatory, the delta-values to be converted
     * @param deltaMap Available, store for converted
     */

    public void deltaGeoToMap(double[] deltaGeo, double[] deltaMap) {
        if (currentSheet == null)     return;

        double[] cGeo = Projection.newPoint(centerLongitude, centerLatitude);
        currentSheet.getProjection().deltaFwd(cGeo, deltaGeo, deltaMap);
    }

    public double[] meterDevToLongLat(double[] devSize) {
        double[] mapSize = new double[2];
        double[] geoSize = new double[2];
        invViewMatrix.deltaTransform(devSize, 0, mapSize, 0, 1);
        deltaMapToGeo(mapSize, geoSize);
        return geoSize;
    }

    /******************---Region handling-------**************************/

    /**
     * Zooms so that the this geographic region entirely fits into the display region
     * Or if this region small, centers around square or point
     * This method is used when handling selects and thus always centers on selected region
     * If border !=0  then the selcted region inflated by cmBorder centimetres is probably displayed
     */

    public void zoomGeoRegion(GeoBox geoRegion,double cmBorder) {
        if (currentSheet==null) return;
        // Only a region with both width and height equal to zero counts as a point. A region that
        // is zero in one direction goes through the zoom path.
        if ((geoRegion.getWidth() == 0) && (geoRegion.getHeight() == 0)) {
            centerAround(geoRegion.getX(), geoRegion.getY());
        } else {
            double lCentLong = geoRegion.getX() + geoRegion.getWidth() * 0.5;
            double lCentLat = geoRegion.getY() + geoRegion.getHeight() * 0.5;
            int w = dispWin.getmWidth();
            int h = dispWin.getmHeight();

            MapBox lMapReg = currentSheet.getProjection().calcMapBox(
                w, h, dispWin.getPixelPrMeter(),
                lCentLong, lCentLat, inverseScale);

            GeoBox boundGeo = currentSheet.getProjection().inv(lMapReg);
            // When the region already fits at the current scale, only the center moves and the
            // scale is kept.
            if (boundGeo.contains(geoRegion)) {
                centerAround(lCentLong, lCentLat);
            } else {
                MapBox mapRegion = currentSheet.getProjection().fwd(geoRegion);
                if(cmBorder >0) zoomMapRegion(expandMapBox(mapRegion, cmBorder));
                else zoomMapRegion(mapRegion);
            }
        }
    }

    /**
     * Zooms so that the this map region  is displayed in the display region
     */

    public void zoomMapRegion(MapBox mapRegion) {
        if((dispTheme == null) || (!dispTheme.isCurrent())) return;
        if (currentSheet == null) return;

            tmpPts[0] = mapRegion.getX() + mapRegion.getWidth() * 0.5;
            tmpPts[1] = mapRegion.getY() + mapRegion.getHeight() * 0.5;
            double[] outPts = new double[2];
            currentSheet.getProjection().inv(tmpPts, outPts);
            double sE = calcInvScale(mapRegion.getWidth(), dispWin.getmWidth());
            double sN = calcInvScale(mapRegion.getHeight(), dispWin.getmHeight());
            DisplayCommand dispCom = new DisplayCommand(this, outPts[0],
                outPts[1], Math.max(sE, sN), dispPar, true, false);
            dispTheme.getGisDisplay().executeCommand(dispCom, this);


    }

    /**
    * Centers all objects in aGisLayer in the display area !!!!!
    */

    public void zoomLayer(GisLayer aGisLayer) {
        if (currentSheet == null) {
            return;
        }
        // A layer with no root node for this window gives no zoom.
        if((aGisLayer.getRootNode (dispWin) == null))return;
        MapBox lmBox = aGisLayer.getRootNode(dispWin).getMapBounds2D(currentSheet
            .getProjection());
        zoomMapRegion(lmBox);
    }

    /**
     * Zooms into the region between aX,aY and aX+aWidth, aY+aHeight
     */

    public void zoomRegion(int aX, int aY, int aWidth, int aHeight) {
        if((dispTheme == null) || (!dispTheme.isCurrent())) return;
        if (currentSheet == null) return;

            int cx = aX + aWidth / 2;
            int cy = aY + aHeight / 2;
            double[] llCenter = new double[2];
            getCenter(cx, cy, llCenter);
            tmpPts[0] = aWidth;
            tmpPts[1] = aHeight;
            invViewMatrix.deltaTransform(tmpPts, 0, tmpPts, 0, 1);
            // The pixel extent is turned into map metres with a delta transform. Math.abs is
            // needed because the view flips the y axis, which makes the height negative.
            double sE = calcInvScale(Math.abs(tmpPts[0]), dispWin.getmWidth());
            double sN = calcInvScale(Math.abs(tmpPts[1]), dispWin.getmHeight());
            boolean niceNumber=false;
            DisplayCommand dispCom = new DisplayCommand(this, llCenter[0],
                llCenter[1], Math.max(sE, sN), dispPar, true, niceNumber);
            dispTheme.getGisDisplay().executeCommand(dispCom, this);


    }

    /**
     * Zooms outwards with defined scalefactor
     */

    public void zoomOut() {
        if((dispTheme == null) || (!dispTheme.isCurrent())) return;

       DisplayCommand dispCom = new DisplayCommand(this, centerLongitude,
            centerLatitude, inverseScale * 2, dispPar);
       dispTheme.getGisDisplay().executeCommand(dispCom, this);

    }

    /**
     * Zooms inward with defined scalefactor
     */
    public void zoomIn() {
        if((dispTheme == null) || (!dispTheme.isCurrent())) return;

       DisplayCommand dispCom = new DisplayCommand(this, centerLongitude,
            centerLatitude, inverseScale * 0.5, dispPar);
       dispTheme.getGisDisplay().executeCommand(dispCom, this);

    }

    /*****************---Selection---***************************************/

    /**
     * Selects the closest object near the point aX, aY. Select mode 1 first clears all selections
     */

    public void selectPoint(int aSelectMode, int aX, int aY) {
        if((dispTheme == null) || (!dispTheme.isEditable()))
            return;
        // Select mode 1 clears earlier selections first, so only the new object stays selected.
        if (aSelectMode == 1) {
            this.deselectAll();
        }

        GisLeafModel glm = getClosestLeaf(aX, aY, HALF_SELECT_SIZE, 2, false,new Point2D.Float(aX, aY));

        if ((glm != null) && glm.canSelect()) {
            handleSelect(aSelectMode, glm);
        }

    }

    /**
         * Looks up the closest object at the point; does nothing else by default.
         */
        public void probeObjectAtPoint(int aX, int aY){
            getClosestLeaf(aX, aY, HALF_SELECT_SIZE, 2, false,new Point2D.Float(aX,aY));

        }


        /**
         * Selects all objects entirely inside the box defined by aX,aY aWidth, aHeight
         */
    public void selectRegion(int aSelectMode, int aX, int aY,
                             int aWidth, int aHeight) {
        if((dispTheme == null) || (!dispTheme.isEditable())) return;
        MapBox selClipMap = makeViewportMapRegion(aX, aY, aWidth, aHeight);
        GeoBox selClipGeo = getProjection().inv(selClipMap);
        // Only leaves lying entirely inside the region are selected. The query runs after the
        // deselection, which puts new leaves in place of the selected ones.

            if (aSelectMode == 1) {
                this.deselectAll();
            }
        List inList = getLeafInRegion(selClipMap, selClipGeo,2);

            Iterator git = inList.iterator();
            while (git.hasNext()) {
                GisLeafModel glm = (GisLeafModel) git.next();
                handleSelect(aSelectMode, glm);
            }


    }

    /*****************---Layersettings---**********************************/

    /**
     * Moves layer up or down in hierachy
     */

    public void moveLayer(GisLayer aLayer, int aLayerMove){
        layerSet.moveLayer(aLayer,aLayerMove);

        if((current) && (dispTheme != null) && (dispTheme.isCurrent())){
            updE.fireUpdated(4, getLayerHolderIterator());
        }
        layersUpdated = true;
    }

    public void addLayer(GisLayer aLayer) {
        LayerHolder lHold = layerSet.addLayer(aLayer);
        aLayer.addGisEventListener(dispWin, this);
        if((current) && (dispTheme != null) && (dispTheme.isCurrent())){
            if(aLayer.isDefaultOn()) prepareLayer(aLayer); // requires finding objects in display region
            updE.fireUpdated(0, lHold);
        }
        // The timeline is created with the first added layer. Every added layer reads its extents
        // into it, whether or not this setting is current.
        if(timeline==null){
            timeline = new Timeline();
            timeline.setNavListener(this);
        }
       aLayer.readExtents(timeline);
        layersUpdated = true;
    }

    public void removeLayer(GisLayer aLayer) {
        layerSet.removeLayer(aLayer);
        aLayer.removeGisEventListener(dispWin, this);
        if((current) && (dispTheme != null) && (dispTheme.isCurrent())){
            updE.fireUpdated(1, aLayer);
            redrawLayers();
        }
        layersUpdated = true;

    }

    /**
     *  ----------------Event handling---------.
     * Collects and stores all GisEvents from GisLayers
     */
    public void update(GisEvent aGisEvent) {
        handleEvent(aGisEvent);
    }

    /**
     * Listen to when the map needs to be updated
     */
    public void addUpdateListener(UpdateListener updL) {
        updE.addUpdateListener(updL);
    }

    public void removeUpdateListener(UpdateListener updL) {
        updE.removeUpdateListener(updL);
    }

    /**
     * -------------Private methods----------
     */
    /**
     * Test must be called after newmap sheet constructors >>>>>>>>>>>>>>>>>>>>>
     */
    public boolean hasMapSheet() {
        double[] newScale = new double[1];
        MapSheet sheet = findNewMapSheetAndScale(centerLongitude, centerLatitude,
                                              inverseScale, newScale, true);
        return (sheet != null);

    }

     protected void setListnersLayer() {
        Iterator lhi = layerSet.getLayerHolderIterator();
              while (lhi.hasNext()) { // Configure Layers for storage : add all event listners
                  GisLayer gl = ((LayerHolder) lhi.next()).getGisLayer();
                  gl.addGisEventListener(dispWin, this);
              }

     }

    protected void setVisible(){

         if ((currentSheet != null) && current) {
             setMapSheetLayers();
             setCenterAndScale(centerLongitude, centerLatitude,inverseScale, false);
       }

     }

    public DisplayTheme getDisplayTheme(){
        return dispTheme;
    }

    private void setOldSettings( DisplayParameters dispPar) {
        centerLatitude = dispPar.centerLatitude;
        centerLongitude = dispPar.centerLongitude;
        // dispTheme must already be assigned before this is called, as the third constructor does.
        dispTheme.setCenterPos(centerLatitude,centerLongitude );
        inverseScale = dispPar.inverseScale;
        // searchSheet is set by the private constructor before this runs. The saved sheet id is
        // resolved through it.
        currentSheet = searchSheet.getMapSheetFromId(dispPar.mapSheetId);
        current = dispPar.current;
        // The default center is taken from the saved center. The default scale comes from the
        // separate saved default.
        defCenterLatitude = dispPar.centerLatitude;
        defCenterLongitude = dispPar.centerLongitude;
        defInverseScale = dispPar.defInverseScale;
    }

    private void setMapSheetLayers() {
        if((!current) || (dispTheme == null) || (! dispTheme.isCurrent()))
            return;

        Iterator layersOnIter = layerSet.getLayersOnIterator();

        if (layersOnIter != null) {
            while (layersOnIter.hasNext()) {
                GisLayer gisLay = (GisLayer) layersOnIter.next();

                gisLay.setMapSheet(dispWin, currentSheet);
            }
        }
    }
    /**
     * Changes the scale and the coordinates of all layers
     */
    private void setDisplayRegionLayers() {
       if((!current) || (dispTheme == null) || (! dispTheme.isCurrent()))
            return;
       if (dispWin.getWidth()<= 0 || dispWin.getHeight()<=0) return; // after disposing a display window, the current display can become current due to another tab
 		Iterator layersOnIter = layerSet.getLayersOnIterator();
        while (layersOnIter.hasNext()) {
            GisLayer gisLay = (GisLayer)layersOnIter.next();
            dispWin.setInfoString("Oppdaterer :"+gisLay.getName()); // report which layer is being updated
            gisLay.setDisplayRegion(dispWin, bBoxMap, bBoxGeo, inverseScale, nameFilterList);

        }
    }

    /**
     * Returns the leaf closest to point among the objects found
     * in the given region, skipping names that are filtered out
     */

    private GisLeafModel getClosestLeaf(double[] point, double minDist,
                                        MapBox aMBox, GeoBox aGBox,
                                        int mode,boolean mustHaveInfoString, Point2D screenCoord) {

        GisLeafModel closest = null;
        Iterator layersOnIter = layerSet.getLayersOnIterator();
        // nameFilterList must not be null here. A null filter array means no leaf is skipped.
        NameFilter [] filters = this.nameFilterList.getFilters ();
        while (layersOnIter.hasNext()) {
            GisLayer gisLay = (GisLayer) layersOnIter.next();
            Iterator gis2dIt = gisLay.getModeIterator(dispWin, aMBox, aGBox,
                mode);

            if (gis2dIt != null) {
                while (gis2dIt.hasNext()) {
                    GisLeafModel gl = (GisLeafModel) gis2dIt.next();
                    if(filters != null && NameFilterList.doNotDraw (gl.getHieracialName (), 0, filters) ) continue;

                    double dist = gl.getSqMapDist(point[0], point[1],aMBox, getProjection(),
                                                  dispWin, screenCoord);
                    // This is accepted when no info string is required, or when the leaf has a
                    // non-empty info string.
                    if((mustHaveInfoString && (gl.getInfoString()!= null) && (gl.getInfoString().length() > 0))|| !mustHaveInfoString){
                        if (closest == null) {
                            // Store the first one
                            closest = gl;
                            // The first candidate that passes the filters is always taken,
                            // whatever minDist the caller passed in. After that, minDist only
                            // ranks the later candidates. On equal distances, the leaf found first
                            // wins, because the test is strict.
                            minDist = dist;
                        } else {
                            // Compute the distance and store the nearest one
                            if (dist < minDist) {
                                closest = gl;
                                minDist = dist;
                            }
                        }
                    }
                }
            }
        }
        return closest;
    }

    /**
     * Returns the leaves that are entirely within aMBox
     *
     * @param aMBox The boundingbox of the searchregion
     * @param mode The mode
     */

    private List getLeafInRegion(MapBox aMBox, GeoBox aGBox,
                                        int mode){
        List<GisLeafModel> outList = new LinkedList<GisLeafModel>();
        Iterator layersOnIter = layerSet.getLayersOnIterator();
        while (layersOnIter.hasNext()) {
            GisLayer gisLay = (GisLayer) layersOnIter.next();
            Iterator gis2dIt = gisLay.getModeIterator(dispWin, aMBox, aGBox,
                mode);
            if (gis2dIt != null) {
                while (gis2dIt.hasNext()) {
                    GisLeafModel gl = (GisLeafModel) gis2dIt.next();
                    if (gl.allInside(aMBox,getProjection(),
                                                  dispWin)) outList.add(gl);
                }
            }
        }


        return outList;
    }

    private void getCenter(int x, int y, double[] llCenter) {
        if (currentSheet == null) return;

        tmpPts[0] = x;
        tmpPts[1] = y;
        invViewMatrix.transform(tmpPts, 0, tmpPts, 0, 1);
        currentSheet.getProjection().inv(tmpPts, tmpPts);
        llCenter[0] = tmpPts[0];
        llCenter[1] = tmpPts[1];
    }

    /**
     * *******************Private methods-----------------
     */
    private void init() {

        // Density and DPI must be read before the sheet search below, which uses both.
        pixelPrMeter = dispWin.getPixelPrMeter();
        dpi = dispWin.getDpi();
        // populate layerSet
        layerSet = new LayerSetting(dispTheme.listAllLayer(dispWin));

        // set Display setting as motion listners for layers
        setListnersLayer ();
        double[] newScale = new double[2];
        newScale[0] = inverseScale; // kept when a saved sheet skips the search below
        // currentSheet is already set here when the saved parameters named a known sheet id. In
        // that case the search is skipped.
        if (currentSheet == null) {
            currentSheet =  findNewMapSheetAndScale(centerLongitude,
                                                centerLatitude,
                                                inverseScale, newScale,
                                                false);

        }

        if(currentSheet != null){
            inverseScale = newScale[0];
            // The layers get the sheet before calcParameters passes them the display region.
            setMapSheetLayers();
            calcParameters();
            if ( current && (dispTheme != null) && (dispTheme.isCurrent())) redrawLayers();
            dispPar.setGeoParameters ( currentSheet, centerLongitude, centerLatitude, inverseScale);
        }

        // The command list and the name filter list are created only after the first
        // display-region pass above. During init, that pass hands the layers the list as it is at
        // that time.
        comList = new CommandList(15);

        nameFilterList = new NameFilterList();

    }

    /**
     * True if the current mapsheet can be kept for the given center and scale
     */
    private boolean useOldMapSheet(double aCentLong, double aCentLat,
                                   double anInvScale) {
        // The changed-sheet flag is cleared by the first check that reads it. One change therefore
        // forces exactly one fresh sheet search.
        if(searchMapSheetChanged){
            searchMapSheetChanged = false;
            return false;
        }
        if (currentSheet == null) {
            return false;
        }
        // The inverse scale must match the current sheet exactly. Any difference, however small,
        // forces a new search.
        if (currentSheet.getInvscale() != anInvScale) {
            return false;
        }

        // With this sheet finder, a new search is always done and the current sheet is never
        // reused.
        if (searchSheet instanceof CMapSearch) {
            return false;
        }
        // The center may drift by up to 0.00005 degrees on either axis and still keep the current
        // sheet.
        if((Math.abs(aCentLong - centerLongitude) > 0.00005) ||
           ((Math.abs(aCentLat - centerLatitude) > 0.00005))) {
            return false;
        } else {
            return true;
        }
    }
    /**
    Finds the nearst mapsheet which can display a map boxef geoBox
      */

    private MapSheet findNearestMapSheet(double aCentLong, double aCentLat,
                                         double anInvScale, boolean getLargest){
        if (searchSheet==null) return null;
       return searchSheet.getNearestMapSheet(dispWin.getmWidth(), dispWin.getmHeight(),
                                      dpi, aCentLong, aCentLat,
                                              anInvScale, null, getLargest);
    }

    public void redrawLayers() {

        // Do nothing ?
        if(!getDisplayTheme().getGisDisplay().doDraw()) return;

        if (currentSheet == null){

            // Without a sheet, a display command for the current center and scale is run to obtain
            // one. The method returns without clearing layersUpdated.
            DisplayCommand dispCom = new DisplayCommand(this, centerLongitude,
                centerLatitude, inverseScale, dispPar);
            if (dispCom.canExecute())
               comList.execute(dispCom);
            else Log.warning("currentSheet is null in DisplaySetting.redrawLayers(...)" );
            return;
        }

        if((current) && (dispTheme != null) && (dispTheme.isCurrent())){
            // Drawing is done on a copy of the canvas, which then replaces the shown image in one
            // step. When the window returns no copy, nothing is drawn.
            BufferedImage img = dispWin.getCopyOfCanvas();
            if(img != null){
                Graphics2D g2d = (Graphics2D)img.getGraphics();
                doDrawLayers(g2d);
                g2d.dispose();
                dispWin.setCanvasImage(img);
                dispWin.repaint();
            }
        }
        // The updated flag is cleared even when this setting was not current and nothing was
        // drawn.
        layersUpdated = false;
    }

    public void doDrawLayers(Graphics2D g2d){
        Iterator layersOnIter = layerSet.getLayersOnIterator();
        while (layersOnIter.hasNext()) {
            GisLayer gisLay = (GisLayer) layersOnIter.next();
            try{
                PresentationMapper presMap = gisLay.getPresentationMapper();

                Iterator gis2dIt = gisLay.getDisplayIterator(dispWin);

                presMap.draw(g2d, dispWin, this, null, gis2dIt);
            }catch(Throwable ex){
                Log.printStackTrace("Greide ikke tegne ut lag :"+gisLay.name, ex);
            }

        }

    }

    public void prepareLayer(GisLayer aLayer){
        // A window with zero size is skipped. Otherwise the sheet is set before the display
        // region, so the layer searches its objects in the right map frame.
        if(dispWin.getHeight() > 0 && dispWin.getWidth() > 0){
            aLayer.setMapSheet(dispWin, currentSheet);
            aLayer.setDisplayRegion(dispWin, bBoxMap, bBoxGeo, inverseScale, nameFilterList);
        }
    }
    private void calcParameters() {
        if(currentSheet == null) return;
        if(dispTheme == null) return;
        // Calculates the metrical center
        tmpPts[0] = centerLongitude;
        tmpPts[1] = centerLatitude;
        currentSheet.getProjection().fwd(tmpPts, tmpPts);
        centerEast = tmpPts[0];
        centerNorth = tmpPts[1];

        // Calculates the new map box
        viewWidth = dispWin.getmWidth();
        viewHeight = dispWin.getmHeight();

        bBoxMap = currentSheet.getProjection().calcMapBox( viewWidth, viewHeight,
                                                                                                                                 dispWin.getPixelPrMeter(),
                                                                                                                                centerLongitude,
                                                                                                                                centerLatitude,
                                                                                                                                inverseScale);

        bBoxGeo = currentSheet.getProjection().inv(bBoxMap);
        double pixPrM = dispWin.getPixelPrMeter();
        setViewmatrix(viewMatrix,
                      pixPrM,
                      viewWidth,
                      viewHeight,
                      inverseScale,
                      centerEast,
                      centerNorth);

        // The inverse matrix must be ready before the layers get the new region. If inversion
        // fails, the error is logged and invViewMatrix keeps its earlier value, which is null
        // before the first success.
        try {
            invViewMatrix = viewMatrix.createInverse();
        } catch (NoninvertibleTransformException nte) {
            Log.printStackTrace(nte);
        }

        // The layers receive bBoxMap and bBoxGeo, so both must be recomputed above first.
        setDisplayRegionLayers();

        // create and transmit the Bounding box
        createBoundingBox( bBoxMap);
        if( current && (dispTheme != null) && (dispTheme.isCurrent())&& (dispWin.isDetail()))
                  dispTheme.getGisDisplay().currDetailSettingUpdated(this.getGeoBox());
    }

    /**
     *  Sets the transform matrices, The geocoordinates are
     *  already transformed into mapcoordinates and are passed
     *  as aMapBox. The contatin of aGeoBox should correspond exactly
     *  to the corners fo aMapBox.
     *
     * @param aMapBox The visible/olnyused part of the mapsheet
     * @param aGeoBox The corresponding  georeference
     * @param aViewMatrix Transfroms absolute mapsheet coordinates to displaycoordinates
     *
     */
    public void setViewParam(MapBox aMapBox, GeoBox aGeoBox,
                             AffineTransform aViewMatrix){
        bBoxMap = aMapBox;
        bBoxGeo = aGeoBox;
        viewMatrix = aViewMatrix;

        try {
            invViewMatrix = viewMatrix.createInverse();
        } catch (NoninvertibleTransformException nte) {
            Log.printStackTrace(nte);
        }
        setDisplayRegionLayers();
    }

    /**
     * Returns mapR expanded by a border of cmBorder centimetres
     */

    private MapBox expandMapBox(MapBox mapR, double cmBorder){
        // Compute the border, cmBorder centimetres of the display, in map units
        tmpPts[0] = cmBorder*0.01*pixelPrMeter;
        tmpPts[1] = cmBorder*0.01*pixelPrMeter;
        invViewMatrix.deltaTransform(tmpPts, 0, tmpPts, 0, 1);
        double dX = Math.abs(tmpPts[0]);
        double dY = Math.abs(tmpPts[1]);
        return new MapBox(mapR.getX() - dX,mapR.getY() - dY,mapR.getWidth() + dX*2,mapR.getHeight() + dY*2);

    }

    /**
     * Handles select or deselect on simge glm
     */
    public void handleSelect(int aSelectMode, CommonModel glm) {
        if (aSelectMode == 1) {
            glm.setSelected(true);
        } else if (aSelectMode == 2) {
            glm.setSelected(!glm.isSelected());
        } else {
            glm.setSelected(true);
        }
        if((current) && (dispTheme != null) && (dispTheme.isCurrent())){
            updE.fireUpdated(2,
                             this.getEditableObjects());
            redrawLayers();
        }

    }

    /**
     * Deselects all selected
     */
    public void deselectAll() {

        Iterator layersOnIter = layerSet.getLayersOnIterator();
        while (layersOnIter.hasNext()) {
            GisLayer gisLay = (GisLayer) layersOnIter.next();
            Iterator gis2dIt = gisLay.getSelectedIterator(dispWin);
            if(gis2dIt != null){
                while (gis2dIt.hasNext()) {
                    GisLeafModel gl = (GisLeafModel) gis2dIt.next();
                    gl.setSelected(false);
                }
            }
        }
        // An update is fired here, but no redraw is done.
        if((current) && (dispTheme != null) && (dispTheme.isCurrent())){
            updE.fireUpdated(2,
                             this.getEditableObjects());
        }
    }

    private void handleEvent(GisEvent aGisEvent) {

        // Do only if visible
         if( isLayerOn( aGisEvent.getGisLayer())&&isCurrent() && (dispTheme!= null)&&(dispTheme.isCurrent())) {
                layersUpdated = true;
                // Editable-object updates are fired only for SELECTED and DESELECTED events. Every other
                // event just marks the layers as updated.
                if (aGisEvent.getID() == GisEvent.DESELECTED ||
                        aGisEvent.getID() == GisEvent.SELECTED) {
                    updE.fireUpdated(2,
                                     this.getEditableObjects());
                }
            }
         }

    /// END EVENTS

    /**
     * Creates a geographical polygon of the map box corners and
     * transmits it through an update event
     */
        private void createBoundingBox(MapBox bBoxMap) {
         GeneralLine gl = new GeneralLine.Double();
        // find the map corners
        final double minX = bBoxMap.getMinX();
        final double minY = bBoxMap.getMinY();
        final double maxX = bBoxMap.getMaxX();
        final double  maxY = bBoxMap.getMaxY();
        double [] mapCorners= new double[8];
        mapCorners[0]=minX;
        mapCorners[1]=minY;
        mapCorners[2]=maxX;
        mapCorners[3]=minY;
        mapCorners[4]=maxX;
        mapCorners[5]=maxY;
        mapCorners[6]=minX;
        mapCorners[7]=maxY;

        double [] geoCorners=new double[8];
        // Only the four corners are projected, in the order lower left, lower right, upper right,
        // upper left. The polygon joins them with straight edges in geographic coordinates.
        currentSheet.getProjection().inv(mapCorners,0, geoCorners,0 , 4 , 2);
        gl.moveTo(geoCorners[0],geoCorners[1] );
        // create the geographical bounding box polygon
        for(int i=2;i< geoCorners.length;i+=2){

            gl.lineTo(geoCorners[i],geoCorners[i+1] );
        }
        gl.closePath() ;
        updE.fireUpdated(4, gl);

  }


    /*****************---Statics---******************************************************************/


        public static void setViewmatrix(AffineTransform aMatrix,
                                         double pixPrM,
                                         int width, int height, double invScale,
                                         double centEast, double centNorth) {

            // Builds the map-to-device transform so that (centEast, centNorth) lands in the middle
            // of a width x height view, with north pointing up. A map point (E, N) ends at x =
            // s*(E - tx) and y = height - s*(N - ty), where s = pixPrM / invScale. For example,
            // pixPrM 4000 and invScale 50000 give s = 0.08 pixels per map metre. With width 800,
            // w2m is 800 / 0.08 * 0.5 = 5000 m, so tx = centEast - 5000 and the center maps to x =
            // 400. The calls compose in reverse order of application, so the y flip and the shift
            // by -height act last, on values that are already in pixels.
            aMatrix.setToIdentity();
            // Translate origo to lower left
            aMatrix.scale( 1,-1);
            aMatrix.translate( 0,-height);
            // Scale from map coordinates to displaysystem units
            double scale = pixPrM / invScale;
            aMatrix.scale(scale, scale);
            // Translate to center coordinates
            double w2m= width/scale*0.5;
            double h2m= height/scale*0.5;
            double tx= centEast-w2m;
            double ty= centNorth-h2m;
            aMatrix.translate( -tx,-ty);

        }

    public void createRandomChange() {

        // Rounding gives 0 to 3, with chances of 1/6, 1/3, 1/3 and 1/6. Values 2 and 3 both change
        // the sheet finder.
        int val = (int) Math.round(Math.random() * 3);
        if (val == 0){

                // The latitude falls in [50, 65) and the longitude in [5, 15).
                double lLat = Math.random() * 15 + 50;
                double lLong = Math.random() * 10 + 5;

                setCenterAndScale(lLong, lLat, getInverseScale(), false);
            }

        else if(val == 1){

            val = (int) Math.round(Math.random());
            if (val==0) zoomIn();
            else zoomOut();
        }
       else {
            // The rounded index is 0 to 4.
            val = (int) Math.round(Math.random()*4);
            setSearchMapSheet(DefaultSheetSearch.getSeaSheetSearch(val), true, true);
        }
    }

    /**
     * After this, the guarded methods return early. Methods that use layerSet must not be called.
     */
    public void deleted () {
        this.dispTheme = null;
        this.layerSet = null;
    }

    /**
     * Sets a ship to be tracked
     */
    public void setTracking(String ID, String Name, TargetQueryer queryer){
        trackingID = ID;
        trackingName = Name;
        targetQueryer = queryer;
        if(trackingID != null){
            int w = this.getDisplayWindow().getmWidth();
            int h = this.getDisplayWindow().getmHeight();
            // currentSheet and the view matrices must exist before tracking starts, because the
            // position is projected to the window here.
            int [] winpos = posToWin(getTargetPosition(trackingID));
            int x=winpos[0];
            int y=winpos[1];
		    int margin = 150;
            // A target within 150 pixels of an edge is re-centered later with no offset. Otherwise
            // its offset from the window center is kept. For example, in a 1000 x 800 window, a
            // target at (700, 300) is inside the band, so the offset is (200, -100).
            if((x < margin)||(x > w-margin)||(y < margin)||(y > h-margin)){
                trackOffsetX = 0;
                trackOffsetY = 0;
            }
            else {
                trackOffsetX = x - w/2;
                trackOffsetY = y - h/2;
            }
        }
    }

    public String getTrackingName() {
        return trackingName;
    }
    private boolean lastTrackingOK=true;
    public boolean isLastTrackingOK(){
        return lastTrackingOK;
    }

    public boolean followTarget(){
        lastTrackingOK=true;
        if(trackingID != null && targetQueryer!=null){
            // This stays false when the method returns early because there is no sheet or the
            // position is NaN. It is true when nothing is being tracked.
            lastTrackingOK=false;
            int winWidth = this.getDisplayWindow().getmWidth();
            int winHeight = this.getDisplayWindow().getmHeight();
			double pos[]=getTargetPosition(trackingID);
            double longitude =pos[0];
            double latitude = pos[1];
            if ((currentSheet == null) ||(Double.isNaN (latitude) || Double.isNaN (longitude ))) return false;
            int [] xy = posToWin(longitude,latitude);
            int x=xy[0];
            int y=xy[1];

            final int margin = 150;
            // Recentering happens only when the target leaves the inner area. The point chosen as
            // the new center is shifted back by the stored offset, so the target reappears at the
            // same offset. For example, a target at (900, 400) with offset (200, -100) centers on
            // (700, 500), and the target then shows at (700, 300) in a 1000 x 800 window.
            if ((x<margin) ||(x > winWidth-margin) || (y < margin) || (y > winHeight-margin)){
                this.centerAround(x-trackOffsetX, y-trackOffsetY);
            }
            lastTrackingOK = true;
            return true;
        }
        return false;
    }
    private int[] posToWin(double [] longlat){
       return posToWin(longlat[0],longlat[1]);
    }

    private int [] posToWin(double longitude,double latitude){
        double [] pts=new double[2];
        int[] xy = new int[2];
        pts[0] = longitude;
        pts[1] = latitude;
        this.currentSheet.getProjection().fwd(pts, pts);
        try {
            // The inverse of the inverse matrix is the view matrix, so this maps map metres to
            // pixels. The result is rounded to the nearest pixel.
            this.invViewMatrix.inverseTransform(pts, 0, pts ,0 , 1);
        } catch (NoninvertibleTransformException e) {Log.printStackTrace (e);}
        xy[0] = (int)Math.round(pts[0]);
        xy[1] = (int)Math.round(pts[1]);
        return xy;
    }


    private double [] getTargetPosition(String target){
        int winWidth = this.getDisplayWindow().getmWidth();
        int winHeight = this.getDisplayWindow().getmHeight();
        double [] pos=new double [2];
        targetQueryer.getPosition ( target, currentSheet.getProjection(), this.getMapBox(), winWidth, winHeight, pos ) ;
        return pos;
    }

    public String getTrackingID() { return trackingID;}

   public void navStatusChanged (){
    return;
    }

    public void timeChanged (Date newDate){

        if(dispTheme == null) return ;
        // The target is followed before the layers get the new time. All of the theme's layers are
        // told, not only those switched on.
        this.followTarget ();
        GisLayer [] layers = dispTheme.listAllLayer ( dispWin ) ;
        for(int i=0;i < layers.length ; i++){
            layers[i].timeChanged ( newDate ) ;
        }
    }

    public Timeline getTimeline(){
        return timeline;
    }
}
