/*
 * Carries one change in the discovered domain: an event type code, the edges found, the edges
 * removed, the probed address and the object that started the work. The constructor is
 * package-private, so only code in this package builds these events, while listeners read them
 * through the getters. toString renders every field for tracing, and the type code is never
 * checked, so any value outside the listed constants prints as UNKNOWN TYPE.
 */
package zaltevo.dmv.internal;

import java.net.InetAddress;
import java.util.EventObject;

public class DomainChangeEvent extends EventObject
{

    /**Event types */
    public final static int UNKNOWN_EVENT = 0; 

    /**	Auto discovery has finished */	
    public final static int AUTO_DISCOVERY_FINISHED_EVENT = 1;

    /**	New node discovered events */
    public final static int NODES_AUTO_DISCOVERED_EVENT = 2;

    /**		New discovered Nodes, specied known edges */
    public final static int NODES_DISCOVERED_EVENT = 3;

    /*		Nothing discovered */
    public final static int NO_NEW_NODE_DISCOVERED_EVENT = 4;
    
    /**
     * Node removed
     */
    public final static int NODE_REMOVED_EVENT = 5;

    /**  Discovery finished on a specific node*/
    public final static int NODE_DISCOVERED_FINISHED_EVENT = 6;

    private InetAddress m_InetAddress = null;
    /**
     * Both edge arrays are kept and returned by reference, so a caller that changes a returned
     * array changes what every later reader of this event sees. Either array may be null.
     */
    private Edge[] m_TheEdges = null;
    private Edge[] m_TheRemovedEdges = null;
    private Object m_Initiator = null;
    /**
     * The default is always overwritten by the constructor; it only matters if the field is read
     * before construction completes.
     */
    private int m_EventType = UNKNOWN_EVENT;


    /**
     * Any of edges, removeedges and ipaddress may be null; toString prints a placeholder line for
     * each null one instead of failing.
     */
    DomainChangeEvent(Object source, 
                      int eventtype,
                      Edge[] edges,
                      Edge[] removeedges,
                      InetAddress ipaddress,
		              Object initiator)
    {
            super(source);

            m_EventType = eventtype;
            m_TheEdges = edges;
            m_TheRemovedEdges = removeedges;
            m_InetAddress = ipaddress;
            m_Initiator = initiator;
    }

    public Edge[] getDiscoveredEdges()
    {
    	return m_TheEdges;
    }

    public int getEventType()
    {
    	return m_EventType;
    }

    public InetAddress getIPAddress() 
    {
    	return m_InetAddress;
    }

	public Object getInitiator()
	{
		return m_Initiator;
	}

  	public Edge[] getRemovedEdges()
  	{
  		return m_TheRemovedEdges;
  	}

    /**
     * Reads the protected source field that EventObject set in the constructor, so it returns the
     * same object as the inherited getter.
     */
    public Object getSource()
    {
    	return super.source;
    }


    /**
     * Print Information for an event
     * @return String displays event info for this event
     */
    public String toString()
    {
        StringBuffer theStrings = new StringBuffer();

        switch (m_EventType)
        {
        	case AUTO_DISCOVERY_FINISHED_EVENT : 
            {
                theStrings.append("  AUTO_DISCOVERY_FINISHED_EVENT");
                break;
            }
            case NODES_AUTO_DISCOVERED_EVENT :
            {
                theStrings.append("  NODES_AUTO_DISCOVERED_EVENT");
                
                break;
            }
            case NODES_DISCOVERED_EVENT :
            {

                theStrings.append("  NODES_DISCOVERED_EVENT");
                
                break;
            }
            case NO_NEW_NODE_DISCOVERED_EVENT :
            {
                theStrings.append("  NO_NEW_NODE_DISCOVERED_EVENT");
                
                break;
            }
            case NODE_REMOVED_EVENT :
            {
                theStrings.append("  NODE_REMOVED_EVENT");
                
                break;
            }

            case NODE_DISCOVERED_FINISHED_EVENT :
            {
                theStrings.append("  NODE_DISCOVERED_FINISHED_EVENT");
                
                break;
            }
            default : 
            {
                theStrings.append("  UNKNOWN TYPE");
                
                break;
            }
        }

        // A present address starts on a new line, while the null case ends with a newline instead,
        // so the layout of the text differs between the two cases.
        if (m_InetAddress != null)
        {
            theStrings.append("\n");
            theStrings.append("The IP address: ");
            theStrings.append(m_InetAddress.getHostAddress());
        }
        else
        {
            theStrings.append("null InetAddress \n");
        }

        // Each edge goes on its own line with its index, so two edges give "New Edges: " followed
        // by "\n0: ..." and "\n1: ...". Every element must be non-null, because toString is called
        // on each one.
        if (m_TheEdges != null)
        {
            theStrings.append("New Edges: ");
            
        	for (int i=0; i < m_TheEdges.length; i++)
        	{
                theStrings.append("\n");
                
                theStrings.append(i + ": ");
                
                theStrings.append(m_TheEdges[i].toString());
        	}
        }
        else
        {
            theStrings.append("No new discovered edges \n");
        }
            
        // The removed-edges block starts with a newline only when the array is present, which
        // keeps it off the last new-edge line.
        if (m_TheRemovedEdges != null)
        {
            theStrings.append("\n");
                
            theStrings.append("removed Edges: ");
                
            for (int i=0; i < m_TheRemovedEdges.length; i++)
            {
                theStrings.append("\n");
                    
                theStrings.append(i + ": ");
                    
                theStrings.append(m_TheRemovedEdges[i].toString());
            }
        }
        else
        {
            theStrings.append("No removed Edges \n");
        }

        return theStrings.toString();
    }
}
