/*
 * Launches the enterprise-manager console extension through TWGConsoleHost and checks the task's
 * lifecycle. The task ID must be registered, the GUI must be active with exactly one main window,
 * a second start must reuse that window, and closing the window must end the GUI. The test is
 * skipped without a display, and its timeout bounds the wait for the GUI to exit.
 */
package zaltevo.dmv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.tivoli.twg.console.TWGConsoleHost;
import com.tivoli.twg.engine.TWGTask;
import com.tivoli.twg.engine.TWGTaskActivator;

/**
 * The console task run by the IBM Director host stand-in (needs a display).
 */
public class EnterpriseManagerTaskTest
{
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	@Test(timeout = 120000)
	public void hostRunsTheTaskAndLearnsWhenItsWindowCloses() throws Exception
	{
		// On a headless JVM, Assume marks the test skipped rather than failed.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		System.setProperty("zaltevo.datadir", m_Folder.getRoot().getPath());

		TWGTaskActivator activator = TWGConsoleHost.launch(EnterpriseManagerExtension.class.getName());
		assertTrue(TWGTask.isTaskID("LSILogic|EnterpriseManagerTask"));
		assertTrue(activator.isGuiActive());
		final Frame window = mainWindow();

		activator.start(); // a second start brings the same window to front
		assertEquals(window, mainWindow());

		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// The closing event is sent on the event dispatch thread, as Swing requires.
				// waitForGuiExit then blocks until the task sees the GUI end.
				window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
			}
		});
		activator.waitForGuiExit();
		assertFalse(activator.isGuiActive());
		assertFalse(window.isDisplayable());
	}

	/**
	 * Collects the showing frames whose title is the main screen title and asserts that there is
	 * exactly one.
	 */
	private static Frame mainWindow()
	{
		List<Frame> shown = new ArrayList<Frame>();
		for (Frame frame : Frame.getFrames())
		{
			if (frame.isShowing()
					&& SalsaResource.getString("DMV_MAIN_SCREEN_TITLE").equals(frame.getTitle()))
			{
				shown.add(frame);
			}
		}
		assertEquals(1, shown.size());
		return shown.get(0);
	}
}
