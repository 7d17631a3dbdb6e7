// Stand-in for the storage array's SYMbol API (08.30): answers from the simulated arrays, opens no socket.
package zaltevo.v0830api00.symbol;

/**
 * A storage array's user label, as UTF-16BE bytes.
 */
public class UserLabel
{
	private byte[] m_Value;


	public UserLabel(byte[] value)
	{
		m_Value = value;
	}


	public byte[] getValue()
	{
		return m_Value;
	}
}
