// Stand-in for the storage array's SYMbol API (08.30): answers from the simulated arrays, opens no socket.
package zaltevo.v0830api00.symbol;

/**
 * The result code of a SYMbol call.
 */
public class ReturnCode
{
	public static final int RETCODE_OK = 1;

	public static final int RETCODE_ERROR = 2;

	public static final int RETCODE_PASSWORD_INVALID = 11;

	public static final int RETCODE_CTLR_UNREACHABLE = 12;

	private int m_Value;


	public ReturnCode(int value)
	{
		m_Value = value;
	}


	public int getValue()
	{
		return m_Value;
	}
}
