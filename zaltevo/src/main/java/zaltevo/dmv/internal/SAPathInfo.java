package zaltevo.dmv.internal;

import java.net.InetAddress;

/**
 * A controller of a discovered storage array that could not be reached.
 */
public class SAPathInfo
{
	private InetAddress m_IpAddress;

	private String m_HostName;

	private String m_SAName;

	/**
	 * The factory numbers an array's controllers 1, 2, ... in the order discovery lists them.
	 */
	private int m_Slot;

	byte[] m_WorldWideName;

	SAPathInfo(InetAddress ipAddress, String saName, int slot, byte[] worldWideName)
	{
		m_IpAddress = ipAddress;
		// The name is resolved here, which may wait on a reverse lookup; ipAddress must not be
		// null.
		m_HostName = ipAddress.getHostName();
		m_SAName = saName;
		m_Slot = slot;
		m_WorldWideName = worldWideName;
	}

	/**
	 * @return the address the controller was found through
	 */
	public InetAddress getIpAddress()
	{
		return m_IpAddress;
	}

	public String getHostName()
	{
		return m_HostName;
	}

	public String getSAName()
	{
		return m_SAName;
	}

	/**
	 * @return 1 for controller A, 2 for controller B
	 */
	public int getSlot()
	{
		return m_Slot;
	}
}
