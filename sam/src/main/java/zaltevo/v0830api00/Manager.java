package zaltevo.v0830api00;

import zaltevo.dmv.internal.BytesToHexString;
import zaltevo.dmv.util.TextTablePrinter;
import zaltevo.services.sa.ServiceBroker;
import zaltevo.services.sa.ServiceBrokerSupport;
import zaltevo.shared.AlertInfo;
import zaltevo.shared.DeviceCouplerCreationException;
import zaltevo.shared.DeviceCouplerV2;
import zaltevo.shared.SALinkPath;
import zaltevo.shared.ScriptEngineControl;
import zaltevo.trace.Trace;
import zaltevo.v0830api00.sam.PreferenceStoreProvider;
import zaltevo.v0830api00.sam.SamResource;
import zaltevo.v0830api00.sam.jal.StorageArrayFacade;
import zaltevo.v0830api00.sam.performancemonitor.PerformanceMonitorJFrame;
import zaltevo.v0830api00.symbol.ControllerDescriptor;
import zaltevo.v0830api00.symbol.ControllerDetail;
import zaltevo.v0830api00.symbol.ControllerRef;
import zaltevo.v0830api00.symbol.CriticalEvent;
import zaltevo.v0830api00.symbol.ReturnCode;
import zaltevo.v0830api00.symbol.SAIdentifier;
import zaltevo.v0830api00.symbol.SAInfo;
import zaltevo.v0830api00.symbol.SYMbolAPIClientV1;
import zaltevo.v0830api00.symbol.UnicodeTranslator;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.ConnectException;
import java.util.Hashtable;
import java.util.Vector;

import javax.help.DefaultHelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The management class of storage arrays of firmware level 08.30: binds to the array through one of
 * its management paths, gives script engines, reports the array's health and new critical events,
 * and opens its management application, the performance monitor.
 */
public class Manager implements DeviceCouplerV2, ServiceBrokerSupport
{
	/**
	 * The controllers' SYMbol port. StorageArrayFacade connects to the same number, and the two
	 * must agree.
	 */
	private static final int SYMBOL_PORT = 2463;
	/**
	 * These are the values getDeviceStatus returns.
	 */
	private static final int STATUS_NEEDS_ATTENTION = 2;
	private static final int STATUS_OPTIMAL = 3;
	private static final int STATUS_UNRESPONSIVE = 4;

	/**
	 * This component number is passed to every Trace call here. StorageArrayFacade passes 12
	 * directly.
	 */
	private static final int TRACE_COMPONENT = 12;

	/** The preferences the management windows keep while the program runs. */
	private static final Preferences PREFERENCES = new Preferences();

	private SALinkPath[] m_Paths;
	private SYMbolAPIClientV1 m_Client;
	/**
	 * The highest critical event sequence number reported so far. It starts at 0, so events
	 * numbered 0 or below are never reported.
	 */
	private long m_LastEventNumber;
	private String m_Name;
	private byte[] m_WorldWideName;
	private PerformanceMonitorJFrame m_PerformanceMonitor;


	public Manager()
	{
	}


	/**
	 * Binds to the array through the first path that answers and notes its current critical events.
	 */
	public void initialization(SALinkPath[] paths) throws DeviceCouplerCreationException
	{
		// The paths are kept because bind() runs again after every dropClient().
		m_Paths = paths;

		try
		{
			SAInfo info = getClient().getSAInfo();

			m_Name = UnicodeTranslator.getString(info.getStorageArrayLabel().getValue());
			m_WorldWideName = info.getSaId().getWorldWideName();
			// Marks the events present at binding time as seen, so the first getNewAlerts reports
			// only later ones.
			newEvents();
		}
		catch(IOException e)
		{
			throw new DeviceCouplerCreationException(e.getMessage());
		}
	}


	/**
	 * Closes the performance monitor, if open, and forgets the bound client.
	 */
	public synchronized void shutdown()
	{
		// The fields are cleared under the lock. dispose() is left to the event dispatch thread,
		// where Swing expects it.
		final PerformanceMonitorJFrame monitor = m_PerformanceMonitor;

		m_Client = null;
		m_PerformanceMonitor = null;
		if(monitor != null)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					monitor.dispose();
				}
			});
		}
	}


	/**
	 * @return whether the performance monitor of the array is open
	 */
	public synchronized boolean isManagementAppRunning()
	{
		// A window the user closed is no longer displayable, so it counts as not running.
		return m_PerformanceMonitor != null && m_PerformanceMonitor.isDisplayable();
	}


	/**
	 * Opens the performance monitor of the array, or brings it to the front when it is open.
	 */
	public void invokeManagementApp()
	{
		Runnable open = new Runnable()
		{
			public void run()
			{
				openPerformanceMonitor();
			}
		};

		try
		{
			// invokeAndWait throws an Error when called from the event dispatch thread, so in that
			// case the code runs directly.
			if(SwingUtilities.isEventDispatchThread())
				open.run();
			else
				SwingUtilities.invokeAndWait(open);
		}
		catch(Exception e)
		{
			// Any failure here is only traced, including interruption and exceptions thrown inside
			// openPerformanceMonitor.
			Trace.println(TRACE_COMPONENT, "Performance monitor not opened: " + e);
		}
	}


	private void openPerformanceMonitor()
	{
		PerformanceMonitorJFrame running;

		// The lock covers only the field access. Binding and building the frame happen outside it,
		// so status and alert calls are not held up. This method always runs on the event dispatch
		// thread, so two opens cannot both pass the check.
		synchronized(this)
		{
			running = isManagementAppRunning() ? m_PerformanceMonitor : null;
		}
		if(running != null)
		{
			running.toFront();
			return;
		}

		try
		{
			// The monitor gets a client of its own from bind(). dropClient() and shutdown()
			// therefore leave it connected.
			PerformanceMonitorJFrame monitor = new PerformanceMonitorJFrame(PREFERENCES, new StorageArrayFacade(bind()),
				new DefaultHelpBroker(new HelpSet(Manager.class.getClassLoader(), Manager.class.getResource("sam/help/SamHelp.hs"))));

			synchronized(this)
			{
				m_PerformanceMonitor = monitor;
			}
			monitor.setVisible(true);
		}
		catch(HelpSetException e)
		{
			// Without its help set the monitor is not opened. The problem is only traced.
			Trace.printStackTrace(TRACE_COMPONENT, e);
		}
		catch(IOException e)
		{
			// A bind failure is shown to the user in a dialog titled with the array's name.
			JOptionPane.showMessageDialog(null, e.getMessage(), m_Name, JOptionPane.ERROR_MESSAGE);
		}
	}


	public int getDeviceStatus()
	{
		// The first attempt uses the current client. After a failure the second attempt binds
		// again, possibly through another path.
		for(int attempt = 0; attempt < 2; attempt++)
		{
			try
			{
				return getClient().getSAInfo().isNeedsAttention() ? STATUS_NEEDS_ATTENTION : STATUS_OPTIMAL;
			}
			catch(IOException e)
			{
				dropClient(); // the bound controller went away: bind again through a path that answers
			}
		}
		// Both attempts failed, including binding through every path.
		return STATUS_UNRESPONSIVE;
	}


	public AlertInfo[] getNewAlerts()
	{
		try
		{
			// newEvents() marks the events as seen before the profile is read. A failure in the
			// profile therefore never reports them twice.
			CriticalEvent[] events = newEvents();
			AlertInfo[] alerts = new AlertInfo[events.length];
			String profile = null;

			try
			{
				// The profile is read only when there is something to report.
				profile = events.length == 0 ? null : getProfile();
			}
			catch(IOException e)
			{
				dropClient(); // the events are seen already: report them without the profile
			}

			for(int i = 0; i < events.length; i++)
				alerts[i] = new Alert(events[i], profile);
			return alerts;
		}
		catch(IOException e)
		{
			// newEvents() failed before marking anything as seen, so these events come on the next
			// call.
			dropClient();
			return new AlertInfo[0];
		}
	}


	public ScriptEngineControl createCLIScriptEngine(Reader commandIn, Writer out)
	{
		return new ScriptEngine(this, commandIn, out);
	}


	public void initializeServices(ServiceBroker broker)
	{
	}


	public String getDeviceName()
	{
		return m_Name;
	}


	public byte[] getDeviceID()
	{
		return m_WorldWideName;
	}


	/**
	 * @return the critical events numbered above the last one seen, which they then become
	 */
	private synchronized CriticalEvent[] newEvents() throws IOException
	{
		// Example: last seen 5, array reports 4, 6, 7. The result is 6, 7 and the last seen
		// becomes 7. The method is synchronized so that concurrent callers never report an event
		// twice.
		CriticalEvent[] events = getClient().getCriticalEvents();
		Vector newEvents = new Vector();

		for(int i = 0; i < events.length; i++)
		{
			if(events[i].getSequenceNumber() > m_LastEventNumber)
				newEvents.addElement(events[i]);
		}
		for(int i = 0; i < newEvents.size(); i++)
			m_LastEventNumber = Math.max(m_LastEventNumber, ((CriticalEvent)newEvents.elementAt(i)).getSequenceNumber());

		CriticalEvent[] result = new CriticalEvent[newEvents.size()];
		newEvents.copyInto(result);
		return result;
	}


	/**
	 * @return the client bound to the array that reads its state
	 */
	private synchronized SYMbolAPIClientV1 getClient() throws IOException
	{
		// The binding runs under the lock, so concurrent callers wait for a single bind.
		if(m_Client == null)
			m_Client = bind();

		return m_Client;
	}


	/**
	 * @return a new client bound to the array through the first of its paths that answers
	 */
	SYMbolAPIClientV1 bind() throws IOException
	{
		// Null or empty paths go straight to the ConnectException.
		for(int i = 0; m_Paths != null && i < m_Paths.length; i++)
		{
			try
			{
				SYMbolAPIClientV1 client = new SYMbolAPIClientV1(m_Paths[i].getIPAddress(), SYMBOL_PORT, true);
				ControllerDescriptor descriptor = new ControllerDescriptor();
				ControllerRef ref = new ControllerRef();
				SAIdentifier id = new SAIdentifier();

				// The descriptor names the path's controller and the array's world-wide name.
				ref.setRefToken(m_Paths[i].getControllerRef());
				id.setWorldWideName(m_Paths[i].getSAId());
				descriptor.setControllerRef(ref);
				descriptor.setSaId(id);
				if(client.bindToController(descriptor).getValue() == ReturnCode.RETCODE_OK)
					return client;
			}
			catch(IOException e)
			{
				Trace.println(TRACE_COMPONENT, "Path to " + m_Paths[i].getIPAddress() + " not answering: " + e.getMessage());
			}
		}

		// ConnectException is an IOException, so callers treat "no path answers" like a lost
		// connection.
		throw new ConnectException(SamResource.getErrorString(new ReturnCode(ReturnCode.RETCODE_CTLR_UNREACHABLE)));
	}


	/**
	 * Forgets the bound client after a failure, so that the next call binds again.
	 */
	synchronized void dropClient()
	{
		m_Client = null;
	}


	/**
	 * @return the storage array profile: name, world-wide name, versions, health and controllers
	 */
	String getProfile() throws IOException
	{
		SAInfo info = getClient().getSAInfo();
		ControllerDetail[] controllers = info.getControllers();
		TextTablePrinter table = new TextTablePrinter(new String[] {"Controller", "IP address", "Status"});
		String newLine = "\n";
		String name = UnicodeTranslator.getString(info.getStorageArrayLabel().getValue());

		// Width limits for the controller, address and status columns.
		table.setMaxColWidths(new int[] {11, 40, 8});
		for(int i = 0; i < controllers.length; i++)
		{
			// Slot 1 shows as A and any other slot as B.
			table.addRowData(new String[] {controllers[i].getSlot() == 1 ? "A" : "B", controllers[i].getIpAddress().getHostAddress(),
				controllers[i].isOnline() ? "Online" : "Offline"});
		}

		// The table pads its cells with spaces. The replaceAll removes the padding before each
		// line break, and trim removes what is left at the end.
		return "Storage array: " + name + newLine
			+ "World-wide name: " + BytesToHexString.getHexString(info.getSaId().getWorldWideName()) + newLine
			+ "Firmware version: " + toVersionString(info.getFwVersion()) + newLine
			+ "Application version: " + toVersionString(info.getAppVersion()) + newLine
			+ "Health: " + (info.isNeedsAttention() ? "Needs attention" : "Optimal") + newLine
			+ "Controllers:" + newLine + (table.getColHeader() + newLine + table.getTableData()).replaceAll(" +\n", newLine).trim();
	}


	/**
	 * @return the version bytes as two-digit numbers separated by "."
	 */
	private static String toVersionString(byte[] version)
	{
		StringBuffer sb = new StringBuffer();

		for(int i = 0; i < version.length; i++)
		{
			if(i > 0)
				sb.append(".");
			if(version[i] < 10)
				sb.append("0");
			sb.append(version[i]);
		}
		return sb.toString();
	}


	/**
	 * A critical event of the array as an alert.
	 */
	private static class Alert implements AlertInfo
	{
		private CriticalEvent m_Event;
		private String m_Profile;

		Alert(CriticalEvent event, String profile)
		{
			m_Event = event;
			m_Profile = profile;
		}

		public int getErrorCode()
		{
			return m_Event.getEventCode();
		}

		public long getTimeStamp()
		{
			return m_Event.getTimeStamp();
		}

		public String getASCIIDescription()
		{
			return m_Event.getDescription();
		}

		public String getProfile()
		{
			return m_Profile;
		}
	}


	/**
	 * Keeps the preferences of the management windows in memory.
	 */
	private static class Preferences implements PreferenceStoreProvider
	{
		/**
		 * A Hashtable, so a null key or value throws NullPointerException. The store is static, so
		 * all Manager instances share it.
		 */
		private Hashtable m_Values = new Hashtable();

		public Object get(Object key)
		{
			return m_Values.get(key);
		}

		public Object put(Object key, Object value)
		{
			return m_Values.put(key, value);
		}
	}
}
