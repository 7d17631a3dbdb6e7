/*
 * Checked exception that tags a command-line failure with an integer category code, with an
 * optional message; callers branch on getType to pick how to report it.
 */
package zaltevo.cli;

class CLIException extends Exception
{
	/**
	 * Meant to hold one of the codes 0 to 14 below, but neither constructor checks the range, so
	 * any int is kept.
	 */
	private int m_Type;
	public static final int DUPLICATE_ARGUMENT				= 0;
	public static final int NON_UNIQUE_SA_NAME_IN_CONFIG_FILE			= 1;
	public static final int NO_SA_IN_CONFIG_FILE_FOUND 		= 2;
	public static final int SANAME_NOT_IN_CONFIG_FILES		= 3;
	public static final int UNABLE_TO_COMMUNICATE			= 4;
	public static final int WWNAME_NOT_IN_CONFIG_FILES		= 5;
	public static final int WWNAME_NOT_AT_ADDRESS			= 6;
	public static final int SANAME_NOT_AT_ADDRESS			= 7;
	public static final int ADDRESSES_SPECIFY_DIFFERENT_ARRAYS= 8;
	public static final int NO_HOST_AT_ADDRESS            		= 9;
	public static final int NO_SANAME_FOR_HOST_AGENT_CONNECT     = 10;
	public static final int UNKNOWN_IP                           = 11;
	public static final int PM_CONFIG_FILE_CORRUPTED             = 12;
	public static final int UNABLE_TO_COMMUNICATE_TO_PM    	     = 13;
	public static final int UNEXIST_ALERT_DESTINATION            = 14;

	/**
	 * With no message passed, getMessage returns null.
	 */
	CLIException(int type)
	{
		m_Type = type;
	}

	CLIException(int type, String message)
	{
		super(message);
		m_Type = type;
	}

	int getType()
	{
		return m_Type;
	}

};
