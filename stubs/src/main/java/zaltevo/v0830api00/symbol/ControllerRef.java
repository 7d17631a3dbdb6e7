// Stand-in for the storage array's SYMbol API (08.30): answers from the simulated arrays, opens no socket.
package zaltevo.v0830api00.symbol;

/**
 * Identifies a controller by its reference token.
 */
public class ControllerRef
{
	private byte[] m_RefToken;


	public ControllerRef()
	{
	}


	public byte[] getRefToken()
	{
		return m_RefToken;
	}


	public void setRefToken(byte[] refToken)
	{
		m_RefToken = refToken;
	}
}
