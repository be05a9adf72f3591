package no.welraria.geo;

/**
 * A position with an optional time stamp in milliseconds.
 */
public class PositionOccurrence {

	private Position position;
	private Long time;

	/**
	 * @param aTime
	 *                   Milliseconds since 1970, or null when the time is unknown
	 */
	public PositionOccurrence(Position aPosition, Long aTime) {
		position = aPosition;
		time = aTime;
	}

	public boolean hasTime() {
		return time != null;
	}

	public long getTime() {
		return time.longValue();
	}

	public Position getPosition() {
		return position;
	}
}
