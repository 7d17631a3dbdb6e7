/*
 * A background thread that runs the node provider's auto-discovery and reports progress on a label
 * and a progress bar. run registers a domain-change listener and an operation-progress listener,
 * then calls startAutoDiscovery. Its finally block clears the bar, stops the label, unregisters
 * both listeners and tells MainScreen discovery has completed. A failure is traced and shown in a
 * warning box posted to the Swing event thread. The inner listener rewrites the label for each
 * discovered server or host-attached device, and with the final node count.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DomainChangeEvent;
import zaltevo.dmv.internal.DomainChangeListener;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.Edge;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.util.MessageBox;
import zaltevo.trace.Trace;

import java.text.MessageFormat;

import javax.swing.SwingUtilities;

public class AutoDiscoveryThread extends Thread
   { private MainScreen       m_Mscreen;
     private NodeProvider m_NodeProvider;
     private DMVProgressLabel   m_PLabel;
     private DMVProgressBar     m_PBar;

     public AutoDiscoveryThread(DMVProgressLabel plabel, DMVProgressBar pbar,
                                MainScreen mscreen, NodeProvider nodeProvider)
      { m_PLabel = plabel;
        m_PBar = pbar;
        m_Mscreen = mscreen;
        m_NodeProvider = nodeProvider;
        // Naming the thread after its class makes it identifiable in traces and thread listings.
        setName(getClass().getName());
      }
     
public void run()
 {    
   // Listener for domain changes (i.e. Node/Edge/Name)
   AutoDisDomainChangeListener domainChangeListener = new AutoDisDomainChangeListener();
   DomainChangeListener dcl = domainChangeListener;
   GUIOperationProgressListener autoDiscoveryOperationProgressListener = new GUIOperationProgressListener(m_PBar);
   // The bar starts at 10 so progress is visible before the provider reports anything.
   m_PLabel.setProgressing(true);
   m_PLabel.setMessage(SalsaResource.getString("GUI_DISCOVERY_PERFORMING_AUTO_DISCOVERY"));  
   m_PBar.setProgressValue(10);
   
   // Both listeners are registered before discovery starts, so events fired during
   // startAutoDiscovery are received.
   m_NodeProvider.addDomainChangeListener(dcl);   
   m_NodeProvider.addOperationProgressListener(autoDiscoveryOperationProgressListener);            
  
  try
   {
     m_NodeProvider.startAutoDiscovery();   
   }
  catch (Exception e)
   {
     Trace.println(38,"Auto-dis-thread: startAutoDiscovery produced exception: " + e.toString());
     Trace.printStackTrace(38, e);

     Runnable startAutoDiscoveryException = new Runnable()
      {
        MessageBox exceptionMessage;
        public void run()
         {
         exceptionMessage = new MessageBox(m_Mscreen,
                         SalsaResource.getString("GUI_MESSAGE_EXCEPTION_TITLE"),
                         SalsaResource.getString("GUI_MESSAGE_EXCEPTION_START_AUTO_DISCOVER"),
                         MessageBox.ICON_WARNING,
                         MessageBox.MB_OK,
                         MessageBox.DEF_BUTTON1,
                         false);
         exceptionMessage.setVisible(true);
         }
       };
      // The message box is a Swing component and this is a worker thread, so it is created and
      // shown later on the event thread.
      SwingUtilities.invokeLater(startAutoDiscoveryException);
      // This failure text remains after the finally block, which clears the bar and the
      // progressing flag but not the message.
      m_PLabel.setMessage(SalsaResource.getString("GUI_MESSAGE_EXCEPTION_START_AUTO_DISCOVER_LABEL"));
    }
 finally 
   {
    // Runs whether or not startAutoDiscovery threw, so the listeners are unregistered and
    // MainScreen is notified either way.
    m_PBar.clearBar();
    m_PLabel.setProgressing(false);
    m_NodeProvider.removeDomainChangeListener(dcl);
    m_NodeProvider.removeOperationProgressListener(autoDiscoveryOperationProgressListener);
    m_Mscreen.autoDiscoveryCompleted();
   }    
}  //run()  
  
    private class AutoDisDomainChangeListener implements DomainChangeListener
	 {  
        /**
         * Only the finished and nodes-discovered event types change the label; every other type is
         * ignored.
         */
        public void domainChanged(DomainChangeEvent evt)
     	 {  
   	     String nodeName = null;
		 Edge[] edges = null;
		 DomainNode node = null;                 	
		 int counter = 0;
		 int eventType = evt.getEventType();
       	 Object[] arguments = new Object[1];
			
	     switch (eventType)
		  { 
            case DomainChangeEvent.AUTO_DISCOVERY_FINISHED_EVENT:
                // Scan completed: report the number of discovered nodes
                Edge[] discoveredEdges = evt.getDiscoveredEdges();
                int numberOfNodeDiscovered = 0;
                // A null edge array counts as zero nodes; seven edges put 7 into the completion
                // message.
                if(discoveredEdges != null)
                    numberOfNodeDiscovered = discoveredEdges.length;
                   arguments[0] = new Integer(numberOfNodeDiscovered);
                   MessageFormat mainMsgFormat
                                  = new MessageFormat(SalsaResource.getString(
                                             "GUI_DISCOVERY_AUTO_DISCOVERY_COMPLETED"));

                   String messageWithNumber = mainMsgFormat.format(arguments);
                   m_PLabel.setMessage(messageWithNumber);
                   break;       
           case DomainChangeEvent.NODES_AUTO_DISCOVERED_EVENT:
                   // Nodes created: report each discovered server or device
                   Edge[] discoveredEdgesTemp = evt.getDiscoveredEdges();
                   int numberOfNodesTemp = discoveredEdgesTemp.length;
                   
                   // Traces how many edges this event carries.
                   Trace.println(38,"***(1)The counter is :" + numberOfNodesTemp);
                   DomainNode[] nodes = new DomainNode[numberOfNodesTemp]; 
				   for (int i = 0; i < numberOfNodesTemp; i++)
					{	nodes[i]        = discoveredEdgesTemp[i].getFromNode();
						int nodeType    = nodes[i].getNodeType();
						
					  // Servers are reported whatever the edge points to, but SA devices only when
					  // the edge's to-end is a DMV host node. Each match overwrites the label, so
					  // only the last one stays visible after the loop.
					  if (nodeType == DomainNode.NODE_TYPE_SERVER_NODE)
					   {	nodeName = nodes[i].getName();
						    arguments[0] = nodeName;
                            MessageFormat contMsgFormat 
								= new MessageFormat( SalsaResource.getString("GUI_DISCOVERY_DISCOVERED_SERVER"));
  		        		    
							String contMessageWithNumber = contMsgFormat.format(arguments);             				
            				m_PLabel.setMessage(contMessageWithNumber );
                    }
					  else if ( (nodeType == DomainNode.NODE_TYPE_SADEVICE_NODE) && (discoveredEdgesTemp[i].getToNode().getNodeType() == DomainNode.NODE_TYPE_DMVHOST_NODE))
					    {    nodeName = nodes[i].getName();
							 arguments[0] = nodeName;
                             MessageFormat contMsgFormat 
								= new MessageFormat( SalsaResource.getString("GUI_DISCOVERY_DISCOVERED_DEVICE"));
  		        		     
							String contMessageWithNumber = contMsgFormat.format(arguments);             				
            				m_PLabel.setMessage(contMessageWithNumber );		                
						}		   
		   			 }
				  break;     	        
        
   	    } //end of switch
       
      }//domainChanged(DomainChangeEvent evt)
   
      }//AutoDisDomainChangeListener
    
 }//AutoDiscoveryThread
