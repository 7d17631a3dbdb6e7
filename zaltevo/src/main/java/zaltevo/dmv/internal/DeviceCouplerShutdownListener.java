package zaltevo.dmv.internal;

import java.util.EventListener;

/**
 * Receives the device couplers a storage array node retires.
 */
public interface DeviceCouplerShutdownListener extends EventListener
{
	/**
	 * While any listener is registered, the provider leaves coupler.shutdown() to the listeners.
	 */
	public void deviceCouplerShutdown(DeviceCouplerShutdownEvent event);
}
