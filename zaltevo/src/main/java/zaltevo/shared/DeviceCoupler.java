package zaltevo.shared;

/**
 * The management class of a storage array, loaded by the class name the array reports.
 */
public interface DeviceCoupler
{
	/**
	 * Receives the array's management paths. A setup failure is thrown as
	 * DeviceCouplerCreationException.
	 */
	public void initialization(SALinkPath[] paths) throws DeviceCouplerCreationException;

	public void shutdown();

	public boolean isManagementAppRunning();

	public void invokeManagementApp();

	/**
	 * @return the array's health as a DomainNode status: 2 needs attention, 3 optimal, 4 unresponsive
	 */
	public int getDeviceStatus();

	/**
	 * @return the critical events raised since the last call (none on the first call)
	 */
	public AlertInfo[] getNewAlerts();
}
