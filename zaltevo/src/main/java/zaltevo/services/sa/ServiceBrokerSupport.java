/*
 * Declares setup against a ServiceBroker, plus a device name and byte ID.
 */
package zaltevo.services.sa;

public interface ServiceBrokerSupport 
{

    public void initializeServices(ServiceBroker zalteVoServices);

    public String getDeviceName();

    public byte [] getDeviceID();
    
} // End ServiceBrokerSupport.
