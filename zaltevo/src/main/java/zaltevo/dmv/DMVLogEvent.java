package zaltevo.dmv;

import java.util.EventObject;

/**
 * An error to report to the user (main window) or to the system log
 * (persistent monitor): a description and an error code.
 */
public class DMVLogEvent extends EventObject
{
	private String m_Description;

	private int m_ErrorCode;

	/**
	 * EventObject rejects a null source with IllegalArgumentException. Description and code are
	 * stored unchecked.
	 */
	public DMVLogEvent(Object source, String description, int errorCode)
	{
		super(source);
		m_Description = description;
		m_ErrorCode = errorCode;
	}

	public String getDescription()
	{
		return m_Description;
	}

	public int getErrorCode()
	{
		return m_ErrorCode;
	}
}
