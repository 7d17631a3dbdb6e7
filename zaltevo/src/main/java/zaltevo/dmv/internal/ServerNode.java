package zaltevo.dmv.internal;

import zaltevo.dmv.SalsaResource;

import java.net.InetAddress;

/**
 * A server whose host agent manages storage arrays in-band. Its out edge leads to
 * this host.
 */
public class ServerNode extends DomainNode
{
	private String m_NodeName;

	private InetAddress[] m_IpAddresses;

	private int m_Version = 1;

	private static final long serialVersionUID = -2786021307367306385L;

	/**
	 * @param ipAddress the address of its host agent
	 */
	ServerNode(InetAddress ipAddress)
	{
		m_IpAddresses = new InetAddress[] { ipAddress };
		// The name starts as the host name of the address. updateStates may replace it later.
		m_NodeName = ipAddress.getHostName();
	}

	/**
	 * @return true for the server of the same host agent address
	 */
	public boolean equals(Object obj)
	{
		// Identity rests on the first address alone. Two servers with the same agent address are
		// equal whatever their names, so hashCode must use the same element.
		return (obj instanceof ServerNode) && m_IpAddresses[0].equals(((ServerNode) obj).m_IpAddresses[0]);
	}

	public int hashCode()
	{
		return m_IpAddresses[0].hashCode();
	}

	public AlertSetting[] getAllAlertSettings()
	{
		return getAlertSettings();
	}

	public String getName()
	{
		return m_NodeName;
	}

	/**
	 * @return the addresses of the server (InetAddress[])
	 */
	public Object[] getNodeInfo()
	{
		// Returns the held array itself. Its first element is this node's identity.
		return m_IpAddresses;
	}

	public int getNodeType()
	{
		return NODE_TYPE_SERVER_NODE;
	}

	public String getOptimalIconName()
	{
		return SalsaResource.getString("ICON_DMV_CLIENT");
	}

	public int getStatus()
	{
		return NODE_STATUS_OPTIMAL;
	}

	public String getWorldWideName()
	{
		return m_IpAddresses[0].getHostAddress();
	}

	public void invokeManagementApp() throws NodeProviderException
	{
		throw new NodeProviderException(NodeProviderException.OPERATION_NOT_SUPPORTED);
	}

	public boolean isManageable()
	{
		return false;
	}

	public void start(boolean performLater)
	{
	}

	public void stop()
	{
	}

	public String toString()
	{
		return "ServerNode -- " + m_NodeName + " " + m_IpAddresses[0].getHostAddress();
	}

	/**
	 * Only the name is taken over, and only from another ServerNode. The addresses stay as they
	 * are.
	 */
	void updateStates(DomainNode otherNode)
	{
		if (otherNode instanceof ServerNode)
			m_NodeName = otherNode.getName();
	}
}
