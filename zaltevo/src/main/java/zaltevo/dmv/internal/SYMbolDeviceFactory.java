/*
 * Finds storage arrays by asking an address over the SYMbol API, and turns each answer into graph
 * edges for the NodeProvider. probe does the asking: it binds to each controller reported, groups
 * controllers by array world-wide name, and records the unreachable ones with the provider.
 * discoverDevices and refreshNode hand probe's edges to merge. startAutoDiscovery walks whole /24
 * networks, hands each answer to nodesAutoDiscovered and reports progress. stop sets a flag that
 * only the auto-discovery loop reads, and start clears it.
 */
package zaltevo.dmv.internal;

import zaltevo.dmv.NetworkLinkPath;
import zaltevo.dmv.SalsaResource;
import zaltevo.shared.LinkPath;
import zaltevo.trace.Trace;
import zaltevo.v0833api00.symbol.AccessibleController;
import zaltevo.v0833api00.symbol.ControllerDescriptor;
import zaltevo.v0833api00.symbol.DiscoveryResponse;
import zaltevo.v0833api00.symbol.ReturnCode;
import zaltevo.v0833api00.symbol.SAInfo;
import zaltevo.v0833api00.symbol.SYMbolAPIClientV1;
import zaltevo.v0833api00.symbol.UnicodeTranslator;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Finds storage arrays through the SYMbol API: at a controller's address, the
 * array of that controller; at a host agent's address, the server and every
 * array its agent reaches.
 */
public class SYMbolDeviceFactory implements DeviceFactory
{
	public static final int SYMBOL_PORT = 2463;

	private NodeProvider m_NodeProvider;

	/**
	 * volatile so that a stop called on another thread is seen by the running scan loop before its
	 * next address.
	 */
	private volatile boolean m_Stopped = false;

	public SYMbolDeviceFactory(NodeProvider nodeProvider)
	{
		m_NodeProvider = nodeProvider;
	}

	public DomainNode[] discoverDevices(InetAddress ip) throws NodeProviderException
	{
		Edge[] found;

		try
		{
			// Any IOException, such as no answer at the address, becomes NO_DEVICE_FOUND, and its
			// cause goes only to trace component 7.
			found = probe(ip);
		}
		catch (IOException e)
		{
			Trace.println(7, "SYMbolDeviceFactory: nothing at " + ip + ": " + e);
			throw new NodeProviderException(NodeProviderException.NO_DEVICE_FOUND);
		}
		// Empty means a controller answered but no array could be bound, because an agent answer
		// always yields at least its server edge.
		if (found.length == 0)
			throw new NodeProviderException(NodeProviderException.NO_DEVICE_FOUND);

		return m_NodeProvider.merge(found);
	}

	/**
	 * @return the /24 networks of this host's IPv4 addresses, loopback included
	 */
	private static Vector getLocalNetworks()
	{
		Vector networks = new Vector();

		try
		{
			// getNetworkInterfaces can return null when the host has no interfaces, hence the null
			// check.
			for (Enumeration e = NetworkInterface.getNetworkInterfaces(); e != null && e.hasMoreElements();)
			{
				NetworkInterface nic = (NetworkInterface) e.nextElement();

				for (Enumeration a = nic.getInetAddresses(); a.hasMoreElements();)
				{
					InetAddress address = (InetAddress) a.nextElement();

					if (!(address instanceof Inet4Address))
						continue;

					String network = BytesToHexString.getHexString(address.getAddress()).substring(0, 6);

					if (!networks.contains(network))
						networks.addElement(network);
				}
			}
		}
		catch (SocketException e)
		{
			// A failure ends the walk, and the networks found so far are still returned.
			Trace.printStackTrace(7, e);
		}

		return networks;
	}

	/**
	 * Asks what answers at the address.
	 *
	 * @return edges from what answered to what manages it (this host, or a new ServerNode)
	 * @throws IOException when nothing answers
	 */
	private Edge[] probe(InetAddress ip) throws IOException
	{
		SYMbolAPIClientV1 client = new SYMbolAPIClientV1(ip, SYMBOL_PORT, true);
		DiscoveryResponse response = client.discoverControllers();
		AccessibleController[] controllers = response.getControllers();
		boolean fromAgent = response.getResponseFromAgent();
		// The manager is this host by default. For an agent answer it becomes the agent's server,
		// and a server-to-host edge is added first so that the array edges point at the server.
		DomainNode manager = m_NodeProvider.getHostNode();
		Vector edges = new Vector();
		Vector arrays = new Vector();

		if (fromAgent)
		{
			manager = new ServerNode(ip);
			edges.addElement(new Edge(manager, m_NodeProvider.getHostNode(), new LinkPath[] { new NetworkLinkPath(ip, LinkPath.LINK_STATUS_OPTIMAL) }));
		}

		for (int i = 0; i < controllers.length; i++)
		{
			byte[] wwn = controllers[i].getSaId().getWorldWideName();
			SAInfo saInfo = null;
			Vector paths = new Vector();
			Vector unreachable = new Vector();
			int slot = 0;

			// An array is listed once per controller, so keeping its hex WWN in arrays makes every
			// later entry of an already handled array skip.
			if (arrays.contains(BytesToHexString.getHexString(wwn)))
				continue;
			arrays.addElement(BytesToHexString.getHexString(wwn));

			// The scan starts at i because any earlier entry with this WWN would already have been
			// handled. slot counts this array's controllers in response order: the first is 1, the
			// second 2.
			for (int j = i; j < controllers.length; j++)
			{
				if (!InternalUtilities.areByteArraysEqual(wwn, controllers[j].getSaId().getWorldWideName()))
					continue;

				ControllerDescriptor controller = new ControllerDescriptor();

				slot++;
				controller.setControllerRef(controllers[j].getThisController());
				controller.setSaId(controllers[j].getSaId());
				try
				{
					// A bind returning RETCODE_OK gives an optimal path, and SAInfo is read only
					// once, through the first controller bound.
					if (client.bindToController(controller).getValue() == ReturnCode.RETCODE_OK)
					{
						if (saInfo == null)
							saInfo = client.getSAInfo();
						paths.addElement(new SALinkPathImpl(ip, ip.getHostName(), controller, LinkPath.LINK_STATUS_OPTIMAL, fromAgent));
						continue;
					}
				}
				catch (IOException e)
				{
					// After an I/O failure the client is replaced by a fresh one for the next
					// controllers and later arrays, and this slot falls through to the unreachable
					// list.
					client = new SYMbolAPIClientV1(ip, SYMBOL_PORT, true);
				}
				unreachable.addElement(new Integer(slot));
			}

			// With no bound controller, or with an empty label, the name becomes the resource's
			// unnamed name.
			String name = (saInfo == null) ? "" : UnicodeTranslator.getString(saInfo.getStorageArrayLabel().getValue());
			Vector incomplete = new Vector();

			if (name.length() == 0)
				name = SalsaResource.getString("NODE_UNNAMED_NAME");
			for (int j = 0; j < unreachable.size(); j++)
				incomplete.addElement(new SAPathInfo(ip, name, ((Integer) unreachable.elementAt(j)).intValue(), wwn));
			// Called for every array, even with an empty list when all its controllers bound.
			m_NodeProvider.setIncompletePaths(wwn, incomplete);

			// An array with no bound controller gets no edge and is known only through its
			// incomplete paths. The node is flagged when any of its controllers was unreachable.
			if (saInfo != null)
			{
				LinkPath[] linkPaths = new LinkPath[paths.size()];

				paths.copyInto(linkPaths);
				edges.addElement(new Edge(new SADeviceNode(saInfo, !unreachable.isEmpty()), manager, linkPaths));
			}
		}

		Edge[] found = new Edge[edges.size()];

		edges.copyInto(found);

		return found;
	}

	/**
	 * Asks again at each address of the node.
	 */
	public DomainNode[] refreshNode(DomainNode node) throws NodeProviderException
	{
		// Addresses are collected without duplicates, so an address shared by both controller
		// paths is asked only once.
		Vector addresses = new Vector();
		Vector nodes = new Vector();

		if (node instanceof SADeviceNode)
		{
			Edge[] edges = node.getConnectivity().getOutEdges();

			for (int i = 0; i < edges.length; i++)
			{
				LinkPath[] paths = edges[i].getLinkPath();

				for (int j = 0; j < paths.length; j++)
					if (!addresses.contains(paths[j].getIPAddress()))
						addresses.addElement(paths[j].getIPAddress());
			}
		}
		else if (node instanceof ServerNode)
			Collections.addAll(addresses, node.getNodeInfo());

		// Each address is rediscovered on its own, and a failure at one is traced and skipped. Any
		// other node type leaves the list empty and ends in NO_DEVICE_FOUND.
		for (int i = 0; i < addresses.size(); i++)
		{
			try
			{
				Collections.addAll(nodes, discoverDevices((InetAddress) addresses.elementAt(i)));
			}
			catch (NodeProviderException e)
			{
				Trace.println(7, "SYMbolDeviceFactory: refresh found nothing at " + addresses.elementAt(i));
			}
		}
		// Thrown only when no address gave a node.
		if (nodes.isEmpty())
			throw new NodeProviderException(NodeProviderException.NO_DEVICE_FOUND);

		DomainNode[] found = new DomainNode[nodes.size()];

		nodes.copyInto(found);

		return found;
	}

	public void start()
	{
		// Clears an earlier stop so that a later scan can run.
		m_Stopped = false;
	}

	/**
	 * Asks every address of the /24 network of each local IPv4 address, loopback
	 * included, reporting the progress to the node provider.
	 *
	 * @return the edges added to the graph
	 */
	public Edge[] startAutoDiscovery()
	{
		Vector networks = getLocalNetworks();
		Vector added = new Vector();
		// i runs over 256 addresses per network: i / 256 picks the network and i % 256 the last
		// byte. With two networks, i = 300 asks host 44 of the second network. The .0 and .255
		// addresses are included.
		int total = networks.size() * 256;
		int percent = 0;

		// The flag is checked before each address, so stop ends the scan after the probe in
		// progress.
		for (int i = 0; i < total && !m_Stopped; i++)
		{
			byte[] address = BytesToHexString.getByteArray((String) networks.elementAt(i / 256));
			InetAddress ip;

			try
			{
				ip = InetAddress.getByAddress(new byte[] { address[0], address[1], address[2], (byte) (i % 256) });
				// nodesAutoDiscovered receives the address with its edges, and what it returns is
				// collected. An address that does not answer never reaches the provider.
				Collections.addAll(added, m_NodeProvider.nodesAutoDiscovered(ip, probe(ip)));
			}
			catch (IOException e)
			{
				// nothing answers at this address
			}

			// Progress fires only when the whole percent rises. With one network, total is 256,
			// and the first event is 1 at i = 2, since 3 * 100 / 256 = 1.
			if ((i + 1) * 100 / total > percent)
			{
				percent = (i + 1) * 100 / total;
				m_NodeProvider.fireOperationProgress(OperationProgressEvent.PROGRESS_EVENT, percent);
			}
		}

		Edge[] edges = new Edge[added.size()];

		added.copyInto(edges);

		return edges;
	}

	public void stop()
	{
		m_Stopped = true;
	}
}
