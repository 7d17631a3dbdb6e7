/*
 * Carries a monitor initialization error code and, for file errors, the properties file involved.
 * getLogMsg and toString map the code to the same resource texts. For the read, write and
 * permission codes they insert the file as the single format argument. toString also puts the
 * MONITOR_INIT_ERROR text in front, and any unrecognized code falls back to the unknown-error
 * text.
 */
package zaltevo.dmv.pm;

import java.io.File;
import java.text.MessageFormat;

public class EventMonitorException extends Exception implements PMConstants {
	private int m_ErrorCode = MONITOR_INIT_UNKNOWN_ERROR;
	private File m_PropertiesFileName = null;

	/**
	 * Package-private, so only classes in this package create it. The given code replaces the
	 * field's MONITOR_INIT_UNKNOWN_ERROR default. A null file is formatted by MessageFormat as the
	 * text null.
	 */
	EventMonitorException(int errorCode, File propsFileName) {
	    super();
	    m_ErrorCode = errorCode;
		m_PropertiesFileName = propsFileName;
	}

	public int getErrorCode() {
		return m_ErrorCode;
	}	// getErrorCode()

	/**
	 * Get this exception as a log message.
	 * 
	 * @return String the log message
	 */
	public String getLogMsg() {
		String logMsg = new String();
	
		// One slot is enough. The file-related cases fill it with the properties file, and the
		// other cases leave it unused.
		Object[] messageArgs = new Object[1];
		switch(m_ErrorCode) {
			case MONITOR_INIT_UNKNOWN_ERROR:
				logMsg = PMResource.getString("MONITOR_INIT_UNKNOWN_ERROR");
				break;

			case MONITOR_SERVER_SOCKET_ERROR:
				logMsg = PMResource.getString("MONITOR_SERVER_SOCKET_ERROR");
				break;

			case MONITOR_FILE_READ_ERROR:
				messageArgs[0] = m_PropertiesFileName;
				logMsg = MessageFormat.format(PMResource.getString("MONITOR_FILE_READ_ERROR"), messageArgs);
				break;

			case MONITOR_FILE_WRITE_ERROR:
				messageArgs[0] = m_PropertiesFileName;
				logMsg = MessageFormat.format(PMResource.getString("MONITOR_FILE_WRITE_ERROR"), messageArgs);
				break;
				
			case MONITOR_FILE_PERMISSION_ERROR:
				messageArgs[0] = m_PropertiesFileName;
				logMsg = MessageFormat.format(PMResource.getString("MESSAGE_GENERIC_PERMISSION_ERROR"), messageArgs);
				break;
				
			case MONITOR_INVALID_DIRECTORY_ERROR:
				logMsg = PMResource.getString("MONITOR_INVALID_DIRECTORY_ERROR");
				break;
				
			default:
				logMsg = PMResource.getString("MONITOR_INIT_UNKNOWN_ERROR");
		}

		return logMsg;
	}

	/**
	 * Returns the monitor initialization error text followed by a description of the error code.
	 * 
	 * @return String a message describing the error code of the monitor initialization failure
	 */
	public String toString() {
		// Starts with the generic initialization text and appends the code-specific text with no
		// separator. For example, MONITOR_SERVER_SOCKET_ERROR yields the two resource strings
		// joined end to end.
		StringBuffer errorDesc = new StringBuffer(
				PMResource.getString("MONITOR_INIT_ERROR"));
		
		switch(m_ErrorCode) {
		case MONITOR_INIT_UNKNOWN_ERROR:
			errorDesc.append(PMResource.getString("MONITOR_INIT_UNKNOWN_ERROR"));
			break;

		case MONITOR_SERVER_SOCKET_ERROR:
			errorDesc.append(PMResource.getString("MONITOR_SERVER_SOCKET_ERROR"));
			break;

		case MONITOR_FILE_READ_ERROR:
			errorDesc.append(MessageFormat.format(PMResource.getString("MONITOR_FILE_READ_ERROR"),
					new Object[]{m_PropertiesFileName}));
			break;

		case MONITOR_FILE_WRITE_ERROR:
			errorDesc.append(MessageFormat.format(PMResource.getString("MONITOR_FILE_WRITE_ERROR"),
					new Object[]{m_PropertiesFileName}));
			break;
			
		case MONITOR_FILE_PERMISSION_ERROR:
			errorDesc.append(MessageFormat.format(PMResource.getString("MESSAGE_GENERIC_PERMISSION_ERROR"),
					new Object[]{m_PropertiesFileName}));
			break;
			
		case MONITOR_INVALID_DIRECTORY_ERROR:
			errorDesc.append(PMResource.getString("MONITOR_INVALID_DIRECTORY_ERROR"));
			break;
			
		default:
			errorDesc.append(PMResource.getString("MONITOR_INIT_UNKNOWN_ERROR"));
		}

		return errorDesc.toString();
	}   // toString()
} // EventMonitorException
