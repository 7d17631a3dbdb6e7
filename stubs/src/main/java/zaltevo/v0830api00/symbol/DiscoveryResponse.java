// Stand-in for the storage array's SYMbol API (08.30): answers from the simulated arrays, opens no socket.
package zaltevo.v0830api00.symbol;

/**
 * The answer of discoverControllers: the controllers found, and whether a host agent gave it.
 */
public class DiscoveryResponse
{
	private AccessibleController[] m_Controllers;

	private boolean m_ResponseFromAgent;


	DiscoveryResponse(AccessibleController[] controllers, boolean responseFromAgent)
	{
		m_Controllers = controllers;
		m_ResponseFromAgent = responseFromAgent;
	}


	public AccessibleController[] getControllers()
	{
		return m_Controllers;
	}


	public boolean getResponseFromAgent()
	{
		return m_ResponseFromAgent;
	}
}
