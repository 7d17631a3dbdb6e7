package zaltevo.dmv.internal;

import zaltevo.dmv.DMVLogEvent;
import zaltevo.dmv.DMVLogListener;
import zaltevo.dmv.NetworkLinkPath;
import zaltevo.shared.AlertInfo;
import zaltevo.shared.DeviceCoupler;
import zaltevo.shared.LinkPath;
import zaltevo.trace.Trace;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.EventListener;
import java.util.Vector;

/**
 * Owns the device graph: this host (the DMVHostNode), the servers of host agents
 * and the storage arrays, linked by edges. It keeps the graph in the DataStore,
 * discovers devices through its device factories (blocking calls that save their
 * result) and tells its listeners what changes.
 */
public class NodeProvider
{
	/**
	 * The whole node Vector is saved under this key. Changing the key loses graphs saved before.
	 */
	private static final String NODES_KEY = "zaltevo.dmv.internal.NodeProvider_Nodes";

	private DataStore m_DataStore;

	/** every node of the graph, this host first */
	private Vector m_Nodes = new Vector();

	private DMVHostNode m_HostNode = null;

	private Vector m_DeviceFactories = new Vector();

	private EMWServiceBroker m_ServiceBroker;

	/**
	 * SAPathInfo entries. setIncompletePaths replaces them one storage array at a time.
	 */
	private Vector m_IncompletePaths = new Vector();

	/** the edges the running discovery added */
	private Vector m_NewEdges = new Vector();

	/**
	 * Lets only one discovery run at a time, because all of them share m_NewEdges. Graph changes
	 * use this object's monitor instead.
	 */
	private Object m_DiscoveryLock = new Object();

	/**
	 * While false, nodes that merge adds are not started; fastStart starts them all.
	 */
	private boolean m_Started = false;

	private Vector m_DomainChangeListeners = new Vector();

	private Vector m_NodeStateChangeListeners = new Vector();

	private Vector m_NodeAlertListeners = new Vector();

	private Vector m_OperationProgressListeners = new Vector();

	private Vector m_DMVLogListeners = new Vector();

	private Vector m_DeviceCouplerShutdownListeners = new Vector();

	/**
	 * Loads the graph from the data store; the first time, the graph is this host alone.
	 */
	public NodeProvider(DataStore dataStore) throws NodeProviderException, DataStoreException
	{
		Object saved = dataStore.get(NODES_KEY);

		m_DataStore = dataStore;
		m_ServiceBroker = new EMWServiceBroker(this);

		// A saved value that is not a Vector means the file does not hold this graph.
		if (saved != null && !(saved instanceof Vector))
			throw new DataStoreException(DataStoreException.DEVICE_FILE_NOT_FOR_DMV);
		if (saved != null)
		{
			m_Nodes.addAll((Vector) saved);
			for (int i = 0; i < m_Nodes.size(); i++)
			{
				DomainNode node = (DomainNode) m_Nodes.elementAt(i);

				// The provider field is transient, so every loaded node must get it back.
				node.setNodeProvider(this);
				if (node instanceof DMVHostNode)
					m_HostNode = (DMVHostNode) node;
			}
		}

		try
		{
			// A fresh host node describes this host now. A saved one takes its state, so edges
			// that point to the saved instance stay valid.
			DMVHostNode thisHost = new DMVHostNode();

			if (m_HostNode == null)
			{
				m_HostNode = thisHost;
				thisHost.setNodeProvider(this);
				thisHost.setConnectivity(new Connectivity());
				// The host is always element 0 of a new graph.
				m_Nodes.insertElementAt(thisHost, 0);
			}
			else
				m_HostNode.updateStates(thisHost);
		}
		catch (UnknownHostException e)
		{
			// A saved host node is kept when the local host cannot be resolved. Only with neither
			// one does construction fail.
			if (m_HostNode == null)
				throw new NodeProviderException(NodeProviderException.NO_LOCAL_HOST);
		}
	}

	private static void addListener(Vector listeners, EventListener listener)
	{
		// Null and equal listeners (by equals) are ignored.
		if (listener != null && !listeners.contains(listener))
			listeners.addElement(listener);
	}

	public void addDeviceCouplerShutdownListener(DeviceCouplerShutdownListener listener)
	{
		addListener(m_DeviceCouplerShutdownListeners, listener);
	}

	/**
	 * Adds a device factory and starts it.
	 */
	public void addDeviceFactory(DeviceFactory factory)
	{
		// Started at once and not checked for duplicates.
		m_DeviceFactories.addElement(factory);
		factory.start();
	}

	public void addDMVLogListener(DMVLogListener listener)
	{
		addListener(m_DMVLogListeners, listener);
	}

	public void addDomainChangeListener(DomainChangeListener listener)
	{
		addListener(m_DomainChangeListeners, listener);
	}

	public void addNodeAlertListener(NodeAlertListener listener)
	{
		addListener(m_NodeAlertListeners, listener);
	}

	public void addNodeStateChangeListener(NodeStateChangeListener listener)
	{
		addListener(m_NodeStateChangeListeners, listener);
	}

	public void addOperationProgressListener(OperationProgressListener listener)
	{
		addListener(m_OperationProgressListeners, listener);
	}

	/**
	 * Makes the node of a device that no factory identifies, managed from this host.
	 */
	public DomainNode createUnidentifiedNode(String address) throws NodeProviderException, DataStoreException
	{
		InetAddress ip;

		try
		{
			ip = InetAddress.getByName(address);
		}
		catch (UnknownHostException e)
		{
			throw new NodeProviderException(NodeProviderException.UNKNOWN_HOST);
		}

		synchronized (m_DiscoveryLock)
		{
			LinkPath[] paths = { new NetworkLinkPath(ip, LinkPath.LINK_STATUS_UNKNOWN) };
			DomainNode[] nodes;

			// Cleared so that finishDiscovery reports only this edge.
			m_NewEdges.removeAllElements();
			nodes = merge(new Edge[] { new Edge(new UnidentifiedDeviceNode(address, ip), m_HostNode, paths) });
			finishDiscovery(ip);

			// merge returns the graph's instance, which may be an equal node already known rather
			// than the one made here.
			return nodes[0];
		}
	}

	/**
	 * Removes the node and its out edges from the graph, with the storage arrays
	 * that it alone managed.
	 */
	private void detach(DomainNode node, Vector removedEdges)
	{
		// The host is never removed. A node not in the graph is ignored, which also keeps the
		// recursion from visiting a node twice.
		if (node == m_HostNode || !m_Nodes.removeElement(node))
			return;

		node.stop();

		Edge[] edges = node.getConnectivity().getOutEdges();

		for (int i = 0; i < edges.length; i++)
		{
			removedEdges.addElement(edges[i]);
			edges[i].getToNode().getConnectivity().removeInEdge(edges[i]);
		}

		edges = node.getConnectivity().getInEdges();
		for (int i = 0; i < edges.length; i++)
		{
			DomainNode from = edges[i].getFromNode();

			// A node managed by this one alone goes too; one with other managers only loses the
			// edge.
			if (from.getConnectivity().getOutEdges().length == 1)
				detach(from, removedEdges);
			else
				from.getConnectivity().removeOutEdge(edges[i]);
		}
	}

	/**
	 * Asks each device factory what answers at the address, and adds it to the graph.
	 *
	 * @return the nodes found
	 * @throws NodeProviderException when nothing answers
	 */
	public DomainNode[] discoverDevices(InetAddress ip) throws NodeProviderException
	{
		synchronized (m_DiscoveryLock)
		{
			Vector found = askFactories(ip, null);

			// Fired before the finish event, with no edges. No event is fired if no factory found
			// anything.
			fireDomainChange(DomainChangeEvent.NODES_DISCOVERED_EVENT, null, null, ip);
			try
			{
				finishDiscovery(ip);
			}
			catch (DataStoreException e)
			{
				Trace.printStackTrace(7, e);
				// A save failure is traced and reported as DATA_STORE_ERROR, after the events were
				// already sent.
				throw new NodeProviderException(NodeProviderException.DATA_STORE_ERROR);
			}

			return toNodeArray(found);
		}
	}

	/**
	 * Asks each device factory what answers at the address, or what the node is now (when node is given).
	 *
	 * @return the nodes found, never empty
	 * @throws NodeProviderException when nothing answers
	 */
	private Vector askFactories(InetAddress ip, DomainNode node) throws NodeProviderException
	{
		Vector found = new Vector();
		// Reported only when no factory found anything: the last exception thrown, or
		// NO_DEVICE_FOUND when none threw.
		NodeProviderException failure = new NodeProviderException(NodeProviderException.NO_DEVICE_FOUND);
		DeviceFactory[] factories = getDeviceFactories();

		// Cleared so finishDiscovery reports only edges added in this round.
		m_NewEdges.removeAllElements();
		for (int i = 0; i < factories.length; i++)
		{
			try
			{
				// One factory's exception does not keep the others from being asked.
				addAll(found, (node == null) ? factories[i].discoverDevices(ip) : factories[i].refreshNode(node));
			}
			catch (NodeProviderException e)
			{
				failure = e;
			}
		}
		if (found.isEmpty())
			throw failure;

		return found;
	}

	private static void addAll(Vector vector, Object[] objects)
	{
		// A null array adds nothing. Duplicates by equals are skipped, so an edge between the same
		// nodes with other paths is dropped.
		for (int i = 0; objects != null && i < objects.length; i++)
			if (!vector.contains(objects[i]))
				vector.addElement(objects[i]);
	}

	private static DomainNode[] toNodeArray(Vector nodes)
	{
		DomainNode[] array = new DomainNode[nodes.size()];

		nodes.copyInto(array);

		return array;
	}

	private static Edge[] toEdgeArray(Vector edges)
	{
		Edge[] array = new Edge[edges.size()];

		edges.copyInto(array);

		return array;
	}

	/**
	 * Starts monitoring each node, without discovering anything.
	 */
	public void fastStart()
	{
		DomainNode[] nodes;

		synchronized (this)
		{
			// The flag and the snapshot change together under the monitor. A node merged later is
			// started by merge, so no node is started twice.
			m_Started = true;
			nodes = getNodes();
		}
		for (int i = 0; i < nodes.length; i++)
			nodes[i].start(false);
	}

	/**
	 * Reports the edges the discovery added (NODE_DISCOVERED_FINISHED_EVENT, or
	 * NO_NEW_NODE_DISCOVERED_EVENT when none) and saves the graph.
	 */
	private void finishDiscovery(InetAddress ip) throws DataStoreException
	{
		// An empty array, not null, when nothing was added. The graph is saved only after the
		// listeners ran.
		Edge[] edges = toEdgeArray(m_NewEdges);

		if (edges.length == 0)
			fireDomainChange(DomainChangeEvent.NO_NEW_NODE_DISCOVERED_EVENT, edges, null, ip);
		else
			fireDomainChange(DomainChangeEvent.NODE_DISCOVERED_FINISHED_EVENT, edges, null, ip);

		flush();
	}

	private static Object[] snapshot(Vector listeners)
	{
		// Listeners are copied under the Vector's own lock, so they may add or remove listeners
		// during dispatch. One removed meanwhile still gets this event.
		synchronized (listeners)
		{
			return listeners.toArray();
		}
	}

	/**
	 * Gives the retired coupler of a storage array to the shutdown listeners, or
	 * shuts it down when there is none.
	 */
	void fireDeviceCouplerShutdown(SADeviceNode node, DeviceCoupler coupler, boolean newClassAvailable)
	{
		Object[] listeners = snapshot(m_DeviceCouplerShutdownListeners);
		DeviceCouplerShutdownEvent event = new DeviceCouplerShutdownEvent(node, coupler);

		// Services are always disconnected first, whether or not there are listeners.
		m_ServiceBroker.disconnectCouplerServices(coupler);
		event.setManagementClassAvailable(newClassAvailable);
		// With listeners present the coupler is not shut down here, so one of them must do it.
		if (listeners.length == 0)
			coupler.shutdown();

		for (int i = 0; i < listeners.length; i++)
			((DeviceCouplerShutdownListener) listeners[i]).deviceCouplerShutdown(event);
	}

	void fireDMVLog(Object source, String description, int errorCode)
	{
		Object[] listeners = snapshot(m_DMVLogListeners);
		DMVLogEvent event = new DMVLogEvent(source, description, errorCode);

		Trace.println(7, "DMVLogEvent " + errorCode + ": " + description);
		for (int i = 0; i < listeners.length; i++)
			((DMVLogListener) listeners[i]).doDMVLog(event);
	}

	private void fireDomainChange(int eventType, Edge[] edges, Edge[] removedEdges, InetAddress ip)
	{
		Object[] listeners = snapshot(m_DomainChangeListeners);
		DomainChangeEvent event = new DomainChangeEvent(this, eventType, edges, removedEdges, ip, null);

		Trace.println(7, "DomainChangeEvent " + event);
		for (int i = 0; i < listeners.length; i++)
			((DomainChangeListener) listeners[i]).domainChanged(event);
	}

	void fireNodeAlert(SADeviceNode node, AlertInfo alertInfo)
	{
		Object[] listeners = snapshot(m_NodeAlertListeners);
		NodeAlertEvent event = new NodeAlertEvent(node, alertInfo);

		for (int i = 0; i < listeners.length; i++)
			((NodeAlertListener) listeners[i]).nodeAlerted(event);
	}

	void fireNodeStateChange(DomainNode node, int eventType)
	{
		Object[] listeners = snapshot(m_NodeStateChangeListeners);
		NodeStateChangeEvent event = new NodeStateChangeEvent(node, eventType);

		for (int i = 0; i < listeners.length; i++)
			((NodeStateChangeListener) listeners[i]).nodeStateChanged(event);
	}

	void fireOperationProgress(int eventType, int percent)
	{
		Object[] listeners = snapshot(m_OperationProgressListeners);
		OperationProgressEvent event = new OperationProgressEvent(this, eventType, percent);

		for (int i = 0; i < listeners.length; i++)
			((OperationProgressListener) listeners[i]).operationProgressed(event);
	}

	/**
	 * Saves the graph in the data store and writes the data store.
	 */
	public synchronized void flush() throws DataStoreException
	{
		// A copy is stored, so later changes to m_Nodes do not alter the stored Vector.
		m_DataStore.put(NODES_KEY, new Vector(m_Nodes));
		m_DataStore.flush();
	}

	private DeviceFactory[] getDeviceFactories()
	{
		DeviceFactory[] factories = new DeviceFactory[m_DeviceFactories.size()];

		m_DeviceFactories.copyInto(factories);

		return factories;
	}

	DMVHostNode getHostNode()
	{
		return m_HostNode;
	}

	/**
	 * @return the controllers of discovered storage arrays that could not be reached
	 */
	public synchronized SAPathInfo[] getIncompletePath()
	{
		SAPathInfo[] paths = new SAPathInfo[m_IncompletePaths.size()];

		m_IncompletePaths.copyInto(paths);

		return paths;
	}

	/**
	 * @return every node of the graph, this host included
	 */
	public synchronized DomainNode[] getNodes()
	{
		return toNodeArray(m_Nodes);
	}

	EMWServiceBroker getServiceBroker()
	{
		return m_ServiceBroker;
	}

	/**
	 * Adds what a factory found to the graph: nodes the graph has take the found
	 * nodes' states, the others join it. The edges added are noted for the
	 * running discovery.
	 *
	 * @param found edges from the found nodes to the nodes that manage them
	 * @return the graph's nodes the edges start from
	 */
	synchronized DomainNode[] merge(Edge[] found)
	{
		Vector fromNodes = new Vector();
		Vector newNodes = new Vector();

		for (int i = 0; i < found.length; i++)
		{
			// Found nodes are replaced by the graph's own instances, so the edge joins nodes of
			// the graph.
			DomainNode from = adopt(found[i].getFromNode(), newNodes);
			DomainNode to = adopt(found[i].getToNode(), newNodes);
			Edge edge = new Edge(from, to, found[i].getLinkPath());

			// Only an edge that is not yet an out edge of its node counts as new.
			if (!from.getConnectivity().isInOutEdges(edge))
				m_NewEdges.addElement(edge);
			from.getConnectivity().addOutEdge(edge);
			to.getConnectivity().addInEdge(edge);

			if (!fromNodes.contains(from))
				fromNodes.addElement(from);
		}

		// New nodes are started only while the provider is started.
		for (int i = 0; m_Started && i < newNodes.size(); i++)
			((DomainNode) newNodes.elementAt(i)).start(false);

		return toNodeArray(fromNodes);
	}

	private DomainNode adopt(DomainNode node, Vector newNodes)
	{
		int index;

		// Any host node maps to this provider's host, whatever its fields.
		if (node instanceof DMVHostNode)
			return m_HostNode;

		// Matched by equals. A known node takes the found node's state, and the found object is
		// dropped.
		index = m_Nodes.indexOf(node);
		if (index >= 0)
		{
			DomainNode known = (DomainNode) m_Nodes.elementAt(index);

			if (known != node)
				known.updateStates(node);

			return known;
		}

		node.setNodeProvider(this);
		node.setConnectivity(new Connectivity());
		m_Nodes.addElement(node);
		newNodes.addElement(node);

		return node;
	}

	/**
	 * Merges what a factory found at one address of an automatic discovery, and
	 * reports the edges this added (NODES_AUTO_DISCOVERED_EVENT).
	 *
	 * @return the edges added
	 */
	Edge[] nodesAutoDiscovered(InetAddress ip, Edge[] found)
	{
		Edge[] added;

		synchronized (this)
		{
			// m_NewEdges grows over a whole automatic discovery, and this call's edges are the
			// tail past before. With before 3 and 5 after the merge, added holds elements 3 and 4.
			int before = m_NewEdges.size();

			merge(found);
			added = new Edge[m_NewEdges.size() - before];
			for (int i = 0; i < added.length; i++)
				added[i] = (Edge) m_NewEdges.elementAt(before + i);
		}
		// Fired outside the monitor, and only when something was added.
		if (added.length > 0)
			fireDomainChange(DomainChangeEvent.NODES_AUTO_DISCOVERED_EVENT, added, null, ip);

		return added;
	}

	/**
	 * Asks the device factories what the node is now, and adds what is new to the graph.
	 */
	public DomainNode[] refreshNode(DomainNode node) throws NodeProviderException, DataStoreException
	{
		synchronized (m_DiscoveryLock)
		{
			Vector found = askFactories(null, node);

			finishDiscovery(null);

			return toNodeArray(found);
		}
	}

	public void removeDMVLogListener(DMVLogListener listener)
	{
		m_DMVLogListeners.removeElement(listener);
	}

	public void removeDomainChangeListener(DomainChangeListener listener)
	{
		m_DomainChangeListeners.removeElement(listener);
	}

	/**
	 * Removes the node and its edges (a server takes along the storage arrays it
	 * alone managed), reports them (NODE_REMOVED_EVENT) and saves the graph.
	 */
	public void removeNode(DomainNode node)
	{
		Vector removedEdges = new Vector();

		synchronized (this)
		{
			// Only the detach runs under the monitor. The event and the save come after, and the
			// event is sent even when nothing was removed.
			detach(node, removedEdges);
		}
		fireDomainChange(DomainChangeEvent.NODE_REMOVED_EVENT, null, toEdgeArray(removedEdges), null);

		try
		{
			flush();
		}
		catch (DataStoreException e)
		{
			// A save failure is reported as a DMV log event with code 7, not thrown.
			fireDMVLog(this, e.getDisplayString(), 7);
		}
	}

	public void removeNodeAlertListener(NodeAlertListener listener)
	{
		m_NodeAlertListeners.removeElement(listener);
	}

	public void removeNodeStateChangeListener(NodeStateChangeListener listener)
	{
		m_NodeStateChangeListeners.removeElement(listener);
	}

	public void removeOperationProgressListener(OperationProgressListener listener)
	{
		m_OperationProgressListeners.removeElement(listener);
	}

	/**
	 * Notes the controllers of a storage array that a discovery could not reach,
	 * in place of those noted before.
	 */
	synchronized void setIncompletePaths(byte[] worldWideName, Vector paths)
	{
		// Walks backwards so removeElementAt does not shift entries still to be checked. A null
		// name matches entries whose name is null.
		for (int i = m_IncompletePaths.size() - 1; i >= 0; i--)
			if (InternalUtilities.areByteArraysEqual(worldWideName, ((SAPathInfo) m_IncompletePaths.elementAt(i)).m_WorldWideName))
				m_IncompletePaths.removeElementAt(i);

		m_IncompletePaths.addAll(paths);
	}

	/**
	 * Searches every local network for devices, reporting progress, and adds what
	 * answers to the graph.
	 *
	 * @return the edges added
	 */
	public Edge[] startAutoDiscovery() throws DataStoreException
	{
		synchronized (m_DiscoveryLock)
		{
			Vector added = new Vector();
			DeviceFactory[] factories = getDeviceFactories();
			Edge[] edges;

			// Cleared once for the whole run, which nodesAutoDiscovered relies on.
			m_NewEdges.removeAllElements();
			fireOperationProgress(OperationProgressEvent.PROGRESS_EVENT, 0);
			for (int i = 0; i < factories.length; i++)
				addAll(added, factories[i].startAutoDiscovery());

			edges = toEdgeArray(added);
			fireDomainChange(DomainChangeEvent.AUTO_DISCOVERY_FINISHED_EVENT, edges, null, null);
			// If saving throws, the FINISHED progress event is not sent.
			flush();
			fireOperationProgress(OperationProgressEvent.FINISHED_EVENT, 100);

			return edges;
		}
	}

	/**
	 * Stops the device factories and the monitoring of every node.
	 */
	public void stop()
	{
		DomainNode[] nodes;
		DeviceFactory[] factories = getDeviceFactories();

		synchronized (this)
		{
			// Cleared first so merge stops starting new nodes. Factories are stopped before the
			// nodes.
			m_Started = false;
			nodes = getNodes();
		}
		for (int i = 0; i < factories.length; i++)
			factories[i].stop();
		for (int i = 0; i < nodes.length; i++)
			nodes[i].stop();
	}
}
