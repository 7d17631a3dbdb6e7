package zaltevo.shared;

/**
 * A system log; levels are syslog severities (3 error, 6 informational).
 */
public interface SystemLogger
{
	/**
	 * Any int may be passed. ConsoleLogger prints out-of-range levels as plain numbers.
	 */
	public void log(String message, int level);
}
