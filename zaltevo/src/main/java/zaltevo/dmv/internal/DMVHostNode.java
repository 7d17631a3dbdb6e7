package zaltevo.dmv.internal;

import zaltevo.dmv.SalsaResource;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * This is the node that represents the current viewing context or the host
 * as a node in the graph.
 */
public class DMVHostNode extends DomainNode
{
	private String  m_NodeName = null;
	private InetAddress m_IpAddresses[] = null;
	private String m_NameinIP = null;


	private int m_Version = 1;


	private static final long serialVersionUID = 1966096998301618743L;

	public DMVHostNode() throws UnknownHostException
	{
		// Resolves the local host name to all its addresses, and the first address gives the name
		// and the IP string. Throws UnknownHostException when the name cannot be resolved.
		m_IpAddresses = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());

		m_NodeName = m_IpAddresses[0].getHostName();
		m_NameinIP = m_IpAddresses[0].getHostAddress();
	}


	/**
	 * Returns true , if this node is the same as the other node.
	 */

	public boolean equals(Object otherNode)
	{
		boolean value = false;

		// Any DMVHostNode equals any other, whatever its addresses.
		if (otherNode instanceof DMVHostNode)
			value = true;

		return(value);
	}


	/**
	 *  This is a dummy method.
	 *
	 */
	public AlertSetting[] getAllAlertSettings()
	{
		return(null);
	}



	/**
	 * It just returns the Name for this host.
	 *
	 * @see zaltevo.dmv.internal.DomainNode#getName()
	 */

	public String getName()
	{
		return(m_NodeName);
	}


	/**
	 * It returns the IP Addresses of this host.
	 * This is an array of InetAddress objects.
	 */

	public Object[] getNodeInfo()
	{
		// Returns the internal array itself, so changing it changes this node.
		return(m_IpAddresses);
	}


	/**
	 * It just returns the node type of a DMV host node.
	 *
	 * @see zaltevo.dmv.internal.DomainNode#getNodeType()
	 */

	public int getNodeType()
	{
		return(NODE_TYPE_DMVHOST_NODE);
	}


	/**
	 *This just returns a name describing this icon type
	 *
	 *@see zaltevo.dmv.internal.DomainNode#getOptimalIconName()
	 *
	 */
	public String getOptimalIconName()
	{
		return(SalsaResource.getString("ICON_DMV_CLIENT"));
	}


	/**
	 * This is a dummy Method and always returns the same status.
	 * @return int -- status 3
	 */
	public int getStatus()
	{
		return(NODE_STATUS_OPTIMAL);
	}


	/**
	 *  It returns the IP address of this host as its global name.
	 */

	public String getWorldWideName()
	{
		// The textual address of the first resolved address.
		return(m_NameinIP);
	}



	/**
	 * This is a dummy method.
	 *
	 * @see zaltevo.dmv.internal.DomainNode#invokeManagementApp()
	 */
	public void invokeManagementApp() throws NodeProviderException
	{
		throw(new NodeProviderException(NodeProviderException.OPERATION_NOT_SUPPORTED));
	}


	/**
	 * Returns if this client node is manageable or not.
	 */
	public boolean isManageable()
	{
		return(false);
	}


	/**
	 *  It is a dummy method.This method is implemented by all provider implementor .
	 * If a
	 * provider need to be started here.
	 */
	public void start(boolean performLater)
	{
	}


	/**
	 *  It is a dummy method.This method is implemented by all provider implementor .
	 * If a provider needs a shutdown hook to release
	 * all it resources.
	 */
	public void stop()
	{
	}


	public String toString()
	{
		StringBuffer buffer;
		AlertSetting[] alertSettings;
		buffer = new StringBuffer("DHMHostNode -- Node name: ");

		int i = 0;

		buffer.append(getName());
		buffer.append("\n");
		buffer.append("Server Ip addresses: ");

		for (i = 0; i < m_IpAddresses.length; i++)
			buffer.append("\t" + m_IpAddresses[i].getHostAddress() + "\n");



		buffer.append("\n");

		if (m_Description == null)
		{
			buffer.append("My Description: Null\n");
		}

		else
		{
			buffer.append("My Description: " + m_Description + "\n");
		}

		buffer.append("My AlertSettings: ");
		alertSettings = getAlertSettings();
		if (alertSettings != null)
		{
			for (i = 0; i < alertSettings.length; i++)
			{
				buffer.append("\t " + i + alertSettings[i] + "\n");
			}
		}
		else
			buffer.append(" Null" + "\n");

		buffer.append("My Connectivity: ");

		if (m_Connectivity != null)
			buffer.append(m_Connectivity.toString());



		return(buffer.toString());
	}


	void updateStates(DomainNode node)
	{
		if (node instanceof DMVHostNode)
		{
			// Takes the other host node's addresses, and its array must hold at least one entry.
			m_IpAddresses = (InetAddress[]) node.getNodeInfo();


			m_NodeName = m_IpAddresses[0].getHostName();
			m_NameinIP = m_IpAddresses[0].getHostAddress();
		}
	}


}
