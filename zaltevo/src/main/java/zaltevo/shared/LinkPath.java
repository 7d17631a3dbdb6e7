package zaltevo.shared;

import java.net.InetAddress;

/**
 * A management path from this host to a device.
 */
public interface LinkPath
{
	/**
	 * Link status codes run 0 to 3. They differ from the DomainNode status numbers used by
	 * DeviceCoupler.
	 */
	public static final int LINK_STATUS_OPTIMAL = 0;
	public static final int LINK_STATUS_NEEDS_ATTN = 1;
	public static final int LINK_STATUS_UNKNOWN = 2;
	public static final int LINK_STATUS_UNRESPONSIVE = 3;

	public InetAddress getIPAddress();

	public int getLinkPathStatus();

	public void setLinkPathStatus(int linkStatus);
}
