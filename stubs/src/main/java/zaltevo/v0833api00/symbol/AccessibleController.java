// Stand-in for the storage array's SYMbol API (08.33): answers from the simulated arrays, opens no socket.
package zaltevo.v0833api00.symbol;

import zaltevo.symbolsim.SimulatedArrays;

/**
 * A controller a discovery found, with its array's identifier.
 */
public class AccessibleController
{
	private ControllerRef m_ThisController = new ControllerRef();

	private SAIdentifier m_SaId = new SAIdentifier();


	AccessibleController(SimulatedArrays.Controller controller)
	{
		m_ThisController.setRefToken(controller.ref);
		m_SaId.setWorldWideName(controller.array.wwn);
	}


	public ControllerRef getThisController()
	{
		return m_ThisController;
	}


	public SAIdentifier getSaId()
	{
		return m_SaId;
	}
}
