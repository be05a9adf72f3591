package no.welraria.geo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.welraria.geo.projection.Ellipsoid;

/**
 * Speed and unit conversions for tracks of timed positions, using metric distances and a fixed
 * knot factor.
 */
public class TimeTool {

	private static final int MILLIS_PER_HOUR = (1000 * 60 * 60);
	private static final int KILO = 1000;
	private static final double KNOT_AS_KM_PR_HOUR = 1.852;

	/**
	 * Calculate speed in km/h based on list of position occurrences
	 * 
	 * @param positionList
	 *                   List of position occurrences that at least contains two
	 *                   elements, PositionOccurrence(Position, Millis)
	 * @return Speed in km/h, null if the first or last position has no time or both have the
	 *         same time
	 */
	static public Integer getSpeedInKmH(List positionList) {

		PositionOccurrence startPos = (PositionOccurrence) positionList.get(0);
		PositionOccurrence stopPos = (PositionOccurrence) positionList.get(positionList
				.size() - 1);
		// Elapsed time comes only from the first and last entries, while distance is the summed
		// path through every entry.
		if (!(startPos.hasTime() && stopPos.hasTime()))
			return null;
		long millis = stopPos.getTime() - startPos.getTime();
		if (millis == 0)
			return null;
		List resultList = new ArrayList();
		double distance = calculateLengths(positionList, resultList);
		double hour = millis / (double) (MILLIS_PER_HOUR);
		double kmDist = distance / KILO;
		// Example: 5000 m over 1 800 000 ms is 5 km in 0.5 h, giving 10 km/h.
		return new Integer((int) Math.round(kmDist / hour));

	}

	static public Integer getSpeedInKnot(Integer speedInKmH) {
		if (speedInKmH == null)
			return null;
		// Example: 20 km/h / 1.852 = 10.8, rounded to 11 knots. Back again, 11 * 1.852 = 20.37
		// gives 20.
		return new Integer((int) Math.round(speedInKmH.intValue()
				/ KNOT_AS_KM_PR_HOUR));
	}

	static public Integer getSpeedInKmH(Integer speedInKnot) {
		if (speedInKnot == null)
			return null;
		return new Integer((int) Math.round(speedInKnot.intValue()
				* KNOT_AS_KM_PR_HOUR));
	}

	/**
	 * Sums the distances between consecutive positions.
	 * 
	 * @param positionList
	 *                   List of position occurrences
	 * @param distanceList
	 *                   Filled with NaN followed by the distance to each next position
	 * @return Total length in meters
	 */
	private static double calculateLengths(List positionList, List distanceList) {
		Position prevPos;
		double totalLength = 0;
		Double distM = null;
		distanceList.clear();
		Iterator it = positionList.iterator();

		// NaN is a placeholder so that entry i in distanceList belongs to position i. The first
		// position has no predecessor.
		distanceList.add(new Double(Double.NaN));
		// The list must hold at least one entry, or the iterator throws NoSuchElementException.
		prevPos = ((PositionOccurrence) it.next()).getPosition();
		while (it.hasNext()) {
			Position currPos = ((PositionOccurrence) it.next()).getPosition();
			double dist[] = new double[2];
			Ellipsoid.calcDistance(prevPos.getLatitude(), prevPos.getLongitude(),
					currPos.getLatitude(), currPos.getLongitude(), dist);
			// The two components filled into dist are combined as a Euclidean norm.
			distM = new Double(Math.sqrt(dist[0] * dist[0] + dist[1] * dist[1]));
			distanceList.add(distM);
			totalLength += distM.doubleValue();
			prevPos = currPos;
		}
		return totalLength;
	}

	/**
	 * Format a decimal number as "normal" time
	 * 
	 * @param decimalHours
	 *                   Time in hours
	 * @return Time as hours:minutes
	 */
	public static String formatDecimalTime(double decimalHours) {

		double flo = Math.floor(decimalHours);
		// Minutes are truncated and not zero padded: 1.75 gives "1:45" and 1.05 gives "1:3".
		double min = decimalHours*60-flo*60;
		return (int)flo+":"+(int)min;
	}

}
