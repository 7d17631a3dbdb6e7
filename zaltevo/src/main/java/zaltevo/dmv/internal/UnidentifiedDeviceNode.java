/*
 * Represents an address that was placed in the graph under a name without any identified device.
 * It always reports unknown status, cannot be managed, and does nothing on start, stop or
 * updateStates.
 */
package zaltevo.dmv.internal;

import zaltevo.dmv.SalsaResource;

import java.net.InetAddress;

/**
 * A device the user added by its address although nothing identified it.
 */
class UnidentifiedDeviceNode extends DomainNode
{
	private String m_NodeName;

	private InetAddress m_IpAddress;

	private int m_Version = 1;

	private static final long serialVersionUID = 6119410985404617652L;

	UnidentifiedDeviceNode(String name, InetAddress ipAddress)
	{
		m_NodeName = name;
		m_IpAddress = ipAddress;
	}

	/**
	 * Equality and hash use only the address, so two entries for one address with different names
	 * are the same node.
	 */
	public boolean equals(Object obj)
	{
		return (obj instanceof UnidentifiedDeviceNode) && m_IpAddress.equals(((UnidentifiedDeviceNode) obj).m_IpAddress);
	}

	public int hashCode()
	{
		return m_IpAddress.hashCode();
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
	 * Builds a new one-element array on each call.
	 */
	public Object[] getNodeInfo()
	{
		return new InetAddress[] { m_IpAddress };
	}

	public int getNodeType()
	{
		return NODE_TYPE_UNIDENTIFIEDDEVICE_NODE;
	}

	public String getOptimalIconName()
	{
		return SalsaResource.getString("ICON_STORAGE_ARRAY_NO_RESPONSE");
	}

	public int getStatus()
	{
		return NODE_STATUS_UNKNOWN;
	}

	/**
	 * Returns the address in text form, for example 10.0.0.5.
	 */
	public String getWorldWideName()
	{
		return m_IpAddress.getHostAddress();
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

	void updateStates(DomainNode otherNode)
	{
	}
}
