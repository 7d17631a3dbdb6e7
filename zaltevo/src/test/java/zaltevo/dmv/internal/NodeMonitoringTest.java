/*
 * Discovers two simulated arrays through SYMbolDeviceFactory and starts monitoring with fastStart.
 * Watched names the nested Coupler as its management class, and Newer names one the test expects
 * not to load. The node's coupler takes its status and alerts from Coupler's static fields and
 * reports initialization and shutdown in s_Lifecycle. Listeners sort node events into two queues
 * by node, and each wait is a poll bounded to ten seconds. The test checks the state change and
 * alert of Watched, the log event and unknown status of Newer, and that stop shuts the coupler
 * down.
 */
package zaltevo.dmv.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.EventObject;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.Properties;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import zaltevo.dmv.DMVLogEvent;
import zaltevo.shared.AlertInfo;
import zaltevo.shared.DeviceCoupler;
import zaltevo.shared.SALinkPath;

/**
 * A started node watches its array through the coupler of the management class
 * the array names, and reports a management class that is missing.
 */
public class NodeMonitoringTest
{
	/** The management class of the watched array: reports what the test sets. */
	public static class Coupler implements DeviceCoupler
	{
		/**
		 * Static because the node makes its own Coupler instance from the class name; volatile
		 * because the monitoring thread reads it.
		 */
		static volatile int s_Status;

		static final BlockingQueue<AlertInfo> s_Alerts = new LinkedBlockingQueue<AlertInfo>();

		static final BlockingQueue<SALinkPath[]> s_Lifecycle = new LinkedBlockingQueue<SALinkPath[]>();

		public void initialization(SALinkPath[] paths)
		{
			// An array of paths marks initialization. Watched has one controller, so the test
			// expects length 1.
			s_Lifecycle.add(paths);
		}

		public void shutdown()
		{
			// An empty array marks shutdown, told apart from initialization by its length of 0.
			s_Lifecycle.add(new SALinkPath[0]);
		}

		public boolean isManagementAppRunning()
		{
			return false;
		}

		public void invokeManagementApp()
		{
		}

		public int getDeviceStatus()
		{
			return s_Status;
		}

		public AlertInfo[] getNewAlerts()
		{
			// Hands out at most one queued alert per call, so the alert added before start is
			// reported once.
			AlertInfo alert = s_Alerts.poll();

			return (alert == null) ? new AlertInfo[0] : new AlertInfo[] { alert };
		}
	}

	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	private final Properties m_Saved = (Properties) System.getProperties().clone();

	@After
	public void restoreProperties()
	{
		System.setProperties(m_Saved);
	}

	@Test
	public void reportsStatusAlertsAndMissingManagementClasses() throws Exception
	{
		File arrays = m_Folder.newFile("arrays.txt");
		final BlockingQueue<EventObject> watchedEvents = new LinkedBlockingQueue<EventObject>();
		final BlockingQueue<EventObject> otherEvents = new LinkedBlockingQueue<EventObject>();
		AlertInfo alert = new AlertInfo()
		{
			public int getErrorCode() { return 0x2801; }
			public long getTimeStamp() { return 1735693200L; }
			public String getASCIIDescription() { return "Drive failed Component type: Drive Component location: Tray 1"; }
			public String getProfile() { return ""; }
		};

		Files.write(arrays.toPath(), String.join("\n",
				"array Watched", "wwn 600a0b80001122330000000011223344", "controller 1 0701 127.0.0.11 1735689600",
				"firmware 08.30.00.01", "application 08.30.00.01", "class " + Coupler.class.getName(),
				"array Newer", "wwn 600a0b80005566770000000055667788", "controller 1 0711 127.0.0.13 1735689600",
				"firmware 09.10.00.01", "application 09.10.00.01", "class zaltevo.v0910api00.Manager", "").getBytes("UTF-8"));
		System.setProperty("zaltevo.simulated.arrays", arrays.getPath());
		System.setProperty("zaltevo.datadir", m_Folder.newFolder("data").getPath());

		NodeProvider provider = new NodeProvider(new DataStore(false));

		provider.addDeviceFactory(new SYMbolDeviceFactory(provider));
		final SADeviceNode watched = (SADeviceNode) provider.discoverDevices(InetAddress.getByName("127.0.0.11"))[0];
		SADeviceNode newer = (SADeviceNode) provider.discoverDevices(InetAddress.getByName("127.0.0.13"))[0];

		// State changes of Watched and all alerts go to watchedEvents, while other state changes
		// and log events go to otherEvents, so the order within each queue can be checked.
		provider.addNodeStateChangeListener(event -> (event.getSource() == watched ? watchedEvents : otherEvents).add(event));
		provider.addNodeAlertListener(event -> watchedEvents.add(event));
		provider.addDMVLogListener(event -> otherEvents.add(event));
		Coupler.s_Status = DomainNode.NODE_STATUS_NEEDATTENTION;
		Coupler.s_Alerts.add(alert);
		provider.fastStart();

		// poll returns null on timeout, so a missing event ends the test with a
		// NullPointerException rather than hanging.
		assertEquals(1, Coupler.s_Lifecycle.poll(10, TimeUnit.SECONDS).length);
		assertEquals(2, ((NodeStateChangeEvent) watchedEvents.poll(10, TimeUnit.SECONDS)).getEventType());
		assertEquals(DomainNode.NODE_STATUS_NEEDATTENTION, watched.getStatus());
		NodeAlertEvent alerted = (NodeAlertEvent) watchedEvents.poll(10, TimeUnit.SECONDS);
		assertSame(watched, alerted.getSource());
		assertSame(alert, alerted.getAlertInfo());

		// Newer's missing class shows first as a log event naming it, then as a state change that
		// leaves the node's status unknown.
		DMVLogEvent log = (DMVLogEvent) otherEvents.poll(10, TimeUnit.SECONDS);
		assertEquals(0, log.getErrorCode());
		assertTrue(log.getDescription().contains("zaltevo.v0910api00.Manager"));
		assertSame(newer, otherEvents.poll(10, TimeUnit.SECONDS).getSource());
		assertEquals(DomainNode.NODE_STATUS_UNKNOWN, newer.getStatus());

		provider.stop();
		assertEquals(0, Coupler.s_Lifecycle.poll(10, TimeUnit.SECONDS).length);
	}
}
