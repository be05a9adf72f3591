/*
 * Models an arc or circle given by a centre, a radius, a start angle and an extent, whose drawn
 * geometry comes from GeneralLine.makeArc and is rebuilt whenever the centre or radius changes. An
 * arc is not edited in place: move and setEndPoint work out a new centre or radius, then either
 * return a changed clone or pass the values to the ArcEditModel, which decides how to apply them.
 * Selection changes work the same way, by cloning and swapping the copy into the tree. Coordinates
 * are either map metres or geographic degrees, and a Projection converts between the screen and
 * stored forms.
 */
package no.welraria.giscore;

import no.welraria.geo.projection.Ellipsoid;
import no.welraria.geo.projection.Projection;
import no.welraria.geo.projection.UTM;
import no.welraria.util.PrintTools;

/**
 * A static gis line shaped as an arc around a center point.
 */
public class GisArc extends GisLineStatic {

  private boolean drawCenter = true;
  private ArcEditModel editModel;
  private SelectModel selectModel;
  private boolean selected;
  private double cx,cy;
  private double radius;
  private double start, extent;
  boolean canTransform = true;
  private EditPanel edPanel;

  /**
   * Constructor of GisArc
   */
  public GisArc(String anAttrType, String aName, int aCoordType,
                double aCx,double aCy,double aRadius,
                double start, double extent,
                SelectModel aSelectModel, ArcEditModel anEditModel, boolean aSel,
                EditPanel anEdPanel,
                boolean aDrawCenter){
    super(anAttrType,aName, aCoordType,
          GeneralLine.makeArc(aCx,aCy,aRadius,start,extent,aCoordType, aDrawCenter));
    setOtherData(aSelectModel,anEditModel,aSel,anEdPanel, aDrawCenter, start, extent);
    setCoordData(aCx,aCy,aRadius);
  }

  /**
   * Constructor of GisArc
   */
  public GisArc(ObjectAttribute anObjAttr, String aName, int aCoordType,
                double aCx, double aCy, double aRadius,
                double start,double extent,
                SelectModel aSelectModel, ArcEditModel anEditModel,boolean aSel,
                EditPanel anEdPanel,
                boolean aDrawCenter,boolean aCanEdit){
    this(anObjAttr,aName,aCoordType,aCx,aCy,aRadius,
         start,extent,aSelectModel,anEditModel,aSel,anEdPanel, aDrawCenter);

    // Runs after the delegated constructor has set everything else, so it replaces the default of
    // true only for this constructor.
    canTransform = aCanEdit;
  }


  /**
   * Constructor
   */
  public GisArc(ObjectAttribute anObjAttr, String aName, int aCoordType,
                double aCx, double aCy, double aRadius,
                double start,double extent,
                SelectModel aSelectModel, ArcEditModel anEditModel, boolean aSel, EditPanel anEdPanel,
                boolean aDrawCenter){
    super(anObjAttr,aName, aCoordType,
          GeneralLine.makeArc(aCx,aCy,aRadius,start,extent,aCoordType, aDrawCenter));
    setOtherData(aSelectModel,anEditModel,aSel,anEdPanel, aDrawCenter, start, extent);
    setCoordData(aCx,aCy,aRadius);
  }

  private void setOtherData(SelectModel aSelectModel, ArcEditModel anEditModel,
                            boolean aSel, EditPanel anEdPanel,boolean drawCenter,
                            double aStart, double aExtent) {
    //Add ConfirmationNeeded false to all lines
    setConfirmationNeeded(false);
    selectModel = aSelectModel;
    editModel = anEditModel;
    selected = aSel;
    edPanel = anEdPanel;
    this.drawCenter = drawCenter;
    start = aStart;
    extent = aExtent;
  }

  /**
   * Returns the distance in metres from the centre to a rim point. Geographic degree differences
   * are scaled by metres per degree at the centre's latitude (aCy). Map example: centre (0,0) and
   * rim (3,4) give sqrt(9+16) = 5.
   */
  public static double calcRad(double aCx,double aCy,
                               double aRx,double aRy,
                               int aCoordType){
    double dx = aRx-aCx;
    double dy = aRy-aCy;
    // geographic coordinates: convert degree differences to meters
    if (aCoordType == GisUtil.GEO_COORD){
      dx = Ellipsoid.getLongitudeToMeter(aCy)*dx;
      dy = Ellipsoid.getLatitudeToMeter(aCy)*dy;
    }
    return Math.sqrt(dx*dx + dy*dy);
  }


  private void setCoordData(double aCx,double aCy, double aRadius) {
    cx = aCx;
    cy = aCy;
    radius = aRadius;

  }


  /**
   * Draws four ticks where a circle with radii dX and dY crosses the horizontal and vertical lines
   * through the centre. Each tick lies along its line and is 2*tX or 2*tY long. For example, cX=0,
   * dX=100, tX=5 gives a segment from x=95 to x=105 at y=cY.
   */
  private static void addMarks(GeneralLine genLine,
                               double cX, double cY,
                               double dX, double dY,
                               double tX, double tY){
    genLine.moveTo(cX + dX - tX,cY);
    genLine.lineTo(cX + dX + tX,cY);
    genLine.moveTo(cX - dX - tX,cY);
    genLine.lineTo(cX - dX + tX,cY);
    genLine.moveTo(cX ,cY + dY - tY);
    genLine.lineTo(cX ,cY + dY + tY);
    genLine.moveTo(cX ,cY - dY - tY);
    genLine.lineTo(cX ,cY - dY + tY);
  }

  /**
   * Builds a new array on each call, so getStartPoint can project it in place without changing cx
   * and cy.
   */
  public double[] getCenterPoint(){
    double[] cent = new double[2];
    cent [0] = cx;
    cent [1] = cy;
    return cent;
  };

  public String getDisplayString(){
    // Treats the radius as metres and shows it both in kilometres and in nautical miles.
    return PrintTools.meterToKm(radius) + "/" + PrintTools.meterToNautmile(radius);
  }

  public double getRadius(){return radius;}

  public double getStart(){ return start;}
  public double getExtent(){ return extent;}


  public Object clone(){
    Object obj = null;
    try {
      // If cloning fails, the exception is only printed and null is returned.
      obj = super.clone();
    } catch (CloneNotSupportedException cnse) {
      System.err.println(cnse);
    }
    return (obj);
  };

  /**
   * Sets the flag on a copy, not on this arc. replaceObject then puts the copy in this arc's
   * place, so callers must go on using the returned arc.
   */
  public GisArc changeSelection(boolean aSelect){
    GisArc newLine =(GisArc) clone();
    newLine.selected = aSelect;
    replaceObject(this,newLine);
    return newLine;
  }

  public boolean canTransform(){return canTransform;};
  public boolean canMove(){return true;};


  /**
   * The clone keeps this arc's start, extent and drawCenter fields. aStart and aExtent only shape
   * the regenerated geometry.
   */
  private GisArc makeNew(double aCx, double aCy, double aRadius, double aStart, double aExtent){
    GisArc newLine =(GisArc) clone();
    newLine.setCoordData(aCx,aCy,aRadius);
    GeneralLine genLine =
       GeneralLine.makeArc(aCx,aCy,aRadius,aStart,aExtent,getCoordType(), drawCenter);
    // Replaces the clone's segments with the new arc line, so it is drawn at the new centre and
    // radius.
    newLine.initSegTypes(genLine,getCoordType());

    return newLine;
  }




  public GisArc changeCoordinates(double aCx,double aCy,double aRadius){
    GisArc newLine = makeNew(aCx,aCy,aRadius, start, extent);

    replaceObject(newLine);

    return newLine;

  };

  public double[] getStartPoint(Projection proj){
    double[] start = getCenterPoint();
    // Geographic centres are projected forward to map coordinates in the fresh array, so the
    // result is always in projected units.
    if (coordType == GisUtil.GEO_COORD) proj.fwd(start,start);
    return start;
  };

  /**
   * endPt is in projected map units. For geographic arcs it is inverted to degrees first, so
   * calcRad can scale it to metres. Only the radius changes; the centre stays put.
   */
  public GisLeaf setEndPoint(double[] endPt, Projection proj, boolean makeNew){
    if (editModel == null) return null ; //no edit model

    double newRad;

    if (coordType == GisUtil.MAP_COORD){
      newRad = calcRad(cx,cy,endPt[0],endPt[1], coordType);
    }else{
      double[] tmpC = new double[2];
      proj.inv(endPt,tmpC);
      newRad = calcRad(cx,cy,tmpC[0],tmpC[1], coordType);
    }
    return newOrSet(cx,cy,newRad, start, extent, makeNew);
 };


  /**
   * dx and dy are projected map offsets. A geographic centre is projected forward, shifted, then
   * inverted, so a 1000 m shift stays 1000 m in projected units at any latitude.
   */
  public GisLeaf move(double dx, double dy,
                      Projection proj, boolean makeNew){

    if (editModel == null) return null ; //no edit model
    double newX,newY;

    if (coordType == GisUtil.MAP_COORD){
      newX = cx + dx;
      newY = cy + dy;
    } else{
      double[] tmpC= new double[2];
      tmpC[0] = cx;
      tmpC[1] = cy;
      proj.fwd(tmpC,tmpC);
      tmpC[0] += dx;
      tmpC[1] += dy;
      proj.inv(tmpC,tmpC);
      newX = tmpC[0];
      newY = tmpC[1];
    }


    return newOrSet(newX,newY,radius, start, extent,makeNew);

  }

  /**
   * With makeNew set, returns an unregistered clone and leaves the model untouched. Otherwise it
   * hands the values to the edit model and returns null, so callers get no object back in that
   * case.
   */
  private GisArc newOrSet(double x, double y, double rad,
                          double aStart, double aExtent,
                          boolean makeNew){
    if (makeNew) return makeNew(x, y, rad, aStart, aExtent);
    editModel.setArcData(this,x, y, rad, aStart, aExtent);
    return null;
  }


  public void setModel(double x, double y, double rad, double aStart, double aExtent) {
    editModel.setArcData(this,x, y, rad, aStart, aExtent);
  }

  /**
   * Gets the center point in map coordinates (meters).
   */
  public void getMapCoordText(double[] coord, Projection aProj) {
    // Writes into the caller's array, in map metres for either coordinate type.
    coord[0] = cx;
    coord[1] = cy;
    if (coordType == GisUtil.GEO_COORD) aProj.fwd(coord,coord);
  }


  public TransformModel getTransformModel(){
    return editModel;
  };

  public SelectModel getSelectModel(){
    return selectModel;
  };


  public boolean isSelected() {
    return selected;
  }


  public static void main(String[] argv){
    new TestCircEdit();
    // Projects the centre (10,60) into UTM zone 32, moves it 5000 m east, and inverts it back to
    // degrees as a rim point.
    UTM utm = new UTM(32,true);
    String atType = "RangeCircle";
    String name = "circ1";
    double centX = 10;
    double centY = 60;
    double rad = 5000;

    double[] pt1 = new double[2];
    double[] pt2 = new double[2];
    pt1[0] = centX; pt1[1] = centY;
    utm.fwd(pt1,pt2);
    pt2[0] += rad;
    utm.inv(pt2,pt2);

    System.out.println("End Test");
  };


  public static class TestCircEdit implements ArcEditModel{
    public void setArcData(GisArc gisObj, double cx, double cy, double radius,
                            double aStart, double aExtent){
      System.out.println("Set: cx " + cx + " cy " + cy + " radius " + radius);
      // Applies only the centre and radius, by replacing the arc with a rebuilt copy. aStart and
      // aExtent are not passed on.
      gisObj.changeCoordinates(cx,cy,radius);
    }
    public void setSelected(GisLeaf gl, boolean select){System.out.println("Set selected" + select);};

    public void delete(GisLeaf gl){
      gl.deleteObject();
    }
  }

  public EditPanel getEditPanel(){
    return edPanel;
  };


}
