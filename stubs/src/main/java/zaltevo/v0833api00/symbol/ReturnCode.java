// Stand-in for the storage array's SYMbol API (08.33): answers from the simulated arrays, opens no socket.
package zaltevo.v0833api00.symbol;

/**
 * The result code of a SYMbol call.
 */
public class ReturnCode
{
	public static final int RETCODE_OK = 1;

	private int m_Value;


	ReturnCode(int value)
	{
		m_Value = value;
	}


	public int getValue()
	{
		return m_Value;
	}
}
