// Stand-in for the storage array's SYMbol API (08.33): answers from the simulated arrays, opens no socket.
package zaltevo.v0833api00.symbol;

/**
 * Identifies a storage array by its world-wide name.
 */
public class SAIdentifier
{
	private byte[] m_WorldWideName;


	public SAIdentifier()
	{
	}


	public byte[] getWorldWideName()
	{
		return m_WorldWideName;
	}


	public void setWorldWideName(byte[] worldWideName)
	{
		m_WorldWideName = worldWideName;
	}
}
