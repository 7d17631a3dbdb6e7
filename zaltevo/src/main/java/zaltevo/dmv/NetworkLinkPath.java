package zaltevo.dmv;

import zaltevo.shared.LinkPath;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * This class maintains the status of the network paths to a remote device
 *
 */
public class NetworkLinkPath implements LinkPath, Serializable
{

	/**
	 * IP address of local endpoint
	 */
	private InetAddress m_ipAddress = null;

	/**
	 * Current status of this path
	 */
	private int m_LinkStatus = LINK_STATUS_UNKNOWN;

	private int m_Version = 1;

	/**
	 * Fixed value, so serialized instances stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 8422185802490082724L;

	/**
	 * Sole constructor of a network link path. This class merely encapsulates
	 * information that can be obtained in other ways. It is used for instances
	 * where an entire path to devices are expected/available and status gathered
	 * from down-the-line instances.
	 * 
	 * @param inetAddress
	 *            IP address of NIC on local host
	 * @param linkStatus
	 *            one of LINK_STATUS_UNKNOWN, LINK_STATUS_OPTIMAL
	 *            LINK_STATUS_NEEDS_ATTN or LINK_STATUS_UNRESPONSIVE.
	 */
	public NetworkLinkPath(InetAddress inetAddress, int linkStatus)
	{
		// The address should be non-null, because equals and hashCode dereference it.
		super();
		m_ipAddress = inetAddress;
		m_LinkStatus = linkStatus;
	}

	/**
	 * Compare two LinkPaths to see if they are the same. This method should safely
	 * be able to handle null, or like objects.
	 * 
	 * @return true if equal
	 * @see Object#equals(Object)
	 */
	public boolean equals(Object obj)
	{
		// Only the address decides equality. Link status is ignored, so paths that differ only in
		// status are equal.
		boolean result = false;
		if (obj instanceof NetworkLinkPath)
		{
			NetworkLinkPath other = (NetworkLinkPath) obj;
			result = m_ipAddress.equals(other.getIPAddress());
		}
		return result;
	}

	/**
	 * Equal paths have the same address, and so the same hash code.
	 */
	public int hashCode()
	{
		return m_ipAddress.hashCode();
	}

	/**
	 * Accessor for the InetAddress of this endpoint
	 */
	public InetAddress getIPAddress()
	{
		return m_ipAddress;
	}

	/**
	 * Retrieve the current status for this path
	 */
	public int getLinkPathStatus()
	{
		return m_LinkStatus;
	}

	/**
	 * Set the current status for this path
	 */
	public void setLinkPathStatus(int status)
	{
		m_LinkStatus = status;
	}

	/**
	 ** Convert this Object to a String.
	 ** 
	 ** @return a String form of this Object.
	 **
	 **/
	public String toString()
	{
		StringBuffer sb = new StringBuffer("NetworkLinkPath -- My IP Address: ");

		// The output always ends with a newline.
		sb.append(m_ipAddress + "\n");

		return sb.toString();
	}

}
