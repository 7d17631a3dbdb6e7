// Stand-in for the storage array's SYMbol API: one client connection, answered from the simulated arrays.
package zaltevo.symbolsim;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The session of a SYMbol client made for one address (a controller's or a host agent's). It opens no
 * socket: every call reads the simulated-arrays file again. The API classes of each level wrap it.
 */
public class SimulatedClient
{
	public static final int OK = 1;

	public static final int ERROR = 2;

	public static final int PASSWORD_INVALID = 11;

	public static final int CTLR_UNREACHABLE = 12;

	private final InetAddress m_Address;

	private boolean m_FromAgent;

	private String m_Password;

	private byte[] m_BoundRef;

	private byte[] m_BoundWwn;


	/**
	 * @throws ConnectException when no online controller or host agent has that address
	 */
	public SimulatedClient(InetAddress address) throws IOException
	{
		m_Address = address;
		reached(SimulatedArrays.load());
	}


	private List<SimulatedArrays.Controller> reached(SimulatedArrays model) throws IOException
	{
		List<SimulatedArrays.Controller> reached = model.reachableFrom(m_Address);

		if(reached == null)
			throw new ConnectException("Connection refused: " + m_Address.getHostAddress());

		m_FromAgent = model.agentAt(m_Address) != null;

		return reached;
	}


	/**
	 * @return the online controller at this client's address, or at a host agent's address every controller
	 *         of the arrays it reaches (those not answering too, as the agent knows them in-band)
	 */
	public SimulatedArrays.Controller[] discover() throws IOException
	{
		SimulatedArrays model = SimulatedArrays.load();
		List<SimulatedArrays.Controller> reached = reached(model);

		if(m_FromAgent)
		{
			reached = new ArrayList<SimulatedArrays.Controller>();
			for(byte[] wwn : model.agentAt(m_Address).reaches)
				if(model.array(wwn) != null)
					reached.addAll(model.array(wwn).controllers);
		}

		return reached.toArray(new SimulatedArrays.Controller[0]);
	}


	/**
	 * @return whether this client's address is a host agent's
	 */
	public boolean isFromAgent()
	{
		return m_FromAgent;
	}


	/**
	 * @return OK when that controller is online and reachable from this client, else CTLR_UNREACHABLE
	 *         (a known controller) or ERROR
	 */
	public int bind(byte[] refToken, byte[] worldWideName) throws IOException
	{
		SimulatedArrays model = SimulatedArrays.load();

		for(SimulatedArrays.Controller c : reached(model))
		{
			if(c.is(refToken, worldWideName))
			{
				m_BoundRef = c.ref;
				m_BoundWwn = c.array.wwn;
				return OK;
			}
		}

		SimulatedArrays.Array array = model.array(worldWideName);

		if(array != null)
			for(SimulatedArrays.Controller c : array.controllers)
				if(c.is(refToken, worldWideName))
					return CTLR_UNREACHABLE;

		return ERROR;
	}


	/**
	 * @return the bound controller as the file describes it now (its array in <code>array</code>)
	 * @throws ConnectException when it is offline, gone or no longer reachable from this client
	 */
	public SimulatedArrays.Controller bound() throws IOException
	{
		if(m_BoundRef == null)
			throw new IOException("not bound to a controller");

		for(SimulatedArrays.Controller c : reached(SimulatedArrays.load()))
			if(c.is(m_BoundRef, m_BoundWwn))
				return c;

		throw new ConnectException("controller not answering");
	}


	public void setPassword(String password)
	{
		m_Password = password;
	}


	/**
	 * Changes one line of the bound array: "array" (its label) or "firmware" (its firmware version).
	 *
	 * @return OK, or PASSWORD_INVALID when the array has a password and the session's differs
	 */
	public int change(String keyword, String value) throws IOException
	{
		SimulatedArrays.Array array = bound().array;

		if(array.password != null && !array.password.equals(m_Password))
			return PASSWORD_INVALID;

		SimulatedArrays.rewrite(array.wwn, keyword, value);

		return OK;
	}
}
