package no.welraria.geo.projection;

/**
 * Transform between geographic coordinates (longitude, latitude in degrees) and map coordinates
 * (east, north in metres), for points, boxes and small differences. Point arrays hold x, y pairs
 * one after the other; source and destination may be the same array.
 */
public abstract class Projection {

	/** WGS84 semi-major axis in metres. */
	protected static final double A = Ellipsoid.A;
	/** WGS84 first eccentricity squared. */
	protected static final double E2 = Ellipsoid.E2;

	/** Largest absolute latitude (degrees) the projection is valid for. */
	protected double validLatitude = 90;

	/** Projects aLong, aLat (degrees) to east, north at aDst[anOff], aDst[anOff + 1]. */
	protected abstract void fwdPoint(double aLong, double aLat, double[] aDst, int anOff);

	/** Transforms anEast, aNorth back to longitude, latitude at aDst[anOff], aDst[anOff + 1]. */
	protected abstract void invPoint(double anEast, double aNorth, double[] aDst, int anOff);

	public static double[] newPoint(double aX, double aY) {
		return new double[] { aX, aY };
	}

	/** Projects the points of aSrc into aDst, as many as both arrays hold. */
	public void fwd(double[] aSrc, double[] aDst) {
		int lLen = Math.min(aSrc.length, aDst.length) - 1;
		for (int i = 0; i < lLen; i += 2)
			fwdPoint(aSrc[i], aSrc[i + 1], aDst, i);
	}

	/** Transforms the points of aSrc back into aDst, as many as both arrays hold. */
	public void inv(double[] aSrc, double[] aDst) {
		inv(aSrc, 0, aDst, 0, Math.min(aSrc.length, aDst.length) / 2, 2);
	}

	/**
	 * Transforms aNumPts points back, each of aDim values (x, y first), starting at the offsets.
	 */
	public void inv(double[] aSrc, int aSrcOff, double[] aDst, int aDstOff, int aNumPts, int aDim) {
		for (int i = 0; i < aNumPts; i++)
			invPoint(aSrc[aSrcOff + i * aDim], aSrc[aSrcOff + i * aDim + 1], aDst, aDstOff + i * aDim);
	}

	/** The map box around the projected corners and edge midpoints of aGeoBox. */
	public MapBox fwd(GeoBox aGeoBox) {
		double[] lPts = boxPoints(aGeoBox);
		fwd(lPts, lPts);
		return boundsOf(lPts, false);
	}

	/** The geographic box around the transformed corners and edge midpoints of aMapBox. */
	public GeoBox inv(MapBox aMapBox) {
		double[] lPts = boxPoints(aMapBox);
		inv(lPts, lPts);
		return (GeoBox) boundsOf(lPts, true);
	}

	/**
	 * The box of aWidth / aPixPrMeter * anInvScale by aHeight / aPixPrMeter * anInvScale metres
	 * centred on the projected centre.
	 */
	public MapBox calcMapBox(int aWidth, int aHeight, double aPixPrMeter, double aCentLongitude,
			double aCentLatitude, double anInvScale) {
		double[] lCent = newPoint(aCentLongitude, aCentLatitude);
		fwd(lCent, lCent);
		double lWidth = aWidth / aPixPrMeter * anInvScale;
		double lHeight = aHeight / aPixPrMeter * anInvScale;
		return new MapBox(lCent[0] - lWidth / 2, lCent[1] - lHeight / 2, lWidth, lHeight);
	}

	/**
	 * True when the corners of calcMapBox with these parameters transform back to finite
	 * coordinates within the valid latitudes.
	 */
	public boolean isParametersValid(int aWidth, int aHeight, double aPixPrMeter,
			double aCentLongitude, double aCentLatitude, double anInvScale) {
		MapBox lBox = calcMapBox(aWidth, aHeight, aPixPrMeter, aCentLongitude, aCentLatitude,
				anInvScale);
		double[] lPts = { lBox.getMinX(), lBox.getMinY(), lBox.getMaxX(), lBox.getMinY(),
				lBox.getMaxX(), lBox.getMaxY(), lBox.getMinX(), lBox.getMaxY() };
		inv(lPts, lPts);
		for (int i = 0; i < lPts.length; i += 2) {
			if (!Double.isFinite(lPts[i]) || !(Math.abs(lPts[i + 1]) <= validLatitude))
				return false;
		}
		return true;
	}

	/** aDeltaMap = fwd(aBaseGeo + aDeltaGeo) - fwd(aBaseGeo). */
	public void deltaFwd(double[] aBaseGeo, double[] aDeltaGeo, double[] aDeltaMap) {
		double[] lPts = { aBaseGeo[0], aBaseGeo[1], aBaseGeo[0] + aDeltaGeo[0], aBaseGeo[1] + aDeltaGeo[1] };
		fwd(lPts, lPts);
		aDeltaMap[0] = lPts[2] - lPts[0];
		aDeltaMap[1] = lPts[3] - lPts[1];
	}

	/** aDeltaGeo = inv(aBaseMap + aDeltaMap) - inv(aBaseMap). */
	public void deltaInv(double[] aBaseMap, double[] aDeltaMap, double[] aDeltaGeo) {
		double[] lPts = { aBaseMap[0], aBaseMap[1], aBaseMap[0] + aDeltaMap[0], aBaseMap[1] + aDeltaMap[1] };
		inv(lPts, lPts);
		aDeltaGeo[0] = lPts[2] - lPts[0];
		aDeltaGeo[1] = lPts[3] - lPts[1];
	}

	/** The corners, edge midpoints and centre of aBox. */
	private static double[] boxPoints(MapBox aBox) {
		double[] lPts = new double[18];
		for (int i = 0; i < 9; i++) {
			lPts[2 * i] = aBox.getX() + aBox.getWidth() * (i % 3) / 2;
			lPts[2 * i + 1] = aBox.getY() + aBox.getHeight() * (i / 3) / 2;
		}
		return lPts;
	}

	/** The box around the points, a GeoBox when aGeo. */
	private static MapBox boundsOf(double[] aPts, boolean aGeo) {
		double lMinX = aPts[0], lMaxX = aPts[0], lMinY = aPts[1], lMaxY = aPts[1];
		for (int i = 2; i < aPts.length; i += 2) {
			lMinX = Math.min(lMinX, aPts[i]);
			lMaxX = Math.max(lMaxX, aPts[i]);
			lMinY = Math.min(lMinY, aPts[i + 1]);
			lMaxY = Math.max(lMaxY, aPts[i + 1]);
		}
		if (aGeo)
			return new GeoBox(lMinX, lMinY, lMaxX - lMinX, lMaxY - lMinY);
		return new MapBox(lMinX, lMinY, lMaxX - lMinX, lMaxY - lMinY);
	}
}
