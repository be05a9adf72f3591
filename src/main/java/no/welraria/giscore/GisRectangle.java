package no.welraria.giscore;

import java.awt.geom.Point2D;

import no.welraria.geo.projection.Ellipsoid;
import no.welraria.geo.projection.Projection;

/**
 * A rectangle defined by a start corner, a width along the orientation
 * and a height along the creep direction.
 */
public class GisRectangle extends GisLineStatic {

    /** A model for moving, rotating and scaling the rectangle */
    private RectangleEditModel editModel;

    /** A model for selection of the rectangle */
    private SelectModel selectModel;

    /** Is this rectangle currently selected */
    private boolean selected;

    /** If true, rotated copies are turned around the center of the rectangle */
    private boolean rotateCenter;
    /**
     * When true, setRotationAndCopy turns copies around the bounding-box center instead of keeping
     * the start corner fixed.
     */
    public void setRotateCenter(boolean rotateCenter) {
        this.rotateCenter = rotateCenter;
    }

    boolean canTransform = true;

    /** Create a rectangle from its start corner, width, height, orientation and creep direction */
    public GisRectangle(String anAttrType, String aName, int aCoordType,
            double aCx1, double aCy1, double aWidth,double aHeight, double aOrientation, double aCreepdir, SelectModel aSelectModel, RectangleEditModel anEditModel, boolean aSel) {

        // makeRectangle is static, so the outline can be built before the fields are set; setData
        // then stores the same values.
        super(anAttrType, aName, aCoordType, makeRectangle(aCx1,aCy1,aWidth, aHeight, aOrientation, aCreepdir, aCoordType));

        setData(aWidth, aHeight, aOrientation, aCreepdir, aCx1, aCy1);
        setOtherData(aSelectModel,anEditModel,aSel);
    }

    /** Create a rectangle from its start corner, width, height, orientation and creep direction,
     *  and tell whether it may be transformed */
    public GisRectangle(String anAttrType, String aName, int aCoordType,
            double aCx, double aCy,
            double aWidth,double aHeight, double aOrientation, double aCreepDir,
            SelectModel aSelectModel, RectangleEditModel anEditModel, boolean aSel,
            boolean aCanEdit) {
        this(anAttrType, aName, aCoordType,aCx,aCy,aWidth,aHeight,aOrientation,aCreepDir, aSelectModel,anEditModel,aSel);
        // Set after this(...) because only this constructor takes the flag; the others leave it
        // true.
        canTransform = aCanEdit;
    }

    /** Create a rectangle from its start corner, width, height, orientation and creep direction */
    public GisRectangle(ObjectAttribute anAttrType, String aName, int aCoordType,
            double aCx1, double aCy1, double aWidth,double aHeight, double aOrientation, double aCreepdir, SelectModel aSelectModel, RectangleEditModel anEditModel, boolean aSel) {

        super(anAttrType, aName, aCoordType, makeRectangle(aCx1,aCy1, aWidth, aHeight, aOrientation, aCreepdir, aCoordType));

        setData(aWidth, aHeight, aOrientation, aCreepdir, aCx1, aCy1);
        setOtherData(aSelectModel,anEditModel,aSel);
    }

    /** Create a rectangle from its four corner points */
    public GisRectangle(ObjectAttribute anAttrType, String aName, int aCoordType,
            double[] aPt1,double[] aPt2,double[] aPt3,double[] aPt4, SelectModel aSelectModel, RectangleEditModel anEditModel, boolean aSel) {

        super(anAttrType, aName, aCoordType, makeRectangle(aPt1,aPt2,aPt3, aPt4, aCoordType));

        // Width and orientation come from the first side, pt1 to pt2.
        double[] widthOri  = GisUtil.calcDistBearing(aPt1[0],aPt1[1],aPt2[0],aPt2[1], aCoordType);
        // Height and creep direction come from the other side at the start corner, pt1 to pt4; pt3
        // only shapes the outline.
        double[] heightCreep  = GisUtil.calcDistBearing(aPt1[0],aPt1[1],aPt4[0],aPt4[1], aCoordType);

        setData(widthOri[0], heightCreep[0], widthOri[1], heightCreep[1], aPt1[0], aPt1[1]);
        setOtherData(aSelectModel,anEditModel,aSel);
    }

    private void setData(double aWidth, double aHeight, double aOrientation, double aCreepDir, double aCx1, double aCy1) {
        width = aWidth;
        height = aHeight;
        orientation = aOrientation;
        creepDir = aCreepDir;
        cx   = aCx1;
        cy   = aCy1;
    }


    /**
     * Set extra data for the rectangle
     */
     private void setOtherData(SelectModel aSelectModel, RectangleEditModel anEditModel, boolean aSel) {

        // Rectangles are created without asking for confirmation.
        setConfirmationNeeded(false);
        selectModel = aSelectModel;
        editModel   = anEditModel;
        selected    = aSel;
    }

     /**
      * Get a copy of this rectangle
      */
     @Override
    public Object clone() {
        Object obj = null;
        try {
            obj = super.clone();
        }
        catch (CloneNotSupportedException cnse) {
            System.err.println(cnse);
        }
        return obj;
    }


     /** Scale the rectangle towards the given corner point.
      *  The width follows the point along the orientation, the height
      *  is adjusted so that the area is kept
      */
    @Override
	public GisLeaf setEndPoint(double [] endPt, Projection proj, boolean makeNew) {

        // Without an edit model no scaling happens, and no copy is made either.
        if (editModel == null) {
            return null;
        }

        double [] geoC = new double[]{endPt[0],endPt[1]};

        // endPt is in map units when a projection is given; with a null projection it is taken as
        // already geographic.
        if (proj != null) {
            proj.inv(endPt, geoC);
        }

        double ori_rad = Math.toRadians(orientation);
        double cre_rad = Math.toRadians(creepDir);

        // Bearings are measured from north, so x (east) uses sin and y (north) uses cos.
        double[] ori_vect = { Math.sin(ori_rad), Math.cos(ori_rad)}; // Unit vector orientation
        double[] cre_vect = { Math.sin(cre_rad), Math.cos(cre_rad)}; // Unit vector creepdir

        double[] diag_vect  = {geoC[0]-cx,geoC[1]-cy}; //===Diagonal vector

        // Degree-to-meter factors are taken at the start corner's latitude, so the diagonal is
        // measured in meters.
        double lat = cy;

        double la2m = Ellipsoid.getLatitudeToMeter(lat);
        double lo2m = Ellipsoid.getLongitudeToMeter(lat);

        diag_vect[0] *= lo2m;
        diag_vect[1] *= la2m;

        // Projection of the diagonal onto the orientation. For example, a diagonal of (30, 40) m
        // with orientation 0 gives a width of 40.
        double new_w = (ori_vect[0]*diag_vect[0]+ori_vect[1]*diag_vect[1]); // Length of diagonal times Cos theta = new width!

        // Widths between -1 and 1 become +1; widths of -1 or less stay negative.
        if (Math.abs(new_w) < 1) {
            // Avoid to small new widths due to round up errors
            // (This also avoids Division by 0)
            new_w = 1;
        }

        // Keeps the area. For example, width 100 and height 50 with new_w 200 give new_h 25.
        double new_h = (width * height) / new_w; // ---A1 = a*b --> b = A1/a

        // Either return a scaled copy, or let the edit model scale this rectangle and return null.
        if (makeNew) {
            return makeNew(cx,cy,new_w,new_h,orientation,creepDir);
        }
        else {
            editModel.scale(new_w, new_h);
        }

        return null;
    }

    /**
     * Let the edit model rotate the rectangle
     */
    @Override
	public void setRotation(double angle) {
        // As in move, nothing is rotated without an edit model.
        if (editModel == null) {
            return;
        }
        editModel.rotate(angle);
    }


    /**
     * Create a copy of the rectangle with the given orientation
     */
    @Override
	public GisLeafModel setRotationAndCopy(double angle) {

        if (rotateCenter) {
            return setCenterRotation(angle);
        }

        // The angle between creep direction and orientation is kept in the rotated copy.
        double diffCreeP  = creepDir - orientation;

        GeneralLine gl = getGeneralLine();
        Point2D p_start   = gl.getPoint(0);

        // Java's % keeps the sign of the dividend, so the result lies between -360 and 360.
        double newCreep = (diffCreeP+angle)%360;

        // The copy keeps the start corner, gets the new orientation and is never selected.
        return new GisRectangle(objAttr,name, GisUtil.GEO_COORD, p_start.getX(),p_start.getY(), width, height, angle, newCreep, selectModel,editModel, false);
    }



    /** Create a new GisRectangle centered at the same point, but with another orientation
     * Takes a copy of the existing
     */
    private GisLeafModel setCenterRotation(double angle) {
        // The center of the coordinate bounds is the pivot for the start corner.
        double centX =  this.getCoordBounds2D().getCenterX();
        double centY =  this.getCoordBounds2D().getCenterY();

        double diffCreeP  = creepDir - orientation;

        // Adding 360 keeps the turn non-negative. For example, angle 30 and orientation 90 give
        // 300.
        double delta_angle = (angle - orientation + 360) % 360;

        // Turning the start corner by the same amount as the orientation keeps the new rectangle
        // on the same center.
        double [] pxpy = GisUtil.rotatePos(this.cx, this.cy, centX, centY, delta_angle, this.getCoordType());

        double newCreep = (diffCreeP+angle)%360;

        GisRectangle rect = new GisRectangle(objAttr,name, GisUtil.GEO_COORD, pxpy[0], pxpy[1],width, height, angle, newCreep, selectModel,editModel, false);
        // Further rotated copies also turn around the center.
        rect.setRotateCenter(true);
        return rect;
    }


    @Override
	public boolean canRotate() {
        return true;
    }

    /**
     * Create a copy of the rectangle with the given selection
     * and put it in place of the original
     */
    public GisRectangle changeSelection(boolean aSelect) {

        // Create the selected polygon
        GisRectangle newLine = (GisRectangle) clone();
        // The flag is set on the copy, so the original keeps its state.
        newLine.selected = aSelect;

        // Replace the original
        replaceObject(this,newLine);
        return newLine;
    }

    @Override
	public boolean canTransform() {
        return canTransform;
    }

    @Override
	public boolean canMove() {
        return true;
    }

    @Override
	public GisLeaf move(double dx, double dy, Projection proj, boolean makeNew) {
        // As in setEndPoint, nothing is moved without an edit model.
        if (editModel == null) {
            return null;
        }

        double newX;
        double newY;

        // dx and dy are in map units; they are added directly only when the corner is stored in
        // map coordinates.
        if (coordType == GisUtil.MAP_COORD) {
            newX = cx + dx;
            newY = cy + dy;
        }
        else {
            // Geographic corners are projected, shifted in map units and projected back, so proj
            // must be non-null here.
            double tmpC[] = new double[2];
            tmpC[0] = cx;
            tmpC[1] = cy;
            proj.fwd(tmpC, tmpC);
            tmpC[0] += dx;
            tmpC[1] += dy;
            proj.inv(tmpC, tmpC);
            newX = tmpC[0];
            newY = tmpC[1];
        }
        // Either return a moved copy, or move this rectangle through the edit model and return
        // null.
        if (makeNew) {
            return makeNew(newX,newY, width, height, orientation, creepDir);
        }
        else {
            editModel.move(newX,newY);
        }
        return null;
    }

    public double getOrientation() {
        return orientation;
    }

    /** Creates a copy of this rectangle with a new start corner, size and directions
     */
    private GisRectangle makeNew(double aCx, double aCy, double aWidth, double aHeight, double aOrientation, double aCreepDir) {

        // The copy keeps name, attributes and models; only size, directions, corner and outline
        // are replaced.
        GisRectangle newLine = (GisRectangle) clone();
        newLine.setData(aWidth, aHeight, aOrientation, aCreepDir,aCx,aCy);

        GeneralLine genLine = makeRectangle(aCx, aCy, aWidth, aHeight, aOrientation, aCreepDir, getCoordType());
        newLine.initSegTypes(genLine, getCoordType());

        return newLine;
    }

    @Override
	public void getMapCoordText(double[] coord, Projection aProj) {
        // Reports the start corner, projected to map units when it is geographic.
        coord[0] = cx;
        coord[1] = cy;
        if (coordType == GisUtil.GEO_COORD) {
            aProj.fwd(coord,coord);
        }
    }

    @Override
	public TransformModel getTransformModel() {
        return editModel;
    }

    @Override
	public SelectModel getSelectModel() {
        return selectModel;
    }

    @Override
	public boolean isSelected() {
        return selected;
    }

    public double getCreepDir() {
        return creepDir;
    }

    /**
     * Start corner of the rectangle, in the rectangle's coordinate type.
     */
    private double cx;
    private double cy;

    /** The width runs along the orientation angle,
     *  the height along the creep direction
     */
    private double width;
    private double height;

    /**
     * Orientation and creep direction are bearings in degrees, clockwise from north.
     */
    private double orientation;
    private double creepDir;      // Direction of the height side

	/**
	 * Builds a closed rectangle from a start corner, the width along aOrientation
	 * and the height along aCreepDir
	 */
	public static GeneralLine makeRectangle(double aCx, double aCy, double aWidth, double aHeight,
			                                 double aOrientation, double aCreepDir, int aCoordType) {

		GeneralLine gl = new GeneralLine.Double();
		gl.moveTo(aCx, aCy);

        // First side, from the start corner along the orientation.
        double newP[] = GisUtil.makeEndPoint(aCx, aCy,aWidth,aOrientation, aCoordType);
        gl.lineTo(newP[0], newP[1]);

        // Second side, along the creep direction.
        newP = GisUtil.makeEndPoint(newP[0],newP[1],aHeight,aCreepDir, aCoordType);
        gl.lineTo(newP[0], newP[1]);

        // Third side, back opposite the orientation. For example, orientation 270 becomes 450 %
        // 360 = 90. Only the local parameter changes.
        newP = GisUtil.makeEndPoint(newP[0],newP[1],aWidth,(aOrientation += 180)%360, aCoordType);
        gl.lineTo(newP[0], newP[1]);

        // The last side returns to the start corner before the path is closed.
        gl.lineTo(aCx, aCy);

        // Should close the polygon
        gl.closePath();

        return gl;
    }

	/** Multi-line description of the rectangle
	 */
	public String getInfo() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.name+"\n");
        sb.append("\n");
        sb.append("Bbox"+this.bBox.toString());
        sb.append("\n");
		sb.append("width"+this.width);
		sb.append("\n");
		sb.append("height"+this.height);
		sb.append("cx"+cx);
		sb.append("\n");
		sb.append("cy"+cy);
		sb.append("\n");
		double pts[] = this.getGeneralLine().getDoublePoints();
		// The points come as x,y pairs; the bound of i + 1 skips a trailing unpaired value.
		for (int i = 0; i + 1 < pts.length; i+=2) {
			sb.append("("+pts[i]+","+pts[i+1]+")\n");
		}
        return sb.toString();
    }

    /** Builds a closed rectangle from its four corner points */
    public static GeneralLine makeRectangle(double pt1[], double[] pt2, double[] pt3, double[] pt4, int aCoordType) {

        GeneralLine gl = new GeneralLine.Double();

		// Corners must be given in order around the rectangle, or the outline crosses itself.
		gl.moveTo(pt1[0],pt1[1]);
		gl.lineTo(pt2[0],pt2[1]);
		gl.lineTo(pt3[0],pt3[1]);
		gl.lineTo(pt4[0],pt4[1]);
		gl.lineTo(pt1[0],pt1[1]);
		gl.closePath();

		return gl;
	}
}
