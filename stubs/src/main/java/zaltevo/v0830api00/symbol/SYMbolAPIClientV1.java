// Stand-in for the storage array's SYMbol API (08.30): answers from the simulated arrays, opens no socket.
package zaltevo.v0830api00.symbol;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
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
	 * Closes the connection to the controller (the stand-in holds none).
	 */
	public void close()
	{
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


	/**
	 * Sets the password that the calls changing the array give.
	 */
	public void setPassword(String password)
	{
		m_Client.setPassword(password);
	}


	public ReturnCode setSAUserLabel(UserLabel label) throws IOException
	{
		return new ReturnCode(m_Client.change("array", UnicodeTranslator.getString(label.getValue())));
	}


	public ReturnCode setFirmwareVersion(String version) throws IOException
	{
		return new ReturnCode(m_Client.change("firmware", version));
	}


	public CriticalEvent[] getCriticalEvents() throws IOException
	{
		List<SimulatedArrays.Event> events = m_Client.bound().array.events;
		CriticalEvent[] result = new CriticalEvent[events.size()];

		for(int i = 0; i < result.length; i++)
			result[i] = new CriticalEvent(events.get(i));

		return result;
	}


	/**
	 * @return the counters, as of now, of the volumes the bound controller owns
	 */
	public VolumeStatistics[] getVolumeStatistics() throws IOException
	{
		SimulatedArrays.Controller controller = m_Client.bound();
		List<VolumeStatistics> result = new ArrayList<VolumeStatistics>();

		for(SimulatedArrays.Volume volume : controller.array.volumes)
			if(volume.ownerSlot == controller.slot)
				result.add(new VolumeStatistics(volume, controller.bootTime));

		return result.toArray(new VolumeStatistics[0]);
	}
}
