package zaltevo.v0830api00.sam.performancemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zaltevo.v0830api00.sam.MessageBox;
import zaltevo.v0830api00.sam.jal.StorageArrayFacade;
import zaltevo.v0830api00.symbol.ControllerDescriptor;
import zaltevo.v0830api00.symbol.DiscoveryResponse;
import zaltevo.v0830api00.symbol.SYMbolAPIClientV1;

/**
 * The performance monitor of an 08.30 array, driven through its window against a simulated array.
 */
public class PerformanceMonitorTest
{
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	private File m_Arrays;
	private final long m_Boot = System.currentTimeMillis() / 1000 - 3600;
	private PerformanceMonitorJFrame m_Frame;
	private final Semaphore m_Polls = new Semaphore(0);
	private final BlockingQueue<Window> m_Opened = new LinkedBlockingQueue<Window>();
	private final AWTEventListener m_WindowWatcher = e -> {
		if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() != m_Frame) {
			m_Opened.add(((WindowEvent) e).getWindow());
		}
	};

	@Before
	public void openMonitor() throws Exception
	{
		m_Arrays = m_Folder.newFile("arrays.txt");
		writeArrays("");
		System.setProperty("zaltevo.simulated.arrays", m_Arrays.getPath());
		SYMbolAPIClientV1 client = new SYMbolAPIClientV1(InetAddress.getByName("127.0.0.31"), 2463, true);
		DiscoveryResponse response = client.discoverControllers();
		ControllerDescriptor descriptor = new ControllerDescriptor();
		descriptor.setControllerRef(response.getControllers()[0].getThisController());
		descriptor.setSaId(response.getControllers()[0].getSaId());
		assertEquals(1, client.bindToController(descriptor).getValue());
		StorageArrayFacade facade = new StorageArrayFacade(client);
		Toolkit.getDefaultToolkit().addAWTEventListener(m_WindowWatcher, AWTEvent.WINDOW_EVENT_MASK);
		SwingUtilities.invokeAndWait(() -> {
			m_Frame = new PerformanceMonitorJFrame(null, facade, null);
			m_Frame.m_DataTableModel.addTableModelListener(e -> m_Polls.release());
			m_Frame.setVisible(true);
		});
	}

	@After
	public void closeMonitor() throws Exception
	{
		Toolkit.getDefaultToolkit().removeAWTEventListener(m_WindowWatcher);
		SwingUtilities.invokeAndWait(() -> m_Frame.dispose());
		System.clearProperty("zaltevo.simulated.arrays");
	}

	private void writeArrays(String offlineA) throws Exception
	{
		Files.write(m_Arrays.toPath(), ("array Lab\nwwn 600a0b800011223300000000aabbccdd\n"
			+ "controller 1 0700000000000000000000000000000000000031 127.0.0.31 " + m_Boot + offlineA + "\n"
			+ "controller 2 0700000000000000000000000000000000000032 127.0.0.32 " + m_Boot + "\n"
			+ "class zaltevo.v0830api00.Manager\nhealth optimal\n"
			+ "volume Payroll 1 120 40 8 90\nvolume Ledger 2 60 60 16 75\n").getBytes("UTF-8"));
	}

	/** Presses Start and waits for the first poll (right after the starting values). */
	private void start() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			m_Frame.m_StartButton.doClick();
			m_Polls.drainPermits();
		});
		assertTrue(m_Polls.tryAcquire(10, TimeUnit.SECONDS));
	}

	/** @return the first component under the container of that type (and text, for buttons) */
	private static <T extends Component> T find(Container container, Class<T> type, String text)
	{
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
				return type.cast(c);
			}
			T found = c instanceof Container ? find((Container) c, type, text) : null;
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
		assertTrue("second poll, one interval later", m_Polls.tryAcquire(15, TimeUnit.SECONDS));
		Object[][] rows = new Object[m_Frame.m_DataTableModel.getRowCount()][8];
		SwingUtilities.invokeAndWait(() -> {
			for (int r = 0; r < rows.length; r++) {
				for (int c = 0; c < 8; c++) {
					rows[r][c] = m_Frame.m_DataTableModel.getValueAt(r, c);
				}
			}
			m_Frame.m_StartButton.doClick();
		});
		// rows: controller A, Payroll, controller B, Ledger, totals
		assertEquals(5, rows.length);
		assertEquals("Payroll", rows[1][0]);
		assertEquals(75.0, (Double) rows[1][2], 0.5);    // read %: 120 of 160 I/O/s
		assertEquals(90.0, (Double) rows[1][3], 0.5);    // cache hit %
		assertEquals(1280.0, (Double) rows[1][4], 40);   // KB/s: 160 I/O/s of 8 KB
		assertEquals(160.0, (Double) rows[1][6], 5);     // I/O/s
		assertEquals(rows[1][6], rows[1][7]);            // maximum of one interval
		assertEquals(280.0, (Double) rows[4][6], 8);     // totals: 160 + 120 I/O/s
		assertTrue((Long) rows[4][1] >= 280 * 4);

		File saved = new File(m_Folder.getRoot(), "perf.txt");
		m_Opened.clear();
		SwingUtilities.invokeLater(() -> find(m_Frame.getContentPane(), AbstractButton.class, "Save As...").doClick());
		Window dialog = m_Opened.poll(10, TimeUnit.SECONDS);
		SwingUtilities.invokeAndWait(() -> {
			JFileChooser chooser = find(dialog, JFileChooser.class, null);
			chooser.setSelectedFile(saved);
			chooser.approveSelection();
		});
		SwingUtilities.invokeAndWait(() -> { });   // the save follows the chooser's return on this thread
		String text = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
		assertTrue(text, text.contains("Lab") && text.contains(" 5\n"));
		assertTrue(text, text.contains("\nPayroll," + rows[1][1] + ","));
	}

	@Test
	public void controllerNotAnsweringAsksAndCancelStops() throws Exception
	{
		start();
		writeArrays(" offline");
		Semaphore stopped = new Semaphore(0);
		m_Frame.m_StartButton.addPropertyChangeListener("text", e -> stopped.release());
		m_Opened.clear();
		SwingUtilities.invokeLater(() -> find(m_Frame.getContentPane(), AbstractButton.class, "Update").doClick());
		Window box = m_Opened.poll(10, TimeUnit.SECONDS);
		assertTrue(box instanceof MessageBox);
		String message = find(box, JTextArea.class, null).getText();
		assertTrue(message, message.contains("Controller A") && message.contains("1007") && message.contains("Lab"));
		SwingUtilities.invokeAndWait(() -> find(box, AbstractButton.class, "Cancel").doClick());
		assertTrue(stopped.tryAcquire(10, TimeUnit.SECONDS));
		assertEquals("Start", m_Frame.m_StartButton.getText());
	}
}
