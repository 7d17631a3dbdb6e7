package zaltevo.shared;

/**
 * A critical event of a storage array, as the management class reports it.
 */
public interface AlertInfo
{
	/**
	 * Codes and profiles come from the management class. Nothing shown interprets them.
	 */
	public int getErrorCode();

	/** @return seconds since the epoch */
	public long getTimeStamp();

	/** @return "<text> Component type: <type> Component location: <location>" */
	public String getASCIIDescription();

	public String getProfile();
}
