package zaltevo.dmv.pm;

/**
 * Message and return codes of the persistent monitor and of its protocol with
 * the main window and the command line (PMEMWMsg objects).
 */
public interface PMConstants
{
	/** Reply: the monitor reloaded its configuration. */
	public static final int UPDATE_MONITOR_SUCCESSFUL = 6;

	/** Reply: the monitor could not reload its configuration. */
	public static final int UPDATE_MONITOR_FAILED = 7;

	/** Request: reload the configuration (restart the monitor). */
	public static final int UPDATE_MONITOR = 8;

	/**
	 * Initialization error codes carried by EventMonitorException. getLogMsg and toString map each
	 * one to a message key.
	 */
	public static final int MONITOR_INIT_UNKNOWN_ERROR = 20;

	public static final int MONITOR_SERVER_SOCKET_ERROR = 21;

	public static final int MONITOR_FILE_READ_ERROR = 22;

	public static final int MONITOR_FILE_WRITE_ERROR = 23;

	public static final int MONITOR_FILE_PERMISSION_ERROR = 24;

	/**
	 * Return values of EventMonitor.restartMonitor. PMServer turns them into
	 * UPDATE_MONITOR_SUCCESSFUL or UPDATE_MONITOR_FAILED.
	 */
	public static final int RESTART_MONITOR_SUCCESSFUL = 25;

	public static final int RESTART_MONITOR_FAILED = 26;

	public static final int MONITOR_INVALID_DIRECTORY_ERROR = 27;
}
