package zaltevo.dmv.internal;

import java.net.InetAddress;

/**
 * A network interface of a directly managed storage array's controller.
 */
public class SANicAndLocationInfo
{
	private InetAddress m_NicIp;

	private String m_HostName;

	/**
	 * SADeviceNode.getNodeInfo makes these from the paths of edges to this host.
	 */
	SANicAndLocationInfo(InetAddress nicIp, String hostName)
	{
		m_NicIp = nicIp;
		m_HostName = hostName;
	}

	public InetAddress getNicIp()
	{
		return m_NicIp;
	}

	public String getHostName()
	{
		return m_HostName;
	}
}
