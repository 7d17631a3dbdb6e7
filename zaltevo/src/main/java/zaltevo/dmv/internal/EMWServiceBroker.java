package zaltevo.dmv.internal;

import zaltevo.services.sa.ServiceBroker;
import zaltevo.services.sa.ServiceBrokerSupport;
import zaltevo.shared.DeviceCoupler;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class EMWServiceBroker 
    implements ServiceBroker
{
    private NodeProvider m_NodeProvider;
    /**
     * Maps each connected coupler to its own table of service name to service object. Keys are
     * only added after isCouplerSupported passes, so every key is a ServiceBrokerSupport.
     */
    private Hashtable m_ServiceDictionary;

    
    //
    //  Creator
    //
    
    
    public EMWServiceBroker(NodeProvider nodeProvider)
    {
        m_NodeProvider = nodeProvider;
        m_ServiceDictionary = new Hashtable();
    }


    
    //
    //  Public APIs
    //
    

    /**
     * Connect the coupler to the ServiceBroker for service management
     *
     * @param dc device coupler
     */
    public void connectCouplerServices(DeviceCoupler dc)
    {
        if (isCouplerSupported(dc))
        {
            // The table is stored before initializeServices runs, so defineService calls made
            // during initialization find it instead of reconnecting. Connecting a coupler again
            // replaces its table and drops the services already defined.
            m_ServiceDictionary.put(dc, new Hashtable());
            ((ServiceBrokerSupport)dc).initializeServices(this);
        }
    }
    
    
    /**
     * Defines a new service
     *
     * @param serviceName Service Name
     * @param dc device coupler
     * @param serviceObject service object
     */
    public void defineService(String serviceName, 
                              DeviceCoupler dc, 
                              Object serviceObject)
    {
        Hashtable services = (Hashtable)m_ServiceDictionary.get(dc);
        // An unknown coupler is connected on demand. If it is unsupported, no table exists and the
        // service is silently not stored.
        if (services == null)
        {
            connectCouplerServices(dc);
            services = (Hashtable)m_ServiceDictionary.get(dc);
        }
        
        if (services != null)
            services.put(serviceName, serviceObject);
    }
    
    
    /**
     * Lookup devices in domain with the specified serviceName
     *
     * @param serviceName Service Name
     */
    public DeviceCoupler[] devicesSupportingService(String serviceName)
    {
        Vector devices = new Vector();
        DeviceCoupler dc = null;
        Hashtable services = null;
        DeviceCoupler[] retDevices = null;
        
        
        //loop through the couplers and find the ones with the
        //serviceName attached to it
        for (Enumeration e = m_ServiceDictionary.keys();
             e.hasMoreElements(); )
        {
            dc = (DeviceCoupler)e.nextElement();
            services = (Hashtable)m_ServiceDictionary.get(dc);
            // Every stored value is a Hashtable, so services is never null here.
            if (services.containsKey(serviceName))
            {
                devices.add(dc);
            }
        }
        
        retDevices = new DeviceCoupler[devices.size()];
        devices.toArray(retDevices);
        
        return retDevices;
    }
    
    
    /**
     * Disconnect the coupler from the ServiceBroker for service management.
     * All services for the coupler will be removed
     *
     * @param dc device coupler
     */
    public void disconnectCouplerServices(DeviceCoupler dc)
    {
        // An unknown or already disconnected coupler is ignored.
        Hashtable services = (Hashtable)m_ServiceDictionary.get(dc);
        if (services != null)
        {
            services.clear();
            m_ServiceDictionary.remove(dc);
        }
    }
  
    
    /**
     * Returns Device Identifier
     * May be null is device doesn't support ServiceBroker
     *
     * @param dc device coupler
     */
    public byte[] getDeviceIdentifier(DeviceCoupler dc)
    {
        if (isCouplerSupported(dc)) 
            return ((ServiceBrokerSupport)dc).getDeviceID();
        
        return null;
    }
    
    
    /**
     * Returns Device Name.  May be null if Device is not supported 
     * by ServiceBroker
     *
     * @param dc device coupler
     */
    public String getDeviceName(DeviceCoupler dc)
    {
        if (isCouplerSupported(dc)) 
            return ((ServiceBrokerSupport)dc).getDeviceName();
        
        return null;
    }
    
    
    /**
     * Returns the DeviceCoupler with the WWN 
     * Only works for devices that is managed by the ServiceBroker.
     * 
     * @param wwn world wide name of the device
     * @return returns null if not found
     */
    public DeviceCoupler getDeviceWithWWN(byte[] wwn)
    {
        DeviceCoupler dc = null;
        
        //loop through the couplers and find the One with the
        //matching WWN
        for (Enumeration e = m_ServiceDictionary.keys(); 
             e.hasMoreElements(); )
        {
            dc = (DeviceCoupler)e.nextElement(); 
            // This cast cannot fail because only supported couplers become keys. Hashtable
            // enumeration order is unspecified, so if two couplers share an ID, either may be
            // returned.
            if (InternalUtilities.areByteArraysEqual(
                    wwn, ((ServiceBrokerSupport)dc).getDeviceID()))
                return dc;
        }
        
        return null;
    }
    

    /**
     * Returns a service object based on the serviceName
     *
     * @param serviceName Service Name
     * @param dc device coupler
     */
    public Object getServiceForDevice(String serviceName, DeviceCoupler dc)
    {
        // Hashtable throws NullPointerException for a null key, so dc must not be null.
        Hashtable services = (Hashtable)m_ServiceDictionary.get(dc);
        if (services != null) 
            return services.get(serviceName);
        
        return null;
    }
  
     
    /**
     * Checks to see if a device supports ServiceBroker services
     * by checking whether it implements the ServiceBrokerSupport interface
     */
    public boolean isCouplerSupported(DeviceCoupler dc)
    {
        // A null dc throws NullPointerException here. Every public method that checks support has
        // the same precondition.
        Class clazz = dc.getClass();
        if (ServiceBrokerSupport.class.isAssignableFrom(clazz)) 
            return true;
        
        return false;
    }
}
