package no.welraria.giscore;

/**
 * Moves a display setting to a centre and scale, and back again on undo.
 */
public class DisplayCommand {

	private DisplaySetting disp;
	private DisplayParameters par;
	private double[] center;
	private double[] newScale = new double[1];
	private boolean getLargest;
	private boolean niceNumber;
	private MapSheet sheet;

	private double[] oldCenter = new double[2];
	private double oldScale;
	private MapSheet oldSheet;

	public DisplayCommand(DisplaySetting aDisp, double aCentLongitude, double aCentLatitude,
			double anInvScale, DisplayParameters aPar) {
		this(aDisp, aCentLongitude, aCentLatitude, anInvScale, aPar, false, true);
	}

	/**
	 * @param aGetLargest passed on to the sheet search
	 * @param aNiceNumber round the scale to a nice number when a new sheet is searched
	 */
	public DisplayCommand(DisplaySetting aDisp, double aCentLongitude, double aCentLatitude,
			double anInvScale, DisplayParameters aPar, boolean aGetLargest, boolean aNiceNumber) {
		disp = aDisp;
		center = new double[] { aCentLongitude, aCentLatitude };
		newScale[0] = anInvScale;
		par = aPar;
		getLargest = aGetLargest;
		niceNumber = aNiceNumber;
	}

	/**
	 * Finds the sheet and scale for the centre; true when there is a sheet.
	 */
	public boolean canExecute() {
		sheet = disp.findNewMapSheetAndScale(center[0], center[1], newScale[0], newScale,
				getLargest, niceNumber);
		return sheet != null;
	}

	/**
	 * Remembers the display's centre, scale and sheet, then moves it.
	 */
	public void execute() {
		disp.getCenter(oldCenter);
		oldScale = disp.getInverseScale();
		oldSheet = disp.getMapSheet();
		disp.setView(center, newScale[0], sheet);
		par.setGeoParameters(sheet, center[0], center[1], newScale[0]);
	}

	/**
	 * Moves the display back to what execute remembered.
	 */
	public void unexecute() {
		disp.setView(oldCenter, oldScale, oldSheet);
		if (oldSheet != null) par.setGeoParameters(oldSheet, oldCenter[0], oldCenter[1], oldScale);
	}
}
