package zaltevo.dmv.internal;

import zaltevo.dmv.SalsaResource;
import zaltevo.trace.Trace;

/**
 * Carries one of the codes below. getDisplayString turns it into a user message and toString into
 * the code's name for traces.
 */
public class DataStoreException extends Exception
{
	/** Unknown or little used DataStore error. */
	public final static int UNKNOWN_ERROR = 0;
	/** No read permission. */
	public final static int NO_READ_PERMISSION = 1;
	/** Device Graph was restored from backup. */
	public final static int DEVICE_GRAPH_BACKUP_RESTORE = 2;
	/** Device Graph File error. */
	public final static int DEVICE_GRAPH_FILE_ERROR = 3;
	/** No write permission. */
	public final static int NO_WRITE_PERMISSION = 4;
	/** Null pointer passed. */
	public final static int NULL_POINTER = 5;
	/** Error occurred when restoring backup of data store file. */
	public final static int BACKUP_RESTORE_ERROR = 6;
	/** The persistent data in the device graph file is different with the 
	  * current installed domain view classes. */
	public final static int PERSISTENT_DATA_CLASS_MISMATCH = 7;
	/** The device file cannot be used by DMV. */
	public final static int DEVICE_FILE_NOT_FOR_DMV = 8;
	/** Error occurred during reading .edge file */
	public final static int DEVICE_FILE_READ_ERROR = 9;
	/** No write permission for the backup file */
	public final static int BACKUP_NO_WRITE_PERMISSION = 10;
	/** No write permission for the .edge file */
	public final static int DEVICE_FILE_NO_WRITE_PERMISSION = 11;
	/** Invalid call sequence. */
	public final static int INVALID_CALL_SEQUENCE = 12;
	/** Given file does not exists. */
	public final static int GIVEN_FILE_NOT_EXISTS = 13;
	/** No read permission for the backup file. */
	public final static int BACKUP_NO_READ_PERMISSION = 14;
	/** Invalid DataStore directory. */
	public final static int INVALID_DIRECTORY = 15;
	/** Timestamp of backup is newer than the original file. */
	public final static int TIMESTAMP_IS_NEWER = 16;

	/**
	 * Any int is accepted here. Values outside 0 to 16 fall to the default branches of both
	 * switches.
	 */
	private int m_ErrorCode = UNKNOWN_ERROR;

	public DataStoreException(int errorCode)
	{
		m_ErrorCode = errorCode;
	}
	
	public String getDisplayString()
	{
		String displayString = "";
		// Slot 0 holds the data store file name and slot 1 its backup's name, for the two
		// formatted messages below.
		Object[] arguments = new Object[2];

		switch (m_ErrorCode)
		{
			// The five permission codes share one message that names both files, so it fits
			// whichever of the two failed.
			case NO_READ_PERMISSION:
			case BACKUP_NO_READ_PERMISSION:
			case NO_WRITE_PERMISSION:
			case DEVICE_FILE_NO_WRITE_PERMISSION:
			case BACKUP_NO_WRITE_PERMISSION:
				// Names are read from DataStore when the message is built, not when the exception
				// was thrown.
				arguments[0] = DataStore.getFileName();
				arguments[1] = DataStore.getBackupFileName();
				displayString =
					java.text.MessageFormat.format(
					SalsaResource.getString("MESSAGE_GENERIC_DATASTORE_PERMISSION_ERROR"), arguments);
				break;
			case DEVICE_GRAPH_FILE_ERROR:
				displayString = SalsaResource.getString("MESSAGE_DATASTORE_GRAPH_ERROR");
				break;
			case DEVICE_GRAPH_BACKUP_RESTORE:
				displayString = SalsaResource.getString("MESSAGE_DATASTORE_BACKUP_USED");
				break;
			// These four codes count as a corrupted store and share one message with the same two
			// file names.
			case BACKUP_RESTORE_ERROR:
			case PERSISTENT_DATA_CLASS_MISMATCH:
			case DEVICE_FILE_NOT_FOR_DMV:
			case DEVICE_FILE_READ_ERROR:
				arguments[0] = DataStore.getFileName();
				arguments[1] = DataStore.getBackupFileName();
				displayString = java.text.MessageFormat.format(
					SalsaResource.getString("MESSAGE_DATASTORE_CORRUPTED"), arguments);
				break;
			case INVALID_DIRECTORY:
				displayString = SalsaResource.getString("MESSAGE_GENERIC_BAD_DATASTORE_DIR");
				break;
			// Codes with no message of their own (UNKNOWN_ERROR, NULL_POINTER,
			// INVALID_CALL_SEQUENCE, GIVEN_FILE_NOT_EXISTS, TIMESTAMP_IS_NEWER, or out of range)
			// are traced at level 22 and shown with their number.
			default: 
			{
				Object[] errorArgs = new Object[1];
				
				Trace.printf(22, "Unknown or little used data store exception. Error code %d.", new Integer(m_ErrorCode));
				
				errorArgs[0] = new Integer(m_ErrorCode);
				
				displayString = 
					java.text.MessageFormat.format(
						SalsaResource.getString("MESSAGE_GENERIC_UNKNOWN_DATASTORE_ERROR"), 
						errorArgs);
				break;
			}
		}
		
		return displayString;
	}
	
	public int getErrorCode()
	{
		return m_ErrorCode;
	}

	/**
	 * Example: code 4 gives a tab, the class name, "-- Error Code:  NO_WRITE_PERMISSION" and a
	 * newline.
	 */
	public String toString()
	{
		StringBuffer theStrings = new StringBuffer("\t" + getClass().getName());

		theStrings.append("-- Error Code:  ");
		
		switch (m_ErrorCode)
		{
			case UNKNOWN_ERROR : 
				theStrings.append("UNKNOWN_ERROR\n");
				break;
			case NO_READ_PERMISSION : 
				theStrings.append("NO_READ_PERMISSION\n");
				break;
			case DEVICE_GRAPH_BACKUP_RESTORE : 
				theStrings.append("DEVICE_GRAPH_BACKUP_RESTORE\n");
				break;
			case DEVICE_GRAPH_FILE_ERROR : 
				theStrings.append("DEVICE_GRAPH_FILE_ERROR\n");
				break;
			case NO_WRITE_PERMISSION:
				theStrings.append("NO_WRITE_PERMISSION\n");
				break;
			case NULL_POINTER:
				theStrings.append("NULL_POINTER\n");
				break;
			case INVALID_DIRECTORY:
				theStrings.append("INVALID_DIRECTORY\n");
				break;
			case BACKUP_RESTORE_ERROR:
				theStrings.append("BACKUP_RESTORE_ERROR\n");
				break;
			case PERSISTENT_DATA_CLASS_MISMATCH:
				theStrings.append("PERSISTENT_DATA_CLASS_MISMATCH\n");
				break;
			case DEVICE_FILE_NOT_FOR_DMV:
				theStrings.append("DEVICE_FILE_NOT_FOR_DMV\n");
				break;
			case DEVICE_FILE_READ_ERROR:
				theStrings.append("DEVICE_FILE_READ_ERROR\n");
				break;
			case BACKUP_NO_WRITE_PERMISSION:
				theStrings.append("BACKUP_NO_WRITE_PERMISSION\n");
				break;
			case DEVICE_FILE_NO_WRITE_PERMISSION:
				theStrings.append("DEVICE_FILE_NO_WRITE_PERMISSION\n");
				break;
			case INVALID_CALL_SEQUENCE:
				theStrings.append("INVALID_CALL_SEQUENCE\n");
				break;
			case GIVEN_FILE_NOT_EXISTS:
				theStrings.append("GIVEN_FILE_NOT_EXISTS\n");
				break;
			case TIMESTAMP_IS_NEWER:
				theStrings.append("TIMESTAMP_IS_NEWER\n");
				break;
			case BACKUP_NO_READ_PERMISSION:
				theStrings.append("BACKUP_NO_READ_PERMISSION\n");
				break;
			default : theStrings.append("INTERNAL ERROR -- UNKNOWN Error type\n");
		}

		return theStrings.toString();
	}
}
