/*
 * Drives the running main window to check a device comment, alert settings and their test, the log
 * box for an array whose management class is the older one, the about box with its trace key, and
 * the closing of an open performance monitor when its array gains a new path. One window, started
 * once with Alpha added, is shared by all tests through s_Screen. NAME_ASCENDING runs the tests by
 * their letter prefixes, so later ones build on earlier ones: c stores the same local address that
 * d then probes on port 25. The class ends by closing the window through its close box.
 */
package zaltevo.dmv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zaltevo.dmv.WindowTestSupport.*;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import zaltevo.dmv.internal.DataStore;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.pm.PMEMWMsg;
import zaltevo.dmv.util.ConfirmationBox;
import zaltevo.dmv.util.MessageBox;
import zaltevo.dmv.util.MessageBoxWithTraceHook;
import zaltevo.trace.TraceDialog;
import zaltevo.v0830api00.sam.performancemonitor.PerformanceMonitorJFrame;

/**
 * Comments, alert settings and their test, log pop-ups and the about box, from the running window.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainScreenAlertsTest
{
	private static MainScreen s_Screen;

	@BeforeClass
	public static void startWithAlpha() throws Exception
	{
		// ARRAYS plus an array Old carrying 07.10 firmware and a 07.10 management class; Old is
		// not added here, so e can add it later and get the log box.
		s_Screen = start(ARRAYS + "array Old\nwwn 600a0b80000000000000000000000009\ncontroller 1 0799 127.0.0.41 1735689600\n"
			+ "firmware 07.10.00.00\napplication 07.10.00.00\nclass zaltevo.v0710api00.Manager\nhealth optimal\n");
		press(window(MessageBox.class, text("TITLE_AUTO_DISCOVERY")), text("BUTTON_NO"));
		addDevice(s_Screen, "127.0.0.11");
	}

	@AfterClass
	public static void exitByTheCloseBox() throws Exception
	{
		// true takes the close-box path, a dispatched WINDOW_CLOSING, instead of File > Exit;
		// exit's security manager turns the JVM exit into a recorded status, and that status must
		// be 0.
		exit(s_Screen, true);
		assertEquals(Integer.valueOf(0), s_ExitStatus);
	}

	private static String text(String key)
	{
		return SalsaResource.getString(key);
	}

	/**
	 * Reads the nodes through a newly built DataStore and NodeProvider rather than the window's
	 * own list, so a match shows the change went through the store; returns null when no node has
	 * the name.
	 */
	private static DomainNode saved(String name) throws Exception
	{
		for (DomainNode node : new NodeProvider(new DataStore(true)).getNodes())
			if (node.getName().equals(name))
				return node;
		return null;
	}

	private static void comment(String comment) throws Exception
	{
		select(s_Screen, "Alpha");
		act(s_Screen, MainScreen.ACTION_COMMENT);
		EditCommentDialog dialog = window(EditCommentDialog.class, null);
		type(dialog, comment);
		press(dialog, text("BUTTON_OK"));
	}

	@Test
	public void a_commentShowsInTheTableAndIsSaved() throws Exception
	{
		comment("rack 4");
		await("comment", () -> "rack 4".equals(s_Screen.m_Table.getValueAt(0, 3)));
		await("saved comment", () -> "rack 4".equals(saved("Alpha").getDescription()));
	}

	@Test
	public void b_commentOnAStoreChangedByAnotherProgramShowsTheError() throws Exception
	{
		File file = new File(DataStore.getFileName());
		// Appends one space to the store file. ISO-8859-1 maps each byte to one char and back, so
		// the rest of the file stays byte for byte the same. The next comment save must then fail
		// with the newer-timestamp message.
		write(file, new String(Files.readAllBytes(file.toPath()), "ISO-8859-1") + " ");
		comment("rack 5");
		MessageBox box = window(MessageBox.class, text("TITLE_DATASTORE_WRITE_ERROR"));
		assertEquals(text("MESSAGE_DATASTORE_TIMESTAMP_NEWER"), message(box));
		press(box, text("BUTTON_OK"));
	}

	@Test
	public void c_mailServerAndSenderAreStored() throws Exception
	{
		act(s_Screen, MainScreen.ACTION_MAIL_SERVER);
		AlertUIGlobal dialog = window(AlertUIGlobal.class, null);
		edt(() -> {
			List<JTextField> fields = all(dialog, JTextField.class);
			fields.get(0).setText("127.0.0.1");
			fields.get(1).setText("emw@example.com");
			return null;
		});
		press(dialog, text("BUTTON_OK"));
		await("stored mail server", () -> "127.0.0.1".equals(new DataStore(true).get("SMTPServerKey")));
		assertEquals("emw@example.com", new DataStore(true).get("SMTPSenderKey"));
	}

	@Test
	public void d_alertTestFailsOnAClosedPortAndOkSavesAndTellsTheMonitor() throws Exception
	{
		// A successful connect means something already serves local port 25, which would spoil the
		// expected socket error, so Assume skips the test. A refused or timed-out connect throws
		// IOException and the test goes on.
		try (Socket smtp = new Socket())
		{
			smtp.connect(new java.net.InetSocketAddress("127.0.0.1", 25), 2000);
			Assume.assumeTrue("something listens on port 25", false);
		}
		catch (java.io.IOException closed)
		{
		}
		// A one-connection server on a port the system picks (port 0), bound to loopback; its port
		// is written to PMServer.properties in the data folder, where the program is expected to
		// find it.
		ServerSocket monitor = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		write(new File(s_Folder, "PMServer.properties"), "port=" + monitor.getLocalPort() + "\n");
		int[] request = new int[1];
		Thread pm = new Thread(() -> {
			try (Socket s = monitor.accept())
			{
				// The output stream is made first because ObjectOutputStream sends its header on
				// construction, while ObjectInputStream's constructor blocks until it reads the
				// peer's header; if both ends opened input first, neither would proceed.
				ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
				request[0] = ((PMEMWMsg)new ObjectInputStream(s.getInputStream()).readObject()).getMessage();
				out.writeObject(new PMEMWMsg(6));
				out.flush();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		});
		pm.start();

		select(s_Screen, "Alpha");
		act(s_Screen, MainScreen.ACTION_ALERTS);
		AlertUIDialog dialog = window(AlertUIDialog.class, null);
		List<JTextField> fields = edt(() -> all(dialog, JTextField.class));
		type(dialog, "ops@example.com");
		press(dialog, text("BUTTON_ADD"));
		press(dialog, text("BUTTON_TEST"));
		MessageBox result = await("test result", () -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w.isShowing() && w instanceof MessageBox && message((MessageBox)w).startsWith(text("ALERT_VALIDATION_ERROR")))
					return (MessageBox)w;
			return null;
		});
		assertTrue(message(result), message(result).contains(text("SMTP_SOCKET_ERROR")));
		press(result, text("BUTTON_OK"));

		edt(() -> {
			// The third text field is filled, and then the second button labelled Add (index 1
			// among the matches) is clicked; the saved count of 2 below depends on this second
			// entry.
			fields.get(2).setText("127.0.0.1");
			return null;
		});
		click(edt(() -> {
			List<JButton> add = all(dialog, JButton.class);
			add.removeIf(b -> !b.getText().equals(text("BUTTON_ADD")));
			return add.get(1);
		}));
		press(dialog, text("BUTTON_OK"));
		// join gives up after 30 seconds, and closing the server frees the port either way; with
		// no message received, request[0] stays 0 and the next assertion fails.
		pm.join(30000);
		monitor.close();
		assertEquals(8, request[0]);
		assertEquals(2, saved("Alpha").getAlertSettings().length);
	}

	@Test
	public void e_aMissingManagementClassPopsUpItsLogBox() throws Exception
	{
		addDevice(s_Screen, "127.0.0.41");
		ConfirmationBox box = window(ConfirmationBox.class, text("TITLE_LOG_MGMT_CLASS"));
		assertTrue(message(box), message(box).contains("zaltevo.v0710api00.Manager"));
		press(box, text("BUTTON_OK"));
	}

	@Test
	public void f_aboutBoxShowsTheVersionAndCtrlTTheTrace() throws Exception
	{
		act(s_Screen, MainScreen.ACTION_ABOUT);
		MessageBoxWithTraceHook about = window(MessageBoxWithTraceHook.class, text("TITLE_ABOUT"));
		assertTrue(message(about).contains(VersionStamp.getVersion()));
		Component focused = await("focus in the about box", () -> about.getFocusOwner());
		// Ctrl+T goes to whatever holds focus in the about box, which is why focus is awaited
		// first; the key is posted with invokeLater, as press does, so the test doesn't block on
		// the window it opens.
		javax.swing.SwingUtilities.invokeLater(() -> focused.dispatchEvent(
			new KeyEvent(focused, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_T, KeyEvent.CHAR_UNDEFINED)));
		TraceDialog trace = window(TraceDialog.class, null);
		edt(() -> {
			trace.dispose();
			return null;
		});
		press(about, text("BUTTON_OK"));
	}

	@Test
	public void g_aNewPathToAnArrayWhoseMonitorIsOpenRetiresItsCouplerAfterTheBox() throws Exception
	{
		addDevice(s_Screen, "127.0.0.21");
		select(s_Screen, "Beta");
		act(s_Screen, MainScreen.ACTION_MANAGE);
		PerformanceMonitorJFrame monitor = window(PerformanceMonitorJFrame.class, null);
		// This is the host agent's address from ARRAYS, whose reaches line names Beta's wwn, so
		// Beta gets a new path while its monitor is open. After OK on the shutdown box, the
		// monitor frame must stop being displayable.
		addDevice(s_Screen, "127.0.0.30");
		press(window(MessageBox.class, text("TITLE_SHUTDOWN_SAM")), text("BUTTON_OK"));
		await("monitor closed", () -> !monitor.isDisplayable());
	}
}
