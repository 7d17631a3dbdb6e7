/*
 * Declares a registry that pairs a named service's provider with a device coupler, and maps
 * devices to names and byte identifiers.
 */
package zaltevo.services.sa;

import zaltevo.shared.DeviceCoupler;

public interface ServiceBroker 
{

    public void defineService(String serviceName, DeviceCoupler forDevice, Object serviceProvider);

    public DeviceCoupler[] devicesSupportingService(String serviceName);

    public Object getServiceForDevice(String serviceName, DeviceCoupler fromDevice);

    public String getDeviceName(DeviceCoupler device);

    public byte[] getDeviceIdentifier(DeviceCoupler device);
    
    /**
     * Finds a device from a byte identifier.
     */
    public DeviceCoupler getDeviceWithWWN(byte[] deviceID);
    
} // End ServiceBroker.
