package zaltevo.dmv.internal;

import zaltevo.shared.SALinkPath;
import zaltevo.v0833api00.symbol.ControllerDescriptor;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * A management path to one controller of a storage array: the address of the
 * controller itself, or of a host agent that reaches it.
 */
public class SALinkPathImpl implements SALinkPath, Serializable
{
	private InetAddress m_IpAddress;

	private String m_HostName;

	private byte[] m_ControllerRef;

	private byte[] m_SAId;

	private int m_LinkStatus;

	private boolean m_FromAgent;

	private int m_Version = 1;

	private static final long serialVersionUID = 2871264410437802217L;

	/**
	 * @param linkStatus one of the LinkPath LINK_STATUS_* values
	 * @param fromAgent true when ipAddress is a host agent's
	 */
	public SALinkPathImpl(InetAddress ipAddress, String hostName, ControllerDescriptor controller, int linkStatus, boolean fromAgent)
	{
		m_IpAddress = ipAddress;
		m_HostName = hostName;
		m_ControllerRef = controller.getControllerRef().getRefToken();
		m_SAId = controller.getSaId().getWorldWideName();
		m_LinkStatus = linkStatus;
		m_FromAgent = fromAgent;
	}

	/**
	 * @return true for a path to the same controller through the same address
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof SALinkPathImpl))
			return false;

		SALinkPathImpl other = (SALinkPathImpl) obj;

		// Status, host name, array and agent flag don't count: one controller through one address
		// is one path. The address must not be null.
		return m_IpAddress.equals(other.m_IpAddress) && InternalUtilities.areByteArraysEqual(m_ControllerRef, other.m_ControllerRef);
	}

	public int hashCode()
	{
		// Only the address, consistent with equals; both controllers reached through one agent
		// address share a hash.
		return m_IpAddress.hashCode();
	}

	public byte[] getControllerRef()
	{
		return m_ControllerRef;
	}

	public String getHostName()
	{
		return m_HostName;
	}

	public InetAddress getIPAddress()
	{
		return m_IpAddress;
	}

	public int getLinkPathStatus()
	{
		return m_LinkStatus;
	}

	public byte[] getSAId()
	{
		return m_SAId;
	}

	public boolean isFromAgent()
	{
		return m_FromAgent;
	}

	/**
	 * The only field that changes after construction; it affects neither equals nor hashCode.
	 */
	public void setLinkPathStatus(int linkStatus)
	{
		m_LinkStatus = linkStatus;
	}

	public String toString()
	{
		return "SALinkPathImpl -- IP address: " + m_IpAddress + " controller: " + BytesToHexString.getHexString(m_ControllerRef) + (m_FromAgent ? " (host agent)" : "");
	}
}
