package zaltevo.shared;

/**
 * A management path to one controller of a storage array, directly or through a host agent.
 */
public interface SALinkPath extends LinkPath
{
	public String getHostName();

	public byte[] getControllerRef();

	public byte[] getSAId();

	/**
	 * True when the path runs through a host agent, not directly.
	 */
	public boolean isFromAgent();
}
