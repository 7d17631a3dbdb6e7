package zaltevo.dmv.internal;

import zaltevo.shared.DeviceCoupler;

import java.util.EventObject;

/**
 * This class is fired when the DeviceCoupler of the SADeviceNode is out of management.
 * When a SADeviceNode lost its device coupler, it may have a chance to receive a new device 
 * coupler for the same Salsa DMV device.
 */
public class DeviceCouplerShutdownEvent extends EventObject 
{
	DeviceCoupler m_TheOldCoupler = null;
	
	/**
	 * If the parameter is true, it means the SADeviceNode is out of management, 
	 * but it has a new management class. Otherwise, the SADeviceNode is unrecoverable 
	 * and the SADeviceNode is not manageable anymore. 
	 */
	private boolean m_HasNewManagementClass;
    
	/**
	 * Only an SADeviceNode can be the source, so the cast in toString always holds. EventObject
	 * rejects a null source.
	 */
	DeviceCouplerShutdownEvent(SADeviceNode source, DeviceCoupler deviceCoupler)
	{
		super(source);
		m_TheOldCoupler = deviceCoupler;
	}

	/**
	 * 
	 * @return DeviceCoupler the old device coupler for the SADeviceNode
	 */
	public DeviceCoupler getDeviceCoupler()
	{
		return m_TheOldCoupler;
	}
	
	/**
	 * If a new device coupler is available to this salsa device node or not 
	 */
	public boolean isNewManagementClassAvailable()
	{
		return m_HasNewManagementClass;
	}

	/**
	 * Until this is called, isNewManagementClassAvailable reports false, meaning the node is
	 * treated as unrecoverable.
	 */
	public void setManagementClassAvailable(boolean hasNewManagementClass)
	{
		m_HasNewManagementClass = hasNewManagementClass;
	}
	
	public String toString() 
	{
    	StringBuffer theStrings = new StringBuffer(this.getClass().getName());
    
    	theStrings.append(" \n" + "The event is for the SADeviceNode:\n" + (SADeviceNode)this.getSource());
    	theStrings.append("The old device coupler is:" + m_TheOldCoupler);
        
    	return theStrings.toString();
    }
}
