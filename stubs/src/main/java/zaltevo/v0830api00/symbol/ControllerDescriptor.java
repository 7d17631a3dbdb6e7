// Stand-in for the storage array's SYMbol API (08.30): answers from the simulated arrays, opens no socket.
package zaltevo.v0830api00.symbol;

/**
 * A controller of a storage array, as bindToController takes it.
 */
public class ControllerDescriptor
{
	private ControllerRef m_ControllerRef;

	private SAIdentifier m_SaId;


	public ControllerDescriptor()
	{
	}


	public ControllerRef getControllerRef()
	{
		return m_ControllerRef;
	}


	public void setControllerRef(ControllerRef controllerRef)
	{
		m_ControllerRef = controllerRef;
	}


	public SAIdentifier getSaId()
	{
		return m_SaId;
	}


	public void setSaId(SAIdentifier saId)
	{
		m_SaId = saId;
	}
}
