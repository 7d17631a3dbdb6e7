package zaltevo.dmv.internal;

import zaltevo.dmv.SalsaResource;
import zaltevo.dmv.VersionStamp;
import zaltevo.shared.AlertInfo;
import zaltevo.shared.DeviceCoupler;
import zaltevo.shared.DeviceCouplerCreationException;
import zaltevo.shared.DeviceCouplerV2;
import zaltevo.shared.LinkPath;
import zaltevo.shared.SALinkPath;
import zaltevo.shared.ScriptEngineControl;
import zaltevo.trace.Trace;
import zaltevo.v0833api00.symbol.ControllerDescriptor;
import zaltevo.v0833api00.symbol.ControllerRef;
import zaltevo.v0833api00.symbol.ReturnCode;
import zaltevo.v0833api00.symbol.SAIdentifier;
import zaltevo.v0833api00.symbol.SAInfo;
import zaltevo.v0833api00.symbol.SYMbolAPIClientV1;
import zaltevo.v0833api00.symbol.UnicodeTranslator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Vector;

/**
 * A storage array. Its out edges lead to the nodes that manage it: this host
 * (directly managed) or the servers of host agents. It owns the array's device
 * coupler, an instance of the management class the array names, and, once
 * started, watches the array's status and critical events through it.
 */
public class SADeviceNode extends DomainNode
{
	private String m_Label;

	/**
	 * The node's identity: equals and hashCode use only these bytes, which are set once in the
	 * constructor.
	 */
	private byte[] m_WorldWideName;

	private String m_FWVersion;

	private String m_AppVersion;

	private String m_ManagementClassName;

	private int m_Version = 1;

	/**
	 * Transient, so a deserialized node starts with no coupler, status INITIALIZING and no
	 * monitor.
	 */
	private transient DeviceCoupler m_DeviceCoupler = null;

	private transient int m_Status = NODE_STATUS_INITIALIZING;

	private transient boolean m_IncompletePath = false;

	/**
	 * Logs the missing management class once per node, not on every poll.
	 */
	private transient boolean m_ClassNotFoundLogged = false;

	private transient Thread m_Monitor = null;

	private static final long serialVersionUID = 4417939526178440962L;

	/**
	 * @param incompletePath true when a controller of the array could not be reached
	 */
	SADeviceNode(SAInfo saInfo, boolean incompletePath)
	{
		// Set before setInfo and never changed afterwards, since equals and hashCode depend on it.
		m_WorldWideName = saInfo.getSaId().getWorldWideName();
		setInfo(saInfo);
		m_IncompletePath = incompletePath;
	}

	/**
	 * Retires the coupler, which the next use creates again with the new paths.
	 */
	void edgeChanged(boolean added)
	{
		// The coupler is detached under the lock and announced outside it, so listeners never run
		// while this node is locked.
		DeviceCoupler oldCoupler;

		synchronized (this)
		{
			oldCoupler = m_DeviceCoupler;
			m_DeviceCoupler = null;
		}
		if (oldCoupler != null)
			m_TheNodeProvider.fireDeviceCouplerShutdown(this, oldCoupler, true);
	}

	/**
	 * @return true for the same storage array
	 */
	public boolean equals(Object obj)
	{
		// Label, versions and edges don't count: two nodes for one array are equal even when their
		// information differs.
		return (obj instanceof SADeviceNode) && InternalUtilities.areByteArraysEqual(m_WorldWideName, ((SADeviceNode) obj).m_WorldWideName);
	}

	public int hashCode()
	{
		return Arrays.hashCode(m_WorldWideName);
	}

	/**
	 * @return its own alert settings, those of the servers that manage it and the global ones
	 */
	public AlertSetting[] getAllAlertSettings()
	{
		Vector settings = new Vector();

		addSettings(settings, getAlertSettings());
		// The managers vector holds the nodes already visited, so each manager adds its settings
		// once and a cycle in the graph ends.
		addManagerSettings(settings, new Vector(), this);

		AlertSetting[] all = new AlertSetting[settings.size()];

		settings.copyInto(all);

		return all;
	}

	/**
	 * Adds the settings of the nodes that manage the given node: its hosts, and the host node (global settings).
	 */
	private static void addManagerSettings(Vector settings, Vector managers, DomainNode node)
	{
		DomainNode[] toNodes = node.getToNodes();

		// A null array of to nodes counts as none.
		for (int i = 0; toNodes != null && i < toNodes.length; i++)
		{
			if (!managers.contains(toNodes[i]))
			{
				managers.addElement(toNodes[i]);
				addSettings(settings, toNodes[i].getAlertSettings());
				addManagerSettings(settings, managers, toNodes[i]);
			}
		}
	}

	private static void addSettings(Vector settings, AlertSetting[] more)
	{
		for (int i = 0; more != null && i < more.length; i++)
			settings.addElement(more[i]);
	}

	public String getAppVersion()
	{
		return m_AppVersion;
	}

	/**
	 * Creates the coupler when there is none: an instance of the management class
	 * the array names now, initialized with the array's paths.
	 */
	public synchronized DeviceCoupler getDeviceCoupler() throws NodeProviderException
	{
		DeviceCoupler coupler;
		SAInfo saInfo;

		// The method is synchronized, so concurrent callers share one coupler.
		if (m_DeviceCoupler != null)
			return m_DeviceCoupler;

		// Reads the array first, so the class loaded is the one it names now.
		saInfo = readSAInfo();
		if (saInfo == null)
			throw new NodeProviderException(NodeProviderException.DEVICE_UNREACHABLE);
		// Listeners are called here with this node locked.
		if (setInfo(saInfo))
			m_TheNodeProvider.fireNodeStateChange(this, NodeStateChangeEvent.STATE_CHANGED_EVENT);

		try
		{
			coupler = (DeviceCoupler) Class.forName(m_ManagementClassName).newInstance();
		}
		catch (ClassNotFoundException e)
		{
			if (!m_ClassNotFoundLogged)
			{
				Object[] args = { VersionStamp.getVersion(), getName(), m_FWVersion, m_AppVersion, m_ManagementClassName };

				m_ClassNotFoundLogged = true;
				m_TheNodeProvider.fireDMVLog(this, MessageFormat.format(InternalResource.getString("MANAGEMENT_CLASS_NOT_FOUND"), args), 0);
			}
			throw new NodeProviderException(NodeProviderException.MANAGEMENT_CLASS_NOT_FOUND);
		}
		catch (Exception e)
		{
			Trace.printStackTrace(7, e);
			throw new NodeProviderException(NodeProviderException.MANAGEMENT_CLASS_ERROR);
		}
		catch (LinkageError e)
		{
			// LinkageError is not an Exception; without this catch a class that fails to link
			// would escape as an Error.
			Trace.printStackTrace(7, e);
			throw new NodeProviderException(NodeProviderException.MANAGEMENT_CLASS_ERROR);
		}

		try
		{
			// A coupler that fails here is dropped, and the next call tries again.
			coupler.initialization(getLinkPaths());
		}
		catch (DeviceCouplerCreationException e)
		{
			Trace.printStackTrace(7, e);
			throw new NodeProviderException(NodeProviderException.DEVICE_UNREACHABLE);
		}

		// Stored only after initialization succeeds, so a half-made coupler is never returned.
		m_DeviceCoupler = coupler;
		Trace.println(7, "SADeviceNode: " + getName() + " managed by " + m_ManagementClassName);
		m_TheNodeProvider.getServiceBroker().connectCouplerServices(coupler);

		return coupler;
	}

	public String getFWVersion()
	{
		return m_FWVersion;
	}

	/**
	 * @return the paths of all its out edges
	 */
	private SALinkPath[] getLinkPaths()
	{
		// Every path of an out edge must be an SALinkPath, or copyInto throws ArrayStoreException;
		// the order is edge by edge, which readSAInfo follows.
		Vector paths = new Vector();
		Edge[] edges = m_Connectivity.getOutEdges();

		for (int i = 0; i < edges.length; i++)
		{
			LinkPath[] linkPaths = edges[i].getLinkPath();

			for (int j = 0; j < linkPaths.length; j++)
				paths.addElement(linkPaths[j]);
		}

		SALinkPath[] saPaths = new SALinkPath[paths.size()];

		paths.copyInto(saPaths);

		return saPaths;
	}

	public String getManagementClassName()
	{
		return m_ManagementClassName;
	}

	/**
	 * @return the user label, or the name of unnamed arrays
	 */
	public String getName()
	{
		// An empty label counts as none.
		if (m_Label == null || m_Label.length() == 0)
			return SalsaResource.getString("NODE_UNNAMED_NAME");

		return m_Label;
	}

	/**
	 * @return the controller interfaces through which this host manages it directly
	 */
	public Object[] getNodeInfo()
	{
		Vector nics = new Vector();
		Edge[] edges = m_Connectivity.getOutEdges();

		for (int i = 0; i < edges.length; i++)
		{
			if (!(edges[i].getToNode() instanceof DMVHostNode))
				continue;

			// Paths on edges to this host must be SALinkPath objects.
			LinkPath[] paths = edges[i].getLinkPath();

			for (int j = 0; j < paths.length; j++)
				nics.addElement(new SANicAndLocationInfo(paths[j].getIPAddress(), ((SALinkPath) paths[j]).getHostName()));
		}

		SANicAndLocationInfo[] info = new SANicAndLocationInfo[nics.size()];

		nics.copyInto(info);

		return info;
	}

	public int getNodeType()
	{
		return NODE_TYPE_SADEVICE_NODE;
	}

	public String getOptimalIconName()
	{
		return SalsaResource.getString("ICON_STORAGE_ARRAY_OPTIMAL");
	}

	/**
	 * @param in the script
	 * @param out where the engine writes
	 * @param renew true to retire the coupler first (after a firmware download)
	 */
	public ScriptEngineControl getScriptEngine(BufferedReader in, Writer out, boolean renew) throws NodeProviderException
	{
		DeviceCoupler coupler;

		if (renew)
		{
			DeviceCoupler oldCoupler;
			boolean available = false;

			// The old coupler is announced as shut down even when no new one can be made;
			// available is true only when one was.
			synchronized (this)
			{
				oldCoupler = m_DeviceCoupler;
				m_DeviceCoupler = null;
			}
			try
			{
				// A failure propagates after the finally block, with the old coupler already
				// detached.
				getDeviceCoupler();
				available = true;
			}
			finally
			{
				if (oldCoupler != null)
					m_TheNodeProvider.fireDeviceCouplerShutdown(this, oldCoupler, available);
			}
		}

		// Without renew this returns the cached coupler, if any.
		coupler = getDeviceCoupler();
		// Only DeviceCouplerV2 can create a script engine.
		if (!(coupler instanceof DeviceCouplerV2))
			throw new NodeProviderException(NodeProviderException.MANAGEMENT_CLASS_ERROR);

		return ((DeviceCouplerV2) coupler).createCLIScriptEngine(in, out);
	}

	/**
	 * @return the address of the first server that manages it, null when none does
	 */
	public InetAddress getServerHostIp()
	{
		InetAddress[] ips = getServerIPs();

		return (ips == null) ? null : ips[0];
	}

	/**
	 * @return the addresses of the servers that manage it, null when none does
	 */
	public InetAddress[] getServerIPs()
	{
		// Each server's getNodeInfo must hold InetAddress objects, or copyInto throws
		// ArrayStoreException; addresses are not de-duplicated.
		Vector ips = new Vector();
		Edge[] edges = m_Connectivity.getOutEdges();

		for (int i = 0; i < edges.length; i++)
			if (edges[i].getToNode() instanceof ServerNode)
				ips.addAll(Arrays.asList(edges[i].getToNode().getNodeInfo()));

		if (ips.isEmpty())
			return null;

		InetAddress[] array = new InetAddress[ips.size()];

		ips.copyInto(array);

		return array;
	}

	public int getStatus()
	{
		return m_Status;
	}

	/**
	 * @return the world-wide name in lower-case hex
	 */
	public String getWorldWideName()
	{
		return BytesToHexString.getHexString(m_WorldWideName);
	}

	/**
	 * @return true when the last discovery could not reach one of its controllers
	 */
	public boolean hasIncompletePath()
	{
		return m_IncompletePath;
	}

	/**
	 * Opens the management application of the array.
	 */
	public void invokeManagementApp() throws NodeProviderException
	{
		getDeviceCoupler().invokeManagementApp();
	}

	public boolean isManageable()
	{
		return true;
	}

	/**
	 * Reads the status and the new critical events of the array through its coupler.
	 *
	 * @return false when there is nothing to watch it with
	 */
	private boolean poll(Thread monitor)
	{
		try
		{
			DeviceCoupler coupler;

			// The check and the coupler fetch, which may create it over the network, run with this
			// node locked, so a stopped monitor makes no new coupler.
			synchronized (this)
			{
				if (m_Monitor != monitor)
					return false;
				coupler = getDeviceCoupler();
			}

			// Read each round so label and version changes reach listeners; when no path answers,
			// the old information stays.
			SAInfo saInfo = readSAInfo();

			if (saInfo != null && setInfo(saInfo))
				m_TheNodeProvider.fireNodeStateChange(this, NodeStateChangeEvent.STATE_CHANGED_EVENT);
			setStatus(coupler.getDeviceStatus());

			AlertInfo[] alerts = coupler.getNewAlerts();

			for (int i = 0; alerts != null && i < alerts.length; i++)
				m_TheNodeProvider.fireNodeAlert(this, alerts[i]);
		}
		catch (NodeProviderException e)
		{
			// An unreachable array stays watched as UNRESPONSIVE; any other error, such as a
			// missing management class, ends the monitor with status UNKNOWN.
			if (e.getErrorCode() != NodeProviderException.DEVICE_UNREACHABLE)
			{
				setStatus(NODE_STATUS_UNKNOWN);
				return false;
			}
			setStatus(NODE_STATUS_UNRESPONSIVE);
		}
		catch (RuntimeException e)
		{
			Trace.printStackTrace(7, e);
			// Once stop has run, runtime errors are traced but not logged.
			if (m_Monitor == monitor)
				m_TheNodeProvider.fireDMVLog(this, e.toString(), 15);
		}

		// True keeps polling, even after a runtime error.
		return true;
	}

	/**
	 * @return the array's information, from the first of its paths that answers; null when none does
	 */
	private SAInfo readSAInfo()
	{
		SALinkPath[] paths = getLinkPaths();

		for (int i = 0; i < paths.length; i++)
		{
			ControllerRef controllerRef = new ControllerRef();
			SAIdentifier saId = new SAIdentifier();
			ControllerDescriptor controller = new ControllerDescriptor();

			controllerRef.setRefToken(paths[i].getControllerRef());
			saId.setWorldWideName(paths[i].getSAId());
			controller.setControllerRef(controllerRef);
			controller.setSaId(saId);
			try
			{
				// A new client per path; a failed bind or an I/O error moves on to the next path.
				SYMbolAPIClientV1 client = new SYMbolAPIClientV1(paths[i].getIPAddress(), SYMbolDeviceFactory.SYMBOL_PORT, true);

				if (client.bindToController(controller).getValue() == ReturnCode.RETCODE_OK)
					return client.getSAInfo();
			}
			catch (IOException e)
			{
				Trace.println(7, "SADeviceNode: no answer at " + paths[i].getIPAddress());
			}
		}

		return null;
	}

	/**
	 * @return true when something changed
	 */
	private boolean setInfo(SAInfo saInfo)
	{
		String label = UnicodeTranslator.getString(saInfo.getStorageArrayLabel().getValue());

		return setInfo(label, toVersionString(saInfo.getFwVersion()), toVersionString(saInfo.getAppVersion()), saInfo.getManagementClassName());
	}

	/**
	 * Synchronized so the four fields change together.
	 */
	private synchronized boolean setInfo(String label, String fwVersion, String appVersion, String managementClassName)
	{
		// On first use the fields are null, so a change is reported; a null argument throws
		// NullPointerException.
		boolean changed = !label.equals(m_Label) || !fwVersion.equals(m_FWVersion) || !appVersion.equals(m_AppVersion) || !managementClassName.equals(m_ManagementClassName);

		m_Label = label;
		m_FWVersion = fwVersion;
		m_AppVersion = appVersion;
		m_ManagementClassName = managementClassName;

		return changed;
	}

	private void setStatus(int status)
	{
		// Only a different status fires an event.
		if (status != m_Status)
		{
			m_Status = status;
			m_TheNodeProvider.fireNodeStateChange(this, NodeStateChangeEvent.STATUS_CHANGED_EVENT);
		}
	}

	/**
	 * Starts watching the array: every zaltevo.poll.seconds seconds (10 by default)
	 * a thread asks the coupler for the array's status and new critical events.
	 *
	 * @param performLater true to wait one period before the first look
	 */
	public synchronized void start(final boolean performLater)
	{
		// A second start while watching does nothing.
		if (m_Monitor != null)
			return;

		m_Monitor = new Thread("Status monitor " + getWorldWideName())
		{
			public void run()
			{
				// Read when the thread starts; e.g. a value of 30 gives 30000 ms.
				long period = Integer.getInteger("zaltevo.poll.seconds", 10).intValue() * 1000L;
				boolean wait = performLater;

				do
				{
					try
					{
						// Without performLater the first poll runs at once.
						if (wait)
							Thread.sleep(period);
					}
					catch (InterruptedException e)
					{
						// stop interrupts the sleep to end the thread; poll also ends it once
						// m_Monitor no longer names this thread.
						return;
					}
					wait = true;
				}
				while (poll(this));
			}
		};
		// A daemon, so a running monitor does not keep the JVM alive.
		m_Monitor.setDaemon(true);
		m_Monitor.start();
	}

	/**
	 * Stops watching the array and shuts its coupler down.
	 */
	public void stop()
	{
		DeviceCoupler oldCoupler;

		synchronized (this)
		{
			if (m_Monitor != null)
				m_Monitor.interrupt();
			m_Monitor = null;
			oldCoupler = m_DeviceCoupler;
			m_DeviceCoupler = null;
		}
		if (oldCoupler != null)
		{
			// Shut down outside the lock, so a slow shutdown does not hold this node.
			m_TheNodeProvider.getServiceBroker().disconnectCouplerServices(oldCoupler);
			oldCoupler.shutdown();
		}
	}

	public String toString()
	{
		return "SADeviceNode -- " + getName() + " " + getWorldWideName() + "\n" + m_Connectivity;
	}

	/**
	 * @return the bytes of a version as two-digit numbers separated by dots
	 */
	private static String toVersionString(byte[] version)
	{
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < version.length; i++)
		{
			if (version[i] < 10)
				buffer.append("0");
			buffer.append(version[i]);
			if (i < version.length - 1)
				buffer.append(".");
		}

		return buffer.toString();
	}

	void updateStates(DomainNode otherNode)
	{
		if (otherNode instanceof SADeviceNode)
		{
			SADeviceNode other = (SADeviceNode) otherNode;

			// Takes the other node's discovered information; its own world-wide name, coupler and
			// status stay. Other node types are ignored.
			m_IncompletePath = other.m_IncompletePath;
			if (setInfo(other.m_Label, other.m_FWVersion, other.m_AppVersion, other.m_ManagementClassName))
				m_TheNodeProvider.fireNodeStateChange(this, NodeStateChangeEvent.STATE_CHANGED_EVENT);
		}
	}
}
