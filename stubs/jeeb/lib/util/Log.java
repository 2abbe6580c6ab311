// Stand-in for jeeb.lib.util.Log: the platform log, here written to stderr.
package jeeb.lib.util;

public class Log {

	public static final int ERROR = 1;
	public static final int WARNING = 2;

	public static void println (int level, String source, String message) {
		println (level, source, message, null);
	}

	/**
	 * Writes "LEVEL source: message" to stderr, then the stack trace of t if any.
	 */
	public static void println (int level, String source, String message, Throwable t) {
		String label = level == ERROR ? "ERROR" : level == WARNING ? "WARNING" : "LOG " + level;
		System.err.println (label + " " + source + ": " + message);
		if (t != null)
			t.printStackTrace (System.err);
	}
}
