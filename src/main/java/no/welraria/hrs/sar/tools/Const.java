package no.welraria.hrs.sar.tools;

import no.welraria.tools.Props;

/**
 * Static path constants.
 */
public class Const {

	/** The folder of the operation logs, property "sara.log.dir" (default "log"). */
	public static final String LOG_DIR = Props.getProperty("sara.log.dir", "log");

	/** The client's own folder in the user's home. */
	public static final String CLIENT_HOME = System.getProperty("user.home") + "/sara";
}
