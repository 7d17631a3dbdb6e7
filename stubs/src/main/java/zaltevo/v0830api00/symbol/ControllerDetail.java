// Stand-in for the storage array's SYMbol API (08.30): answers from the simulated arrays, opens no socket.
package zaltevo.v0830api00.symbol;

import java.net.InetAddress;
import zaltevo.symbolsim.SimulatedArrays;

/**
 * One controller of a storage array: slot, reference, address, boot time and whether it answers.
 */
public class ControllerDetail
{
	private int m_Slot;

	private ControllerRef m_ControllerRef = new ControllerRef();

	private InetAddress m_IpAddress;

	private long m_BootTime;

	private boolean m_Online;


	ControllerDetail(SimulatedArrays.Controller controller)
	{
		m_Slot = controller.slot;
		m_ControllerRef.setRefToken(controller.ref);
		m_IpAddress = controller.address;
		m_BootTime = controller.bootTime;
		m_Online = controller.online;
	}


	public int getSlot()
	{
		return m_Slot;
	}


	public ControllerRef getControllerRef()
	{
		return m_ControllerRef;
	}


	public InetAddress getIpAddress()
	{
		return m_IpAddress;
	}


	/**
	 * @return the boot time in seconds since the epoch
	 */
	public long getBootTime()
	{
		return m_BootTime;
	}


	public boolean isOnline()
	{
		return m_Online;
	}
}
