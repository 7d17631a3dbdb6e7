package zaltevo.dmv.internal;

/**
 * An error of the node provider, of a device factory or of a node.
 */
public class NodeProviderException extends Exception
{
	/** Unknown error. */
	public final static int UNKNOWN_ERROR = 0;
	/** Nothing answered at the address. */
	public final static int NO_DEVICE_FOUND = 1;
	/** The storage array does not answer on any of its paths. */
	public final static int DEVICE_UNREACHABLE = 2;
	/** The address is unknown. */
	public final static int UNKNOWN_HOST = 3;
	/** The management class of the storage array is not installed. */
	public final static int MANAGEMENT_CLASS_NOT_FOUND = 5;
	/** The node does not support the operation. */
	public final static int OPERATION_NOT_SUPPORTED = 6;
	/** The management class cannot be used. */
	public final static int MANAGEMENT_CLASS_ERROR = 8;
	/** The name of this host cannot be found. */
	public final static int NO_LOCAL_HOST = 9;
	/** The configuration could not be saved. */
	public final static int DATA_STORE_ERROR = 10;

	private int m_ErrorCode = UNKNOWN_ERROR;

	/**
	 * Any int is kept as given; 4 and 7 have no constant here.
	 */
	public NodeProviderException(int errorCode)
	{
		m_ErrorCode = errorCode;
	}

	public int getErrorCode()
	{
		return m_ErrorCode;
	}

	/**
	 * Shows only the number, e.g. "zaltevo.dmv.internal.NodeProviderException-- Error Code: 2" for
	 * an unreachable array; no message text is set.
	 */
	public String toString()
	{
		return getClass().getName() + "-- Error Code: " + m_ErrorCode;
	}
}
