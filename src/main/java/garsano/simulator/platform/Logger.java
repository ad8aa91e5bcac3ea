/*
 * Provides a priority enum and a logging API whose enabled check always returns false and whose
 * log method does nothing, so guarded callers never build log messages.
 */
package garsano.simulator.platform;

import java.io.PrintStream;
import java.text.SimpleDateFormat;

public class Logger {
	private static final boolean DISPLAY_ONLY_HIGH_PRIORITY = false;
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	
	private final Object _lock = new Object();
	private final PrintStream _out = System.out;

	public enum Priorities {
		HIGH, LOW
	}

	public boolean isLoggingEnabled() {
		return false;
	}

	public void log(Priorities priority, long lastTimepoint, String mes) {
	}
}
