/*
 * Drives a Manager directly in the test JVM. It reads a simulated arrays file named by the
 * zaltevo.simulated.arrays property and is bound through one link path to the controller at
 * 127.0.0.11. bind writes Finance with event 1 before initialization, and append adds lines later.
 * The zero alerts at the start show that event 1 counts as already known. Tests check
 * getNewAlerts, getDeviceStatus, a cancelled CLI script engine and the management application
 * window. shutdown runs after each test and clears the property.
 */
package zaltevo.v0830api00;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zaltevo.shared.AlertInfo;
import zaltevo.shared.SALinkPath;
import zaltevo.shared.ScriptEngineControl;

/**
 * What the management class reports to its node: health, new critical events; and its management application.
 */
public class ManagerTest
{
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	private File m_Arrays;
	private Manager m_Manager = new Manager();

	@Before
	public void bind() throws Exception
	{
		m_Arrays = m_Folder.newFile("arrays.txt");
		append("array Finance\nwwn 600a0b80001122330000000011223344\ncontroller 1 0701 127.0.0.11 1735689600\n"
			+ "firmware 08.30.00.01\napplication 08.30.00.01\nclass zaltevo.v0830api00.Manager\nhealth optimal\n"
			+ "event 1 1735693200 2801 Old Component type: Drive Component location: Tray 1, Slot 3\n");
		System.setProperty("zaltevo.simulated.arrays", m_Arrays.getPath());
		m_Manager.initialization(new SALinkPath[] {new Path()});
	}

	@After
	public void shutdown()
	{
		m_Manager.shutdown();
		System.clearProperty("zaltevo.simulated.arrays");
	}

	@Test
	public void reportsEachNewCriticalEventOnceAndTheHealth() throws Exception
	{
		// Event 1 yields no alert, and "health optimal" gives status 3.
		assertEquals(0, m_Manager.getNewAlerts().length);
		assertEquals(3, m_Manager.getDeviceStatus());
		// A second health line is appended after the first. The status of 2 asserted below shows
		// that the later line is the one used.
		append("event 2 1735696800 2a05 Fan failed Component type: Fan Component location: Tray 0\nhealth needs-attention\n");

		AlertInfo[] alerts = m_Manager.getNewAlerts();

		assertEquals(1, alerts.length);
		// The error code is the hex field of the event line, and the time stamp is the seconds
		// field before it.
		assertEquals(0x2a05, alerts[0].getErrorCode());
		assertEquals(1735696800L, alerts[0].getTimeStamp());
		assertEquals("Fan failed Component type: Fan Component location: Tray 0", alerts[0].getASCIIDescription());
		assertTrue(alerts[0].getProfile(), alerts[0].getProfile().contains("Health: Needs attention"));
		// A second call returns nothing, so each event is reported once.
		assertEquals(0, m_Manager.getNewAlerts().length);
		assertEquals(2, m_Manager.getDeviceStatus());
		// Emptying the arrays file changes the status to 4.
		Files.write(m_Arrays.toPath(), new byte[0]);
		assertEquals(4, m_Manager.getDeviceStatus());
	}

	@Test
	public void newEventsAreReportedWhenTheProfileCannotBeRead() throws Exception
	{
		// The subclass overrides the package-private getProfile to fail. The new event must still
		// come back as an alert.
		Manager manager = new Manager()
		{
			String getProfile() throws IOException
			{
				throw new IOException("no answer");
			}
		};

		manager.initialization(new SALinkPath[] {new Path()});
		append("event 2 1735696800 2a05 Fan failed Component type: Fan Component location: Tray 0\n");
		assertEquals(1, manager.getNewAlerts().length);
	}

	@Test
	public void cancelledScriptStopsBeforeItsNextStatement() throws Exception
	{
		StringWriter out = new StringWriter();
		ScriptEngineControl engine = m_Manager.createCLIScriptEngine(new StringReader("show storageArray;"), out);

		// Cancelling before execute makes execute return 1 and write no output.
		engine.cancel();
		assertEquals(1, engine.execute(false));
		assertEquals("", out.toString());
	}

	@Test
	public void managementAppIsThePerformanceMonitor() throws Exception
	{
		// The test is skipped where no display is available.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		m_Manager.invokeManagementApp();
		assertTrue(m_Manager.isManagementAppRunning());
		SwingUtilities.invokeAndWait(() -> {
			boolean shown = false;
			for(Frame frame : Frame.getFrames())
				shown |= frame.isShowing() && frame.getTitle().contains("Finance");
			assertTrue(shown);
		});
		m_Manager.shutdown();
		// An empty task queued after shutdown runs only once earlier event-thread work has
		// finished, so the running flag is checked after the window has closed.
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse(m_Manager.isManagementAppRunning());
	}

	private void append(String lines) throws Exception
	{
		Files.write(m_Arrays.toPath(), lines.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
	}

	private static class Path implements SALinkPath
	{
		public InetAddress getIPAddress()
		{
			try
			{
				// This is the same address as the controller line and getHostName.
				return InetAddress.getByAddress(new byte[] {127, 0, 0, 11});
			}
			catch(java.net.UnknownHostException e)
			{
				throw new IllegalStateException(e);
			}
		}
		public int getLinkPathStatus() { return 0; }
		public void setLinkPathStatus(int status) { }
		public String getHostName() { return "127.0.0.11"; }
		/**
		 * The bytes 7 and 1 match the "0701" controller field. The SA id bytes spell the
		 * world-wide name in bind's array line.
		 */
		public byte[] getControllerRef() { return new byte[] {7, 1}; }
		public byte[] getSAId() { return new byte[] {0x60, 0x0a, 0x0b, (byte)0x80, 0, 0x11, 0x22, 0x33, 0, 0, 0, 0, 0x11, 0x22, 0x33, 0x44}; }
		public boolean isFromAgent() { return false; }
	}
}
