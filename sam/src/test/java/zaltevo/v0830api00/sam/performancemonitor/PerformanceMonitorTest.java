/*
 * Starts the real main window once per class, with the data directory and simulated arrays in a
 * temporary folder, and accepts automatic discovery. Before each test it selects Lab and chooses
 * Manage Device to open a PerformanceMonitorJFrame. All Swing access goes through the event thread
 * via invokeAndWait or invokeLater. await re-evaluates a condition there every 50 ms for up to 60
 * s. A table-model listener releases one m_Polls permit per table change, so tests count polls by
 * acquiring permits. After the class, File > Exit is clicked under a security manager that records
 * the exit status.
 */
package zaltevo.v0830api00.sam.performancemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import zaltevo.dmv.MainScreen;
import zaltevo.dmv.SalsaResource;
import zaltevo.v0830api00.sam.MessageBox;
import zaltevo.v0830api00.sam.SamResource;

/**
 * The performance monitor of an 08.30 array, opened from the running main window's Manage Device
 * action on a simulated array and driven through its window.
 */
public class PerformanceMonitorTest
{
	/**
	 * Both controllers booted an hour before the run, in seconds.
	 */
	private static final long BOOT = System.currentTimeMillis() / 1000 - 3600;
	private static File s_Folder;
	private static Frame s_Main;
	private PerformanceMonitorJFrame m_Frame;
	/**
	 * Holds no permits until the listener releases one per table-model event. start drains the
	 * permits left from earlier.
	 */
	private final Semaphore m_Polls = new Semaphore(0);

	@BeforeClass
	public static void startMainWindowAndDiscover() throws Exception
	{
		s_Folder = Files.createTempDirectory("perfmon").toFile();
		// The arrays file must exist before MainScreen.main so that automatic discovery finds Lab.
		writeArrays("");
		System.setProperty("zaltevo.datadir", s_Folder.getPath());
		System.setProperty("zaltevo.simulated.arrays", new File(s_Folder, "arrays.txt").getPath());
		MainScreen.main(new String[0]);
		s_Main = (Frame)await(() -> window(Frame.class, SalsaResource.getString("DMV_MAIN_SCREEN_TITLE")));
		// Answers Yes to the auto-discovery question. press clicks through invokeLater, so the
		// discovery it starts does not block this thread.
		press(() -> window(Dialog.class, SalsaResource.getString("TITLE_AUTO_DISCOVERY")), SalsaResource.getString("BUTTON_YES"));
	}

	@AfterClass
	public static void exitMainWindow() throws Exception
	{
		// status stays -1 until checkExit stores the code. await ends only once 0 arrives.
		int[] status = {-1};
		System.setSecurityManager(new SecurityManager()   // File > Exit ends the JVM: keep its status instead
		{
			// Every other permission is allowed, so only the exit is intercepted.
			public void checkPermission(Permission p)
			{
			}

			public void checkExit(int code)
			{
				status[0] = code;
				// Throwing stops the exit after the code has been recorded.
				throw new SecurityException("exit " + code);
			}
		});
		try {
			SwingUtilities.invokeLater(menuItem(SalsaResource.getString("MENU_EXIT"))::doClick);
			await(() -> status[0] == 0 ? status : null);
		} finally {
			System.setSecurityManager(null);
		}
	}

	/** Selects the array in the main window once discovery found it, and chooses Manage Device. */
	@Before
	public void manageDevice() throws Exception
	{
		// Rewriting the arrays undoes a rename or offline controller left by the previous test.
		writeArrays("");
		JTable devices = find(s_Main, JTable.class, null);
		JMenuItem add = menuItem(SalsaResource.getString("MENU_ADD_DEVICE"));
		JMenuItem manage = menuItem(SalsaResource.getString("MENU_MANAGE_DEVICE"));
		// Waits until Add Device is enabled and the table has a Lab row, then selects that row.
		// Returning null until Manage Device is enabled keeps await polling.
		await(() -> {
			for (int r = 0; add.isEnabled() && r < devices.getRowCount(); r++) {
				if ("Lab".equals(devices.getValueAt(r, 0))) {
					devices.setRowSelectionInterval(r, r);
					return manage.isEnabled() ? manage : null;
				}
			}
			return null;
		});
		SwingUtilities.invokeLater(manage::doClick);
		m_Frame = (PerformanceMonitorJFrame)await(() -> window(PerformanceMonitorJFrame.class, null));
		// The listener is added on the event thread, so no table change can slip between opening
		// the frame and counting.
		SwingUtilities.invokeAndWait(() -> m_Frame.m_DataTableModel.addTableModelListener(e -> m_Polls.release()));
	}

	@After
	public void closeMonitor() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> m_Frame.dispose());
	}

	private static void writeArrays(String offlineA) throws Exception
	{
		// As the assertions read them, the volume lines give name, controller number, read and
		// write I/O per second, KB per I/O and cache-hit percent. Payroll has 120 + 40 = 160 I/O/s
		// and Ledger 60 + 60 = 120. offlineA is appended to controller 1's line.
		Files.write(new File(s_Folder, "arrays.txt").toPath(), ("array Lab\nwwn 600a0b800011223300000000aabbccdd\n"
			+ "controller 1 0700000000000000000000000000000000000031 127.0.0.31 " + BOOT + offlineA + "\n"
			+ "controller 2 0700000000000000000000000000000000000032 127.0.0.32 " + BOOT + "\n"
			+ "class zaltevo.v0830api00.Manager\nhealth optimal\n"
			+ "volume Payroll 1 120 40 8 90\nvolume Ledger 2 60 60 16 75\n").getBytes("UTF-8"));
	}

	/** Presses Start and waits for the first poll (right after the starting values). */
	private void start() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			// Clicking Start and draining happen in one event-thread task, so only table changes
			// after the click are counted.
			m_Frame.m_StartButton.doClick();
			m_Polls.drainPermits();
		});
		assertTrue(m_Polls.tryAcquire(10, TimeUnit.SECONDS));
	}

	/** Polls the condition on the event thread until it gives non-null. */
	private static <T> T await(Callable<T> condition) throws Exception
	{
		// A one-element array lets the event-thread lambda hand its result back.
		Object[] value = new Object[1];
		for (long end = System.currentTimeMillis() + 60000; value[0] == null; Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			SwingUtilities.invokeAndWait(() -> {
				try {
					value[0] = condition.call();
				} catch (Exception e) {
					// Checked exceptions from the condition are rethrown unchecked to escape the
					// Runnable.
					throw new IllegalStateException(e);
				}
			});
		}
		return (T)value[0];
	}

	/** Clicks the enabled button of that text once the window shows it, without waiting for what it opens. */
	private static void press(Callable<Window> window, String text) throws Exception
	{
		AbstractButton button = await(() -> {
			Window w = window.call();
			AbstractButton b = w == null ? null : find(w, AbstractButton.class, text);
			return b != null && b.isEnabled() ? b : null;
		});
		SwingUtilities.invokeLater(button::doClick);
	}

	/** @return the showing window of that type (and title), or null */
	private static Window window(Class<? extends Window> type, String title)
	{
		for (Window w : Window.getWindows()) {
			// A null title matches any window of the type. Otherwise a frame's or dialog's title
			// must equal it.
			if (w.isShowing() && type.isInstance(w)
				&& (title == null || title.equals(w instanceof Frame ? ((Frame)w).getTitle() : ((Dialog)w).getTitle()))) {
				return w;
			}
		}
		return null;
	}

	/** @return the main window's menu item of that text */
	private static JMenuItem menuItem(String text)
	{
		JMenuBar bar = find(s_Main, JMenuBar.class, null);
		for (int m = 0; m < bar.getMenuCount(); m++) {
			for (int i = 0; i < bar.getMenu(m).getItemCount(); i++) {
				// getItem gives null for entries that are not menu items, such as separators, so
				// these are skipped.
				if (bar.getMenu(m).getItem(i) != null && text.equals(bar.getMenu(m).getItem(i).getText())) {
					return bar.getMenu(m).getItem(i);
				}
			}
		}
		return null;
	}

	/** @return the first component under the container of that type (and text, for buttons) */
	private static <T extends Component> T find(Container container, Class<T> type, String text)
	{
		for (Component c : container.getComponents()) {
			// The text is only compared when given, and then c is cast to AbstractButton, so text
			// must be passed only for button types.
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton)c).getText()))) {
				return type.cast(c);
			}
			// Searches depth-first, so the first match in component order wins.
			T found = c instanceof Container ? find((Container)c, type, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void pollShowsTheArraysRatesAndSaveAsWritesThem() throws Exception
	{
		assertEquals("Lab - Performance Monitor", m_Frame.getTitle());
		start();
		// The second poll arrives one interval after the first. The copy below is taken after it.
		assertTrue("second poll, one interval later", m_Polls.tryAcquire(15, TimeUnit.SECONDS));
		Object[][] rows = new Object[m_Frame.m_DataTableModel.getRowCount()][8];
		SwingUtilities.invokeAndWait(() -> {
			for (int r = 0; r < rows.length; r++) {
				for (int c = 0; c < 8; c++) {
					rows[r][c] = m_Frame.m_DataTableModel.getValueAt(r, c);
				}
			}
			// The second click toggles the monitor off, so no poll changes the table during the
			// checks.
			m_Frame.m_StartButton.doClick();
		});
		// rows: controller A, Payroll, controller B, Ledger, totals
		assertEquals(5, rows.length);
		assertEquals("Payroll", rows[1][0]);
		// Read percent is 120 / 160 = 75 %. KB/s is 160 × 8 = 1280, and the delta allows for
		// timing.
		assertEquals(75.0, (Double)rows[1][2], 0.5);    // read %: 120 of 160 I/O/s
		assertEquals(90.0, (Double)rows[1][3], 0.5);    // cache hit %
		assertEquals(1280.0, (Double)rows[1][4], 40);   // KB/s: 160 I/O/s of 8 KB
		assertEquals(160.0, (Double)rows[1][6], 5);     // I/O/s
		// After one interval the maximum equals the current I/O rate.
		assertEquals(rows[1][6], rows[1][7]);           // maximum of one interval
		assertEquals(280.0, (Double)rows[4][6], 8);     // totals: 160 + 120 I/O/s
		assertTrue((Long)rows[4][1] >= 280 * 4);

		File saved = new File(s_Folder, "perf.txt");
		// Save As opens a file chooser in the save dialog. Approving the chosen file writes it,
		// and await waits until it exists.
		press(() -> m_Frame, SamResource.getGlobalString("SAVE_AS"));
		JFileChooser chooser = await(() -> {
			Window dialog = window(Dialog.class, Resource.getString("SAVE_DIALOG_TITLE"));
			return dialog == null ? null : find(dialog, JFileChooser.class, null);
		});
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(saved);
			chooser.approveSelection();
		});
		String text = await(() -> saved.exists() ? new String(Files.readAllBytes(saved.toPath()), "UTF-8") : null);
		// The saved text must name the array, contain a line ending " 5", and give Payroll's
		// column-1 value just as the table showed it.
		assertTrue(text, text.contains("Lab") && text.contains(" 5\n"));
		assertTrue(text, text.contains("\nPayroll," + rows[1][1] + ","));
	}

	@Test
	public void relabelledVolumeKeepsBeingMonitored() throws Exception
	{
		start();
		File arrays = new File(s_Folder, "arrays.txt");
		// Renaming the volume in the arrays file and pressing Update must not stop monitoring. The
		// next poll arrives and the button still reads Stop.
		Files.write(arrays.toPath(), new String(Files.readAllBytes(arrays.toPath()), "UTF-8").replace("Payroll", "Wages").getBytes("UTF-8"));
		press(() -> m_Frame, Resource.getString("UPDATE_BUTTON_TEXT"));
		assertTrue("next poll", m_Polls.tryAcquire(15, TimeUnit.SECONDS));
		String text = await(() -> m_Frame.m_StartButton.getText());
		SwingUtilities.invokeAndWait(m_Frame.m_StartButton::doClick);
		assertEquals(Resource.getString("STOP_BUTTON_TEXT"), text);
	}

	@Test
	public void controllerNotAnsweringAsksAndCancelStops() throws Exception
	{
		start();
		// Marking controller 1 offline makes Update show a message box naming Controller A, code
		// 1007 and Lab.
		writeArrays(" offline");
		press(() -> m_Frame, Resource.getString("UPDATE_BUTTON_TEXT"));
		Window box = await(() -> window(MessageBox.class, null));
		String message = find(box, JTextArea.class, null).getText();
		assertTrue(message, message.contains("Controller A") && message.contains("1007") && message.contains("Lab"));
		press(() -> box, javax.swing.UIManager.getString("OptionPane.cancelButtonText"));
		// Cancel in the box puts the button back to Start, so await returns the box once the text
		// has changed.
		await(() -> Resource.getString("START_BUTTON_TEXT").equals(m_Frame.m_StartButton.getText()) ? box : null);
	}
}
