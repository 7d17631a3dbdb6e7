/*
 * Walks the main window through its everyday jobs against the simulated arrays in ARRAYS: first
 * start with nothing saved, adding devices, auto discovery, health, rescanning a host agent,
 * removal, help, the incomplete-path dialog, and finally exit. All tests share one window in
 * s_Screen and run in name order, so each builds on what earlier ones left (Alpha from b, Beta
 * from c, Gamma from e). Some tests rewrite the arrays file while the window runs, and later
 * checks expect the window to reflect the new text. Exit is the last test, and the class teardown
 * exits only if that test has not.
 */
package zaltevo.dmv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static zaltevo.dmv.WindowTestSupport.*;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.help.JHelp;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import zaltevo.dmv.internal.DataStore;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.util.ConfirmationBox;
import zaltevo.dmv.util.MessageBox;
import zaltevo.dmv.util.NoFocusJMenu;

/**
 * The main window's jobs, in the order a new user meets them: start, add a device,
 * discover, rescan, remove, health, help, incomplete paths and exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainScreenTest
{
	private static MainScreen s_Screen;

	@BeforeClass
	public static void startWindow() throws Exception
	{
		// The temporary data folder is new, so nothing is saved yet, which is why test a expects
		// the auto-discovery offer.
		s_Screen = start(ARRAYS);
	}

	@AfterClass
	public static void exitWindow() throws Exception
	{
		// i leaves s_ExitStatus set to 0 after its exit; a null here means the window is still
		// running, for instance when i failed before exiting.
		if (s_ExitStatus == null)
			exit(s_Screen);
	}

	private static String text(String key)
	{
		return SalsaResource.getString(key);
	}

	@Test
	public void a_startShowsTheWindowAndOffersDiscoveryWhenNothingIsSaved() throws Exception
	{
		assertTrue(edt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof SplashScreen)
					return true;
			return false;
		}));
		assertEquals(text("DMV_MAIN_SCREEN_TITLE"), ((JFrame)JOptionPane.getFrameForComponent(s_Screen)).getTitle());
		assertEquals(4, s_Screen.getJMenuBar().getMenuCount());
		for (int i = 0; i < 4; i++)
			assertTrue(s_Screen.getJMenuBar().getMenu(i) instanceof NoFocusJMenu);
		assertEquals(4, s_Screen.m_Table.getColumnCount());
		assertTrue(s_Screen.m_HealthPanel.isShowing());
		assertTrue(PreferenceStore.getInstance().get(PreferenceStore.APPLICATION_PREFERENCES_KEY) != null);
		// Answering No leaves the device list empty for b to fill by hand.
		press(window(MessageBox.class, text("TITLE_AUTO_DISCOVERY")), text("BUTTON_NO"));

		DMVProgressLabel label = s_Screen.m_ProcessLabel;
		edt(() -> {
			label.setMessage("working");
			return null;
		});
		await("status", () -> label.getText().contains("working"));
		edt(() -> {
			// The arguments give a single click (count 1) at point 2,2 of the label; that click
			// alone must clear the status text.
			label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false));
			return null;
		});
		await("cleared status", () -> label.getText().trim().isEmpty());
	}

	@Test
	public void b_addDeviceAndKeepAnUnansweringOneAsUnidentified() throws Exception
	{
		act(s_Screen, MainScreen.ACTION_ADD);
		AddDeviceDialog dialog = window(AddDeviceDialog.class, null);
		type(dialog, "127.0.0.11");
		press(dialog, text("BUTTON_ADD"));
		await("Alpha", () -> listed(s_Screen, "Alpha"));
		assertEquals("Alpha", edt(() -> ((DomainNode)((DefaultMutableTreeNode)s_Screen.m_RootNode.getFirstChild()).getUserObject()).getName()));

		// No array in ARRAYS has this address, so the connection fails. Answering Yes must still
		// keep the device, making two devices with Alpha.
		type(dialog, "127.0.0.99");
		press(dialog, text("BUTTON_ADD"));
		press(window(ConfirmationBox.class, text("TITLE_CONNECTION_FAILED")), text("BUTTON_YES"));
		await("unidentified device", () -> s_Screen.m_Devices.size() == 2);
		press(dialog, text("BUTTON_CLOSE"));
		await("dialog closed", () -> !dialog.isShowing());
	}

	@Test
	public void c_autoDiscoveryFindsTheArraysAndTheHost() throws Exception
	{
		act(s_Screen, MainScreen.ACTION_AUTO_DISCOVERY);
		press(window(MessageBox.class, text("TITLE_AUTO_DISCOVERY")), text("BUTTON_YES"));
		// Besides Beta being listed, the count must reach 4 (the two from b plus two found).
		// ACTION_ADD being enabled again is taken as discovery having ended.
		await("discovery", () -> listed(s_Screen, "Beta") && s_Screen.m_Devices.size() == 4
			&& s_Screen.m_Actions[MainScreen.ACTION_ADD].isEnabled());
	}

	@Test
	public void d_healthShowsAnArrayThatNeedsAttention() throws Exception
	{
		select(s_Screen, "Beta");
		// Beta's health line in ARRAYS is needs-attention; column 1 of the selected row must show
		// that status, and the panel's second component must become visible.
		await("Beta needs attention", () -> text("STATUS_NEEDS_ATTENTION").equals(s_Screen.m_Table.getValueAt(s_Screen.m_Table.getSelectedRow(), 1)));
		Component needsAttention = s_Screen.m_HealthPanel.getComponent(1);
		await("health panel", () -> needsAttention.isVisible());
	}

	@Test
	public void e_rescanOfTheHostFindsANewArrayAndAFailedOneLeavesTheWindowUsable() throws Exception
	{
		// The replace inserts Gamma just before the agent line, and the appended reaches line
		// gives the host agent Gamma's wwn. Passing null to select picks the row whose node type
		// is 1, which is the one rescanned.
		String arrays = ARRAYS.replace("agent", "array Gamma\nwwn 600a0b80000000000000000000000003\n"
			+ "controller 1 0721 127.0.1.41 1735689600\nfirmware 08.30.00.01\napplication 08.30.00.01\n"
			+ "class zaltevo.v0830api00.Manager\nhealth optimal\nagent") + "reaches 600a0b80000000000000000000000003\n";
		write(s_Arrays, arrays);
		select(s_Screen, null);
		act(s_Screen, MainScreen.ACTION_RESCAN);
		await("Gamma", () -> listed(s_Screen, "Gamma") && s_Screen.m_Actions[MainScreen.ACTION_ADD].isEnabled());

		// Moving the agent to an address that is not the one the window knows must make the next
		// rescan fail with the rescan error box.
		write(s_Arrays, arrays.replace("127.0.0.30", "127.0.0.39"));
		act(s_Screen, MainScreen.ACTION_RESCAN);
		MessageBox error = window(MessageBox.class, text("GUI_MESSAGE_EXCEPTION_RESCAN_TITLE"));
		// The error box is left open until ACTION_ADD is enabled again, so it is known to be up
		// while the window finishes synchronizing.
		await("monitor synchronized", () -> s_Screen.m_Actions[MainScreen.ACTION_ADD].isEnabled());
		press(error, text("BUTTON_OK"));
		await("error box closed", () -> !error.isShowing());
		JMenu help = s_Screen.getJMenuBar().getMenu(3);
		// A real mouse click through the window system, not a posted event, must open the Help
		// menu; the selection is cleared afterwards so the menu doesn't stay open for later tests.
		mouseClick(help, 5, 5);
		await("help menu opened by the mouse", () -> help.isPopupMenuVisible());
		edt(() -> {
			MenuSelectionManager.defaultManager().clearSelectedPath();
			return null;
		});
		// Puts back the working agent address with Gamma, so f can remove Gamma.
		write(s_Arrays, arrays);
	}

	@Test
	public void f_removeAskedForLeavesTreeTableAndDataStore() throws Exception
	{
		select(s_Screen, "Gamma");
		act(s_Screen, MainScreen.ACTION_REMOVE);
		press(window(MessageBox.class, text("TITLE_REMOVE_DEVICE")), text("BUTTON_YES"));
		await("removed", () -> !listed(s_Screen, "Gamma") && s_Screen.m_Actions[MainScreen.ACTION_ADD].isEnabled());
		// The store is read anew, so the removal must have reached the saved nodes as well as the
		// tree and table.
		for (Object node : new NodeProvider(new DataStore(true)).getNodes())
			assertFalse(((DomainNode)node).getName().equals("Gamma"));
	}

	@Test
	public void g_helpFromTheMenuF1AndADialog() throws Exception
	{
		act(s_Screen, MainScreen.ACTION_HELP);
		Window help = await("help", () -> helpWindow());
		edt(() -> {
			help.dispose();
			JOptionPane.getFrameForComponent(s_Screen).toFront();
			return null;
		});
		// Each poll that finds the tree unfocused requests focus, and a refused request (false)
		// also ends the wait; either way, dispatchEvent below delivers F1 straight to the tree.
		await("focus", () -> s_Screen.m_Tree.isFocusOwner() || !s_Screen.m_Tree.requestFocusInWindow());
		edt(() -> {
			s_Screen.m_Tree.dispatchEvent(new KeyEvent(s_Screen.m_Tree, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED));
			return null;
		});
		await("help by F1", () -> helpWindow()).dispose();
		act(s_Screen, MainScreen.ACTION_ADD);
		AddDeviceDialog dialog = window(AddDeviceDialog.class, null);
		press(dialog, text("BUTTON_HELP"));
		await("help of the dialog", () -> helpWindow()).dispose();
		press(dialog, text("BUTTON_CLOSE"));
		await("dialog closed", () -> !dialog.isShowing());
	}

	/**
	 * The first showing window that contains a JHelp; returning null lets await keep polling until
	 * one appears.
	 */
	private static Window helpWindow()
	{
		for (Window w : Window.getWindows())
			if (w.isShowing() && find(w, JHelp.class, null) != null)
				return w;
		return null;
	}

	@Test
	public void h_closingAddDeviceAfterAHostAgentWithAnOfflineControllerListsTheIncompletePath() throws Exception
	{
		// Delta's second controller is marked offline, and hostb reaches only Delta. Adding hostb
		// should find Delta with an incomplete path, which the dialog lists when Add Device
		// closes.
		write(s_Arrays, ARRAYS + "array Delta\nwwn 600a0b80000000000000000000000004\ncontroller 1 0731 127.0.0.51 1735689600\n"
			+ "controller 2 0732 127.0.0.52 1735689600 offline\nfirmware 08.30.00.01\napplication 08.30.00.01\n"
			+ "class zaltevo.v0830api00.Manager\nhealth optimal\nagent hostb 127.0.0.50\nreaches 600a0b80000000000000000000000004\n");
		act(s_Screen, MainScreen.ACTION_ADD);
		AddDeviceDialog dialog = window(AddDeviceDialog.class, null);
		type(dialog, "127.0.0.50");
		press(dialog, text("BUTTON_ADD"));
		await("Delta", () -> listed(s_Screen, "Delta"));
		press(dialog, text("BUTTON_CLOSE"));
		IncompletePathDialog paths = window(IncompletePathDialog.class, text("TITLE_INCOMPLETE_PATH_DIALOG"));
		JTable table = edt(() -> find(paths, JTable.class, null));
		assertEquals(1, table.getRowCount());
		assertEquals("Delta", table.getValueAt(0, 1));
		assertTrue(table.getDefaultRenderer(String.class) instanceof IncompletePathTableCellRenderer);

		press(paths, text("BUTTON_HELP"));
		Window help = await("help of the dialog", () -> helpWindow());
		JHelp page = edt(() -> find(help, JHelp.class, null));
		JTree contents = await("contents", () -> find(help, JTree.class, null));
		// Row 1 of the help contents tree, clicked at its vertical middle with the real mouse,
		// must change the shown page away from incomplete_path.
		Rectangle adding = edt(() -> contents.getRowBounds(1));
		mouseClick(contents, adding.x + 5, adding.y + adding.height / 2);
		await("page chosen by the mouse", () -> !"incomplete_path".equals(page.getModel().getCurrentID().getIDString()));
		press(paths, text("BUTTON_CLOSE"));
		await("dialogs closed", () -> !paths.isShowing() && !dialog.isShowing());
	}

	@Test
	public void i_exitStoresThePreferencesAndEndsTheProgram() throws Exception
	{
		exit(s_Screen);
		assertEquals(Integer.valueOf(0), s_ExitStatus);
		assertFalse(JOptionPane.getFrameForComponent(s_Screen).isDisplayable());
		// Reads the saved preferences anew after exit; the main window's size must have been
		// stored under its class-named key.
		Hashtable preferences = (Hashtable)new DataStore(true).get(PreferenceStore.APPLICATION_PREFERENCES_KEY);
		assertTrue(preferences.containsKey("zaltevo.dmv.MainScreen_SIZE"));
	}
}
