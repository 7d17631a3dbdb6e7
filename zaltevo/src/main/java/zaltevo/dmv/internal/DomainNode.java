package zaltevo.dmv.internal;

import zaltevo.trace.Trace;

import java.io.Serializable;
import java.util.Vector;

/**
 * Saved in the data store as part of the graph's Vector. Changing serialVersionUID makes earlier
 * saved graphs unreadable.
 */
public abstract class DomainNode implements Serializable
{

	/** node type */
    final public static int NODE_TYPE_SERVER_NODE = 1;
    final public static int NODE_TYPE_SADEVICE_NODE = 2;
    final public static int NODE_TYPE_UNIDENTIFIEDDEVICE_NODE = 3;
    final public static int NODE_TYPE_DMVHOST_NODE  = 0;
    
    /** status */
    final public static int NODE_STATUS_OPTIMAL = 3;
    final public static int NODE_STATUS_NEEDATTENTION = 2;
    final public static int NODE_STATUS_UNRESPONSIVE = 4;
    final public static int NODE_STATUS_FIXING = 1;
    final public static int NODE_STATUS_INITIALIZING = 0;
    final public static int NODE_STATUS_UNKNOWN = 5;
    
    /**
     * Set for every node in the graph, and required by getToNodes and by removal.
     */
    protected Connectivity  m_Connectivity = null;
    
    /** array to keep track of AlertSettings */
    private AlertSetting[] m_AlertSettings = null;

    /** description */
    protected String m_Description = null;

    /** The base host name */
    protected String m_HostName = null;

    /**
     * Not saved. It is null after loading until NodeProvider's constructor calls setNodeProvider.
     */
    protected transient NodeProvider m_TheNodeProvider = null;
    
    /** version */
    private int m_Version = 1;
    
	private static final long serialVersionUID = -3280281403136660420L;
    
    DomainNode()
    {
    }
    
    DomainNode(NodeProvider NodeProvider)
    {
    	m_TheNodeProvider = NodeProvider;
    }
    
    DomainNode(NodeProvider NodeProvider, Connectivity connectivity)
    {
    	m_TheNodeProvider = NodeProvider;
    	m_Connectivity = connectivity;
    }
    
	/**
	 * @return the alert settings of this node
	 */
	public AlertSetting[] getAlertSettings()
	{
		return m_AlertSettings;
	}
	
	/** 
	 * Return all AlertSetting objects for all SASever that has been touched.
	 * @return all AlertSetting objects for all SASever that has been touched.
	 */
	public abstract AlertSetting[] getAllAlertSettings();
	
	/**
	 * @return the connectivity object of the domain node
	 */
	public Connectivity getConnectivity()
	{
		return m_Connectivity;
	}
	
	public String getDescription()
	{
		return m_Description;
	}
	
    public String getHostName()
    {
    	return m_HostName;
    }
	
	/**
	 * Gets a nice display name for device node
	 *
	 * @return String node display name
	 */
	public abstract String getName();
	
	/**
	 * Gets the info that is to be shown in the Device Table
	 *
	 * @return Object[] status of table
	 */
    public abstract Object[] getNodeInfo();
    
	/**
	 * @return int static variable that defines what type of node
	 */
	public abstract int getNodeType();
	
	/**
	 * Is called when trying to determine icon value for optimal state
	 *
	 * @return String name of icon that is to be used when Status is white
	 */
	public abstract String getOptimalIconName();
	
	
	/**
	 * Get status of device node
	 *
	 * @return int static NODE_STATUS_* int value
	 */
	public abstract int getStatus();
	
	
	/**
	 * get an array of all device nodes that spawn off from this 
	 * node.  DMV host is always root ie. does not have children
	 *
	 * @return DomainNode[] array of nodes, null if there are none
	 */
	DomainNode[] getToNodes()
	{
		DomainNode[] theNodes = null;
		Edge[] theEdges = null;

		Vector theVector = new Vector();
		DomainNode[] theTmpDNs = null;
		DomainNode theTmpDN = null;
        
		Trace.println(19, "Entering DomainNode.getToNodes() " + getName());

		// The host is the end of every chain, so it returns null without looking at its edges.
		if (getNodeType() != DomainNode.NODE_TYPE_DMVHOST_NODE)
		{
			// Every node reached must have a connectivity set.
			theEdges = m_Connectivity.getOutEdges();
	        
			if (theEdges != null && theEdges.length > 0)
			{
				for (int i=0; i < theEdges.length; i++)
				{
					theTmpDN = null;
					
					theTmpDN = theEdges[i].getToNode();
	                
					theVector.addElement(theTmpDN);
	                
	                // Recursion follows out edges up to the host. Example: array to server to host
	                // gives [server, host]. A node reached by two paths appears twice, and the
	                // graph must have no cycles.
	                theTmpDNs = theTmpDN.getToNodes();
	                
	                if (theTmpDNs != null)
	                {
	                	for (int j=0; j < theTmpDNs.length; j++)
	                	{
	                		theVector.addElement(theTmpDNs[j]);
	                	}
	                }
				}
			}
        }
        
        // Null, not an empty array, when nothing is reached.
        if (theVector.size() > 0) 
        {
            theNodes = new DomainNode[theVector.size()];
            theVector.copyInto(theNodes);
        }
        
		Trace.println(19, "Exiting DomainNode.getToNodes() " + getName());
			
		return theNodes;
	}

	/**
	 * Gets a unique name for device node if available
	 *
	 * @return String unique name
	 */
	public abstract String getWorldWideName();
	
	/**
	 * Call optimal management application for that node
	 * 
	 * @throws NodeProviderException
	 */
	public abstract void invokeManagementApp() throws NodeProviderException;
	
	/**
	 *  whether this domain node can be managed
	 *
	 * @return true if yes, otw, false
	 */
	public abstract boolean isManageable();
	
	/**
	 * set all the alertsettings for that node now.
	 *
	 * @param alertSettings alert settings
	 */
	public void setAlertSettings(AlertSetting[] alertSettings)
	{
		// Stored as given, not copied.
		m_AlertSettings = alertSettings;
	}
	
	
	/**
	 * Sets connectivity object of domainnode
	 *
	 * @param connectivity value that is to be set
	 */
	void setConnectivity(Connectivity connectivity)
	{
		m_Connectivity = connectivity;
	}
	
    public void setDescription(String description)
    {
    	m_Description = description;
    }
    
    public void setHostName(String hostname)
    {
    	m_HostName = hostname;
    }
	 
	/**	Sets the node provider of this node */ 
	void setNodeProvider(NodeProvider NodeProvider)
	{
		m_TheNodeProvider = NodeProvider;
	}
	
	/**
	 * which begins the probing of device data
	 * @param performLater true = will perform rediscovery later on 
	 */
	public abstract void start(boolean performLater);
	
    public abstract void stop();

	/**
	 * Update state of domain node
	 */
	abstract void updateStates(DomainNode otherNode);
    
}
