/*
 * Reports why a script run stopped: a type from the three constants below and a message, along
 * with the line and column, password and stop-on-error setting that travel with it.
 */
package zaltevo.shared;

public class ScriptExceptionControl extends Exception
{
	public static final int SYNTAX_ERROR = 0;
	public static final int RESTART_REQUIRED = 1;
	public static final int EXECUTION_HALTED = 2;

	/**
	 * One of SYNTAX_ERROR, RESTART_REQUIRED or EXECUTION_HALTED, though the constructor does not
	 * check it.
	 */
	private int m_Type;
	private String m_Password;
	private int m_Line;
	private int m_Column;
	private boolean m_StopOnError;

	public ScriptExceptionControl(int type, String message, String password, int line, int column, boolean stopOnError)
	{
		super(message);
		m_Type = type;
		m_Password = password;
		m_Line = line;
		m_Column = column;
		m_StopOnError = stopOnError;
	}

	public int getType()
	{
		return m_Type;
	}

	public String getPassword()
	{
		return m_Password;
	}

	public int getLine()
	{
		return m_Line;
	}

	public int getColumn()
	{
		return m_Column;
	}

	public boolean isStopOnErrorSet()
	{
		return m_StopOnError;
	}
}
