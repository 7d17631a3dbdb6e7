package zaltevo.logger;

import zaltevo.shared.SystemLogger;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A system log on the standard output: one line per message, with the time and
 * the level (syslog severities, 3 error, 6 informational).
 */
public class ConsoleLogger implements SystemLogger
{
	private static final String[] LEVEL_NAMES = { "EMERG", "ALERT", "CRIT", "ERROR",
			"WARNING", "NOTICE", "INFO", "DEBUG" };

	public ConsoleLogger()
	{
	}

	/**
	 * Synchronized so that lines written by several threads are never interleaved.
	 */
	public synchronized void log(String message, int level)
	{
		// Levels outside 0 to 7 are printed as their number, so a bad level still produces a line.
		String levelName = level >= 0 && level < LEVEL_NAMES.length ? LEVEL_NAMES[level]
				: String.valueOf(level);

		System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
				+ " " + levelName + " " + message);
		System.out.flush();
	}
}
