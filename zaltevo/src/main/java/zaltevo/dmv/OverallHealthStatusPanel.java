package zaltevo.dmv;

import zaltevo.dmv.internal.DomainChangeEvent;
import zaltevo.dmv.internal.DomainChangeListener;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.Edge;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeStateChangeEvent;
import zaltevo.dmv.internal.NodeStateChangeListener;
import zaltevo.trace.Trace;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

/**
 * This class encapsulates the display of array status using icons and listens
 * for global state changes to keep itself up-to-date.
 *
 */

public class OverallHealthStatusPanel extends JPanel
{

	/**
	 * This member maintains a listing of the devices that we need to track
	 */
	private Vector m_TrackedNodes = null;

	/**
	 * This member keeps track of the last node status received on a per-node basis
	 * using the node's index in the vector of tracked nodes to index this array.
	 */
	private Vector m_StoredNodeStatuses = null;

	/**
	 * This member keeps track of the number of devices in the system needing
	 * attention
	 */
	private int m_NumNeedsAttentionDevices = 0;

	/**
	 * This member keeps track of the number of devices in the system that are
	 * unresponsive
	 */
	private int m_NumUnresponsiveDevices = 0;

	/**
	 * This member tracks the initialization label visibility. If it is true, then
	 * the initialization label should be displayed.
	 */
	private boolean m_ShowInitLabel = true;

	/**
	 * All four icons stay in the panel. updateOverallHealthStatusDisplay decides which are
	 * visible.
	 */
	private JLabel m_OptimalLabel, m_NeedsAttentionLabel, m_UnresponsiveLabel, m_InitializationLabel;

	private Frame m_ParentFrame = null;

	private OverallHealthDomainChangeListener m_DomainChangeListener = null;

	private OverallHealthStateChangeListener m_NodeStateChangeListener = null;

	/**
	 * Creates a new overall health status panel.
	 *
	 * @param parentFrame
	 *            The parent frame if any
	 * @param provider
	 *            The object to take information from
	 */
	public OverallHealthStatusPanel(Frame parentFrame, NodeProvider provider)
	{

		super();

		m_ParentFrame = parentFrame;
		m_TrackedNodes = new Vector();
		m_StoredNodeStatuses = new Vector();
		m_NumNeedsAttentionDevices = 0;
		m_NumUnresponsiveDevices = 0;

		setBorder(new BevelBorder(BevelBorder.LOWERED));

		// Icons are centred with 4 pixel horizontal and 2 pixel vertical gaps.
		setLayout(new FlowLayout(FlowLayout.CENTER, 4, 2));
		setPreferredSize(new Dimension(48, 24));

		m_OptimalLabel = new JLabel(SalsaResource.getIcon(this.getClass(), "ICON_STORAGE_ARRAY_OPTIMAL"));
		m_NeedsAttentionLabel = new JLabel(SalsaResource.getIcon(this.getClass(), "ICON_STORAGE_ARRAY_NEEDS_ATTENTION"));
		m_UnresponsiveLabel = new JLabel(SalsaResource.getIcon(this.getClass(), "ICON_STORAGE_ARRAY_NO_RESPONSE"));
		m_InitializationLabel = new JLabel(SalsaResource.getIcon(this.getClass(), "ICON_INITIALIZATION"));

		m_OptimalLabel.setToolTipText(SalsaResource.getString("TOOL_TIP_OVERALL_HEALTH_STATUS_OPTIMAL"));
		m_NeedsAttentionLabel.setToolTipText(SalsaResource.getString("TOOL_TIP_OVERALL_HEALTH_STATUS_NEEDS_ATTENTION"));
		m_UnresponsiveLabel.setToolTipText(SalsaResource.getString("TOOL_TIP_OVERALL_HEALTH_STATUS_UNRESPONSIVE"));
		m_InitializationLabel.setToolTipText(SalsaResource.getString("TOOL_TIP_INITIALIZATION"));

		add(m_OptimalLabel);
		add(m_NeedsAttentionLabel);
		add(m_UnresponsiveLabel);
		add(m_InitializationLabel);

		// Without a provider nothing is tracked. Both counts stay zero, so only the optimal icon
		// shows once the init label is turned off.
		if (provider != null)
		{
			m_DomainChangeListener = new OverallHealthDomainChangeListener();
			provider.addDomainChangeListener(m_DomainChangeListener);
			m_NodeStateChangeListener = new OverallHealthStateChangeListener();
			provider.addNodeStateChangeListener(m_NodeStateChangeListener);
			initializeTrackedNodes(provider);
		} // end of if

		// The display update is queued on the event thread after the counts are built.
		SwingUtilities.invokeLater(new OverallHealthStatusUpdate());
	}

	/**
	 * This method adds a device to the local notion of what devices are being
	 * tracked, including its status.
	 *
	 * @param domNode
	 *            The device to add to the list
	 */
	public void addDevice(DomainNode domNode)
	{
		addDeviceNoDisplay(domNode);
		SwingUtilities.invokeLater(new OverallHealthStatusUpdate());
	}

	/**
	 * This method adds a node to the local list of tracked nodes. It does not
	 * update the overall health display. It should only be called from overall
	 * health related handlers.
	 */
	private void addDeviceNoDisplay(DomainNode deviceToAdd)
	{
		int i = 0;

		/* Lock version to ensure no conflict with overall health update thread */
		synchronized (m_TrackedNodes)
		{
			// A node already tracked is ignored, so each device is counted at most once.
			for (i = 0; i < m_TrackedNodes.size(); i++)
			{
				DomainNode currentNode = (DomainNode) m_TrackedNodes.elementAt(i);
				if (deviceToAdd.equals(currentNode))
				{
					/* Already the same device */
					return;
				}
			}

			Trace.printf(33, "Adding device %s\n", deviceToAdd.getName());
			m_TrackedNodes.addElement(deviceToAdd);
			int status = deviceToAdd.getStatus();
			// The status is appended at the same index as the node, keeping both vectors aligned.
			m_StoredNodeStatuses.addElement(new Integer(status));
			incrementNodeStatusCount(status);
		} // end synchronized access block
	}

	/**
	 * This method decrements the node counts in the local overall status manager.
	 */
	private void decrementNodeStatusCount(int status)
	{
		// Only needs-attention and unresponsive are counted. Any other status leaves both counts
		// unchanged.
		switch (status)
		{
		case DomainNode.NODE_STATUS_NEEDATTENTION: /* needs attention */
			m_NumNeedsAttentionDevices--;
			Trace.printf(33, "Decrement needs attn count to %d\n", new Integer(
					m_NumNeedsAttentionDevices));
			break;

		case DomainNode.NODE_STATUS_UNRESPONSIVE: /* unresponsive */
			m_NumUnresponsiveDevices--;
			Trace.printf(33, "Decrement unresponsive count to %d\n", new Integer(
					m_NumUnresponsiveDevices));
			break;

		default:
			break;
		} // end switch
	}

	/**
	 * This method increments the node counts in the local overall status manager.
	 */
	private void incrementNodeStatusCount(int status)
	{
		// Mirror of decrementNodeStatusCount. Only needs-attention and unresponsive statuses
		// change a count.
		switch (status)
		{
		case DomainNode.NODE_STATUS_NEEDATTENTION: /* needs attention */
			m_NumNeedsAttentionDevices++;
			Trace.printf(33, "Increment needs attn count to %d\n", new Integer(
					m_NumNeedsAttentionDevices));
			break;

		case DomainNode.NODE_STATUS_UNRESPONSIVE: /* unresponsive */
			m_NumUnresponsiveDevices++;
			Trace.printf(33, "Increment unresponsive count to %d\n", new Integer(
					m_NumUnresponsiveDevices));
			break;

		default:
			break;
		} // end switch
	}

	/**
	 * This method initializes the node tracker to the current list of nodes in the
	 * domain.
	 */
	private void initializeTrackedNodes(NodeProvider provider)
	{
		Trace.println(33, "Initializing tracked nodes");
		DomainNode[] nodeSet = provider.getNodes();

		for (int i = 0; i < nodeSet.length; i++)
		{
			// Null entries and non-device nodes are skipped.
			if ((nodeSet[i] != null) && (nodeSet[i].getNodeType() == DomainNode.NODE_TYPE_SADEVICE_NODE))
			{
				addDeviceNoDisplay(nodeSet[i]);
			} // end if
		} // end for
	}

	/**
	 * This method refreshes the domain on this overall health object. It assumes
	 * that there is only one device provider and no other threads attempting to
	 * update the overall health display.
	 */
	public void refreshOverallHealth(NodeProvider provider)
	{

		// All previous tracking is dropped and the counts reset, then everything is rebuilt from
		// the provider.
		m_TrackedNodes = new Vector();
		m_StoredNodeStatuses = new Vector();
		m_NumNeedsAttentionDevices = 0;
		m_NumUnresponsiveDevices = 0;
		// Old listeners are detached before new ones are added, so no event is handled twice.
		removeOverallHealthListeners(provider);

		m_DomainChangeListener = new OverallHealthDomainChangeListener();
		provider.addDomainChangeListener(m_DomainChangeListener);
		m_NodeStateChangeListener = new OverallHealthStateChangeListener();
		provider.addNodeStateChangeListener(m_NodeStateChangeListener);
		initializeTrackedNodes(provider);
		SwingUtilities.invokeLater(new OverallHealthStatusUpdate());
	}

	/**
	 * This method removes a device from the local notion of what devices are being
	 * tracked, including its status.
	 *
	 * @param domNode
	 *            The device to remove from the list
	 */
	public void removeDevice(DomainNode domNode)
	{
		removeDeviceNoDisplay(domNode);
		SwingUtilities.invokeLater(new OverallHealthStatusUpdate());
	}

	/**
	 * This method removes a node from the local list of tracked nodes. It does not
	 * update the overall health display. It should only be called from overall
	 * health related handlers.
	 */
	private void removeDeviceNoDisplay(DomainNode deviceToRemove)
	{
		int i = 0;

		/* Lock version to ensure no conflict with overall health update thread */
		synchronized (m_TrackedNodes)
		{
			while (i < m_TrackedNodes.size())
			{
				DomainNode currentNode = (DomainNode) m_TrackedNodes.elementAt(i);
				if (deviceToRemove.equals(currentNode))
				{

					Trace.printf(33, "Removing device %s\n", deviceToRemove.getName());
					m_TrackedNodes.removeElementAt(i);
					// Index i is still valid here. Only the node vector has shifted so far.
					int status = ((Integer) m_StoredNodeStatuses.elementAt(i)).intValue();
					m_StoredNodeStatuses.removeElementAt(i);
					decrementNodeStatusCount(status);
					// Stops at the first match, since nodes are unique. Removing an untracked node
					// changes nothing.
					break;
				} // end if
				i++;
			}
		} // end synchronized access block
	}

	public void removeOverallHealthListeners(NodeProvider provider)
	{
		// Each field is cleared after removal, so a repeated call does nothing. The provider must
		// be the one the listeners were added to.
		if (m_DomainChangeListener != null)
		{
			provider.removeDomainChangeListener(m_DomainChangeListener);
			m_DomainChangeListener = null;

		} // end if

		if (m_NodeStateChangeListener != null)
		{
			provider.removeNodeStateChangeListener(m_NodeStateChangeListener);
			m_NodeStateChangeListener = null;
		} // end if

	}

	/**
	 * This method may be set to turn on/off the initialization label.
	 */
	public void showInitializationLabel(boolean value)
	{
		// The new value applies at the next display update. This call does not queue one.
		m_ShowInitLabel = value;
	}

	/**
	 * This is the method that updates the array status.
	 */

	public void updateOverallHealthStatusDisplay()
	{
		Trace.printf(33, "Overall health update, #unresponsive = %d\n", new Integer(
				m_NumUnresponsiveDevices));
		Trace.printf(33, "...#need attn = %d\n", new Integer(m_NumNeedsAttentionDevices));

		// While the init label is on, every status icon is hidden regardless of the counts.
		if (m_ShowInitLabel)
		{
			m_InitializationLabel.setVisible(true);
			m_UnresponsiveLabel.setVisible(false);
			m_NeedsAttentionLabel.setVisible(false);
			m_OptimalLabel.setVisible(false);
			revalidate();
		}
		else
		{
			m_InitializationLabel.setVisible(false);

			// The unresponsive and needs-attention icons can both show. For example, with 1
			// unresponsive and 2 needing attention, both are visible and optimal is hidden.
			if (m_NumUnresponsiveDevices > 0)
			{
				m_UnresponsiveLabel.setVisible(true);
			}
			else
			{
				m_UnresponsiveLabel.setVisible(false);
			} // end if-else

			if (m_NumNeedsAttentionDevices > 0)
			{
				m_NeedsAttentionLabel.setVisible(true);
			}
			else
			{
				m_NeedsAttentionLabel.setVisible(false);
			} // end if-else

			// Optimal shows only when both counts are zero.
			if ((m_NumNeedsAttentionDevices == 0) && (m_NumUnresponsiveDevices == 0))
			{
				m_OptimalLabel.setVisible(true);
			}
			else
			{
				m_OptimalLabel.setVisible(false);

			} // end if-else

			revalidate();

		} // end if-else

	}

	/**
	 * This class encapulates the overall health state change handler that updates
	 * the overall health indicator on changes to nodes in our tracked node list.
	 */
	private class OverallHealthStateChangeListener implements NodeStateChangeListener
	{

		/**
		 ** This method is called when the NodeStateChange generator determines that an
		 ** state change has occurred.
		 */
		public void nodeStateChanged(NodeStateChangeEvent event)
		{

			DomainNode changedNode = (DomainNode) event.getSource();

			if (changedNode != null)
			{
				// Only status changes matter here. Other event types are ignored.
				switch (event.getEventType())
				{
				case NodeStateChangeEvent.STATUS_CHANGED_EVENT: /* node status change */
				{
					Trace.printf(33, "Received node state change for %s\n", changedNode.getName());

					/* We need to ensure that the notion of status only occurs once */
					synchronized (m_TrackedNodes)
					{
						// Events for untracked nodes change nothing.
						for (int i = 0; i < m_TrackedNodes.size(); i++)
						{
							DomainNode currentNode = (DomainNode) m_TrackedNodes.elementAt(i);

							/* See if this is the changed device */
							if (changedNode.equals(currentNode))
							{
								Trace.printf(33, "Node tracked at index %d\n", new Integer(i));

								// Swaps the old status for the new one in the counts. For example,
								// needs-attention to optimal lowers the needs-attention count by
								// one and leaves unresponsive unchanged.
								int oldStatus = ((Integer) m_StoredNodeStatuses.elementAt(i)).intValue();
								int newStatus = changedNode.getStatus();
								m_StoredNodeStatuses.setElementAt(new Integer(newStatus), i);
								decrementNodeStatusCount(oldStatus);
								incrementNodeStatusCount(newStatus);
								SwingUtilities.invokeLater(new OverallHealthStatusUpdate());
							} // end if

						} // end for

					} // end synchronized access block

					break;
				}

				default:
				{
					break;
				}
				} // end switch

			} // end if

		}

	}

	/**
	 * This class encapulates the overall health domain change event handler that
	 * updates the list of tracked nodes based on nodes being added or removed.
	 */
	private class OverallHealthDomainChangeListener implements DomainChangeListener
	{

		/**
		 ** This method is called when the DomainChange generator determines that a
		 ** change has occurred.
		 */
		public void domainChanged(DomainChangeEvent event)
		{

			DomainNode foundNode;

			switch (event.getEventType())
			{
			// Both discovery events are handled the same way.
			case DomainChangeEvent.AUTO_DISCOVERY_FINISHED_EVENT:
			case DomainChangeEvent.NODE_DISCOVERED_FINISHED_EVENT:
			{

				/* Get discovered neighbor nodes */
				Edge[] knownLinks = event.getDiscoveredEdges();

				if (knownLinks != null)
				{
					// A null or empty edge list adds nothing and queues no display update.
					if (knownLinks.length == 0)
						break;

					/* Go through each discovered edge looking for neighbors */
					for (int i = 0; i < knownLinks.length; i++)
					{
						Edge currentEdge = knownLinks[i];

						/* Get neighbor device -- is the from device closer to the host? */
						foundNode = currentEdge.getFromNode();

						/* Validate device's presence */
						if (foundNode != null)
						{
							Trace.printf(33, "Discovered new device %s\n", foundNode.getName());

							/* It is worth something if we care about it -- it's a device */
							if (foundNode.getNodeType() == DomainNode.NODE_TYPE_SADEVICE_NODE)
							{
								// Nodes already tracked are ignored here too.
								addDeviceNoDisplay(foundNode);
							} // end if

						} // end if
					} // end for

					// One display update covers the whole batch of edges.
					SwingUtilities.invokeLater(new OverallHealthStatusUpdate());
				} // end if
			}
			break;

			/* Handle the case where nodes have been deleted */
			case DomainChangeEvent.NODE_REMOVED_EVENT:
			{
				Edge[] removedEdges = event.getRemovedEdges();

				// Expects a non-null array. Only the from node of each removed edge is untracked.
				for (int i = 0; i < removedEdges.length; i++)
				{
					Edge currentEdge = removedEdges[i];

					/* See if this edge pointed to a device */
					foundNode = currentEdge.getFromNode();
					if (foundNode != null)
					{
						Trace.printf(33, "Removed node %s\n", foundNode.getName());

						if (foundNode.getNodeType() == DomainNode.NODE_TYPE_SADEVICE_NODE)
						{
							removeDeviceNoDisplay(foundNode);
						} // end if
					}
				} // end for

				// Queued even when no tracked device was removed.
				SwingUtilities.invokeLater(new OverallHealthStatusUpdate());
				break;
			}

			default:
			{
				break;
			}
			} // end switch

		}

	}

	/**
	 * Passed to invokeLater so the label changes run on the event thread.
	 */
	class OverallHealthStatusUpdate implements Runnable
	{

		public void run()
		{
			updateOverallHealthStatusDisplay();
		}
	}

}
