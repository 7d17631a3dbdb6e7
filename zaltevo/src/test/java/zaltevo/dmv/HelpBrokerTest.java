/*
 * Loads the help set DmvHelp.hs from the class path and checks that each help ID the code uses
 * maps to a page that can be opened. It then shows pages through ModalSupportHelpBroker on the
 * event dispatch thread, first in the broker's own window and then in dialog form. The data-folder
 * property points at a temporary folder while the preference store is set up, and its earlier
 * value is put back afterwards.
 */
package zaltevo.dmv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import zaltevo.dmv.internal.DataStore;

import java.awt.GraphicsEnvironment;

import javax.help.HelpSet;
import javax.help.Map;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The shipped help set opened through ModalSupportHelpBroker (JavaHelp 2), in
 * its help window and in the dialog form IncompletePathDialog uses.
 */
public class HelpBrokerTest
{
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	@Test
	public void helpShowsThePageOfEachIdTheCodeUses() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		String oldDir = System.setProperty("zaltevo.datadir", m_Folder.getRoot().getPath());
		try
		{
			// The preference store is set up on a data store in the temporary folder before any
			// broker is made.
			PreferenceStore.initializePreferenceStore(new DataStore(false));
			ClassLoader loader = getClass().getClassLoader();
			final HelpSet helpSet = new HelpSet(loader, loader.getResource("zaltevo/dmv/help/DmvHelp.hs"));
			String[] ids = { "add_device", "recover_unresp_SA", "script_engine", "use_script_commands",
					"load_config", "incomplete_path", "add_sarray_comment", "alert_global" };
			for (int i = 0; i < ids.length; i++)
			{
				// Opening each page's stream proves that the ID maps to a page that can be read,
				// not only that the map knows the ID.
				assertNotNull(ids[i], helpSet.getCombinedMap().getURLFromID(Map.ID.create(ids[i], helpSet)).openStream());
			}

			final ModalSupportHelpBroker broker = new ModalSupportHelpBroker(helpSet);
			// An assertion that fails inside run comes out of invokeAndWait as an
			// InvocationTargetException, so it still fails the test.
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					broker.setCurrentID("add_device");
					broker.setDisplayed(true);
					assertTrue(broker.isDisplayed());
					assertTrue(broker.getCurrentURL().toString().endsWith("html/add_device.html"));

					broker.setCurrentID("incomplete_path");
					broker.initForDialog(new JButton());
					broker.setDisplayed(true);
					assertTrue(broker.isDisplayed());
					assertTrue(broker.getCurrentURL().toString().endsWith("html/incomplete_path.html"));
					broker.closeFrame();
					assertFalse(broker.isDisplayed());
				}
			});
		}
		finally
		{
			// Restoring the earlier value, or clearing it if there was none, keeps the temporary
			// folder from reaching later tests in the same JVM.
			if (oldDir == null)
				System.clearProperty("zaltevo.datadir");
			else
				System.setProperty("zaltevo.datadir", oldDir);
		}
	}
}
