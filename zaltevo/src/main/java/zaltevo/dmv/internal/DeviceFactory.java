package zaltevo.dmv.internal;

import java.net.InetAddress;

/**
 * public interface for discovering SAServer and Salsa Device
 *
 */
public interface DeviceFactory
{
	/**
	 * Kick start this factory object.
	 */
	public void start();
	
    /**
     * Start auto discovery
     */
    public Edge[]  startAutoDiscovery();
       
    /**
     * Probe devices with the specific ip
     * @param  ip ip to probe on
     * @return DomainNode that was found
     */
    public DomainNode[] discoverDevices(InetAddress ip) throws NodeProviderException;
    
    /**
     * stop all searches and threads
     */
    public void stop();
    
    /**
     * Re-probes one node and may return several nodes. Like discoverDevices, failures surface as
     * NodeProviderException.
     */
    public DomainNode[] refreshNode(DomainNode refreshNode) throws NodeProviderException;
    
}
