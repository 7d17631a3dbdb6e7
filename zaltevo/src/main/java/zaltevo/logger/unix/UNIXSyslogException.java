package zaltevo.logger.unix;

/**
 * A UNIXSyslog failure (no syslog address, or no socket to send with).
 */
public class UNIXSyslogException extends Exception
{
	/**
	 * The message is already formatted from the logger strings.
	 */
	public UNIXSyslogException(String message)
	{
		super(message);
	}
}
