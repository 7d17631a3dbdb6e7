// Stand-in for the storage array's SYMbol API (08.33): answers from the simulated arrays, opens no socket.
package zaltevo.v0833api00.symbol;

import java.io.IOException;
import java.net.InetAddress;
import zaltevo.symbolsim.SimulatedArrays;
import zaltevo.symbolsim.SimulatedClient;

/**
 * A SYMbol client for one controller or host agent address.
 */
public class SYMbolAPIClientV1
{
	private SimulatedClient m_Client;


	/**
	 * @throws java.net.ConnectException when nothing answers at that address
	 */
	public SYMbolAPIClientV1(InetAddress host, int port, boolean keepOpen) throws IOException
	{
		m_Client = new SimulatedClient(host);
	}


	/**
	 * @return the controller at this address, or every controller a host agent here reaches
	 */
	public DiscoveryResponse discoverControllers() throws IOException
	{
		SimulatedArrays.Controller[] found = m_Client.discover();
		AccessibleController[] controllers = new AccessibleController[found.length];

		for(int i = 0; i < found.length; i++)
			controllers[i] = new AccessibleController(found[i]);

		return new DiscoveryResponse(controllers, m_Client.isFromAgent());
	}


	public ReturnCode bindToController(ControllerDescriptor descriptor) throws IOException
	{
		return new ReturnCode(m_Client.bind(descriptor.getControllerRef().getRefToken(), descriptor.getSaId().getWorldWideName()));
	}


	/**
	 * @return the bound array's information
	 */
	public SAInfo getSAInfo() throws IOException
	{
		return new SAInfo(m_Client.bound().array);
	}
}
