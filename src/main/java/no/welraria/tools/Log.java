package no.welraria.tools;

/**
 * Static application log. Every line starts with the name given to init; warnings and errors go
 * to System.err, other lines to System.out.
 */
public class Log {

	private static String logName = "";

	public static void init(String aName) {
		logName = aName;
	}

	public static void println(String aMsg) {
		System.out.println(prefix() + aMsg);
	}

	public static void warning(String aMsg) {
		System.err.println(prefix() + "WARNING: " + aMsg);
	}

	public static void error(String aMsg) {
		System.err.println(prefix() + "ERROR: " + aMsg);
	}

	public static void printStackTrace(Throwable aThrowable) {
		printStackTrace(aThrowable.getMessage(), aThrowable);
	}

	public static void printStackTrace(String aMsg, Throwable aThrowable) {
		System.err.println(prefix() + aMsg);
		aThrowable.printStackTrace();
	}

	private static String prefix() {
		return (logName.length() > 0) ? logName + ": " : "";
	}
}
