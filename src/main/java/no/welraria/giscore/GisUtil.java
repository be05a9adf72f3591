package no.welraria.giscore;

import java.awt.geom.AffineTransform;

import no.welraria.geo.projection.Ellipsoid;

/**
 * Static helpers for distance, bearing and rotation
 * in geographic or map coordinates.
 */
public class GisUtil {

	/**
	 * Coordinate types: GEO_COORD is degrees, with x as longitude and y as latitude; MAP_COORD is
	 * projected units.
	 */
	public static final int GEO_COORD = 1;
	public static final int MAP_COORD = 2;


	public static final double RADIANS_PER_DEGREE = Math.PI / 180d;
	

    /** From two endpoints, find the distance and Bearing
     *
     */
    public static double[] calcDistBearing (double x1, double y1, double x2, double y2, int coordType) {
        double dx = x2 - x1;
        double dy = y2 - y1;

        // Flat approximation: the degree-to-meter factors at the first point's latitude are used
        // for the whole offset, so geographic distances come out in meters.
        if (coordType == GEO_COORD) {  // GEO ^
            double midy = y1;  // Or (y1+y2)/2
            dx = Ellipsoid.getLongitudeToMeter(midy)*dx;
            dy = Ellipsoid.getLatitudeToMeter(midy)*dy;
        }

        double distBear [] = new double[2];
        distBear[0] = Math.sqrt( (dx*dx) + (dy*dy));
        // atan2(dx, dy) measures from north, turning clockwise. For example, dx 1 and dy 0 give
        // 90.
        double lBearing = Math.toDegrees(Math.atan2(dx,dy));
        // Maps the range -180 to 180 onto 0 to 360.
        distBear[1]     = (lBearing+360) % 360;  // If the angle ends up being negative
        return distBear;
    }


    /** From a start point, a distance and a bearing, find the end point
     *
     */
    public static double[] makeEndPoint (double aX1, double aY1, double distance, double bearing, int coordType) {

        // Inverse of calcDistBearing: bearing 0 moves along +y, and 90 along +x.
        double radBearing = bearing*RADIANS_PER_DEGREE;

        double dx  = distance * Math.sin(radBearing);
        double dy  = distance * Math.cos(radBearing);

        double x2;  // New x
        double y2;  // New y
        if (coordType == GEO_COORD) {  // GEO ^
            // Meters are converted back to degrees with factors taken at the start latitude.
            x2 = (dx * Ellipsoid.getMeterToLongitude(aY1))+aX1;
            y2 = (dy * Ellipsoid.getMeterToLatitude(aY1))+aY1;
        }
        else {
            x2 = dx+aX1;  // New x
            y2 = dy+aY1;  // New y
        }

        return new double [] {x2, y2};
    }

    /** Find the new position by rotating aPos around aCenter with a given amount
     *  aPos can be in both GEO_COORD and MAP_COORD
     */
    public static double[] rotatePos(double[] aPos, double[] aCenter, double aDegrees, int coordType) {
        double kx  = 1;  // Scale factor for x dimension
        double ky  = 1;  // Scale factor for y dimension

        double vec[] = new double[] {aPos[0]-aCenter[0],aPos[1]-aCenter[1]};  // Vector from center to aPos

        // Offsets are scaled to meters so the rotation keeps shape, then divided back at the end.
        if (coordType == GEO_COORD) {  // GEO ^
            double lat = aCenter[1];
            kx  = Ellipsoid.getLongitudeToMeter(lat);
            ky  = Ellipsoid.getLatitudeToMeter(lat);
            vec[0] *= kx;
            vec[1] *= ky;
        }

        double[] vec2 = new double[2];

        // Convert the degrees to radians; the sign is flipped so that
        // positive degrees turn clockwise, like a bearing
        double rad = -Math.toRadians(aDegrees);
        // For example, in map units, (1, 0) from the center turned 90 degrees gives (0, -1).
        AffineTransform.getRotateInstance(rad).transform(vec, 0, vec2, 0, 1);

        return new double[] {aCenter[0]+(vec2[0]/kx), aCenter[1]+(vec2[1]/ky)};
    }

    /** Find the new position by rotating aPos around aCenter with a given amount
     *  aPos can be in both GEO_COORD and MAP_COORD
     */
    public static double[] rotatePos(double aX, double aY, double aCentX, double aCentY, double aDegrees, int coordType) {
        return rotatePos(new double[]{aX, aY}, new double[]{aCentX, aCentY},aDegrees,coordType);
    }

   public static void main (String args[]) {

        GisUtil.rotatePos(1,0,10,0,90,GisUtil.GEO_COORD);

        double[] cp  = new double[] {18.770999908447266, 67.05633544921875};
        double[] csp = new double[] {18.515499114990234, 67.05633544921875};

        double[] distBear = calcDistBearing(cp[0], cp[1], csp[0], csp[1],GEO_COORD);
        calcDistBearing(csp[0], csp[1], cp[0], cp[1],GEO_COORD);

        System.out.println ("Test");

        makeEndPoint(cp[0], cp[1], distBear[0], distBear[1], GEO_COORD);

    }
}
