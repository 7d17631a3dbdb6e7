/*
 * Opens the script editor from the main window on the one simulated array added at start and
 * checks its commands. These include verify, execute and execute-only, a syntax error that points
 * to its line, saving and loading scripts and output, Load Configuration, a firmware download that
 * restarts the run, and cancelling a long run. Each test opens its own editor through open and
 * closes it again. The array keeps whatever name the last rename gave it, so tests ask array() for
 * it. run sets a script, picks a menu item and waits for text from the editor's resources in the
 * output; menu waits for an enabled item, and choose answers the file chooser a command opens.
 */
package zaltevo.dmv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static zaltevo.dmv.WindowTestSupport.*;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import zaltevo.dmv.scriptframe.Resource;
import zaltevo.dmv.scriptframe.ScriptEngineJFrame;
import zaltevo.dmv.util.MessageBox;

/**
 * The script editor opened from the main window on a simulated array: verify, execute,
 * a syntax error, files, and Load Configuration.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptEditorTest
{
	private static MainScreen s_Screen;

	@BeforeClass
	public static void startWithAlpha() throws Exception
	{
		s_Screen = start(ARRAYS);
		press(window(MessageBox.class, SalsaResource.getString("TITLE_AUTO_DISCOVERY")), SalsaResource.getString("BUTTON_NO"));
		addDevice(s_Screen, "127.0.0.11");
	}

	@AfterClass
	public static void exitWindow() throws Exception
	{
		exit(s_Screen);
	}

	/** Closes what a failed test left open. */
	@After
	public void closeEditors() throws Exception
	{
		// Without this, a window left open by a failed test could be found by the next test's
		// window or await lookups.
		edt(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && (w instanceof ScriptEngineJFrame || w instanceof MessageBox))
					w.dispose();
			return null;
		});
	}

	/** The array's name as the main window shows it. */
	private static String array() throws Exception
	{
		// Read from the window each time because tests rename the array (Gamma, Delta, Epsilon);
		// it is the only device added, so it is element 0.
		return edt(() -> ((zaltevo.dmv.internal.DomainNode)s_Screen.m_Devices.elementAt(0)).getName());
	}

	private static String se(String key)
	{
		return Resource.getString(key);
	}

	/** Opens the editor on the array through Tools > Execute Script and waits for its engine. */
	private static ScriptEngineJFrame open(String array) throws Exception
	{
		select(s_Screen, array);
		act(s_Screen, MainScreen.ACTION_EXECUTE_SCRIPT);
		ScriptEngineJFrame frame = window(ScriptEngineJFrame.class, null);
		// The title gaining the default script name is the sign the engine is ready; while the
		// editor is open, Execute Script must be disabled in the main window.
		await("engine", () -> frame.getTitle().contains(se("SE_DEFAULT_SCRIPT_NAME")));
		assertFalse(s_Screen.m_Actions[MainScreen.ACTION_EXECUTE_SCRIPT].isEnabled());
		return frame;
	}

	/** The script (0) or output (1) area. */
	private static JTextArea area(ScriptEngineJFrame frame, int which)
	{
		// Index 0 is the script area and 1 the output area, by component order in the content
		// pane.
		return all(frame.getContentPane(), JTextArea.class).get(which);
	}

	/** Chooses the editor's menu item of that key once it is enabled and the editor is idle. */
	private static void menu(ScriptEngineJFrame frame, String key) throws Exception
	{
		click(await(key, () -> {
			for (int m = 0; m < frame.getJMenuBar().getMenuCount(); m++)
			{
				JMenu menu = frame.getJMenuBar().getMenu(m);
				// JMenu.getItem returns null for entries that are not menu items, such as
				// separators. Both the menu and the item must be enabled, so the click lands only
				// when the editor accepts commands.
				for (int i = 0; i < menu.getItemCount(); i++)
					if (menu.isEnabled() && menu.getItem(i) != null && se(key).equals(menu.getItem(i).getText())
						&& menu.getItem(i).isEnabled())
						return menu.getItem(i);
			}
			return null;
		}));
	}

	/** Sets the script, runs the menu item and returns the output once it holds the text of doneKey. */
	private static String run(ScriptEngineJFrame frame, String script, String key, String doneKey) throws Exception
	{
		edt(() -> {
			area(frame, 0).setText(script);
			// Clearing the output keeps text from an earlier run from satisfying the wait below.
			area(frame, 1).setText("");
			return null;
		});
		menu(frame, key);
		// Menu 2 being enabled again is part of the condition, so the output is returned only
		// after the run has given that menu back, not as soon as the text first appears.
		return await(doneKey, () -> frame.getJMenuBar().getMenu(2).isEnabled() && area(frame, 1).getText().contains(se(doneKey))
			? area(frame, 1).getText() : null);
	}

	/** File > Exit with the script changed: answers No to saving it. */
	private static void exitDiscarding(ScriptEngineJFrame frame) throws Exception
	{
		menu(frame, "SE_MENU_EXIT");
		// The save prompt's title is the frame title cut at its last " - ".
		String title = frame.getTitle().substring(0, frame.getTitle().lastIndexOf(" - "));
		press(window(MessageBox.class, title), SalsaResource.getString("BUTTON_NO"));
		await("closed", () -> !frame.isDisplayable());
	}

	/** Waits for the file chooser and chooses the file, or cancels it for none. */
	private static void choose(File file) throws Exception
	{
		JFileChooser chooser = await("file chooser", () -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && find(w, JFileChooser.class, null) != null)
					return find(w, JFileChooser.class, null);
			return null;
		});
		// Selecting and approving on the event thread acts as a user's choice, and cancelSelection
		// gives the "no file" case.
		edt(() -> {
			if (file == null)
				chooser.cancelSelection();
			else
			{
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
			return null;
		});
	}

	@Test
	public void a_verifyThenExecuteShowsAndRenamesTheArray() throws Exception
	{
		ScriptEngineJFrame frame = open(array());
		String script = "show storageArray;\nset storageArray userLabel=\"Gamma\";\n";
		String out = run(frame, script, "SE_MENU_VERIFY", "SE_SYNTAX_CHECK_COMPLETE");
		// Verify alone: no executing text, and the arrays file still names Alpha, so the rename
		// was not applied.
		assertFalse(out.contains(se("SE_EXECUTING_SCRIPT")));
		assertTrue(Files.readString(s_Arrays.toPath()).contains("array Alpha"));

		out = run(frame, script, "SE_MENU_EXECUTE", "SE_EXECUTING_SCRIPT_COMPLETE");
		// Execute runs the syntax check first and then the statements; the show output must carry
		// Alpha's name and its firmware from ARRAYS, and the rename must reach both the file and
		// the main window.
		assertTrue(out, out.contains(se("SE_PERFORMING_SYNTAX_CHECK")) && out.contains("Alpha") && out.contains("08.30.00.01"));
		assertTrue(Files.readString(s_Arrays.toPath()).contains("array Gamma"));
		await("Gamma in the main window", () -> listed(s_Screen, "Gamma") && frame.getTitle().startsWith("Gamma"));

		// Execute Only must skip the syntax check entirely, while still applying the rename back
		// to Alpha.
		out = run(frame, "set storageArray userLabel=\"Alpha\";", "SE_MENU_EXECUTE_ONLY", "SE_EXECUTING_SCRIPT_COMPLETE");
		assertFalse(out.contains(se("SE_PERFORMING_SYNTAX_CHECK")));
		await("Alpha again", () -> listed(s_Screen, "Alpha"));
		exitDiscarding(frame);
		await("Execute Script enabled", () -> s_Screen.m_Actions[MainScreen.ACTION_EXECUTE_SCRIPT].isEnabled());
	}

	@Test
	public void b_syntaxErrorNamesTheLineAndAClickGoesThere() throws Exception
	{
		ScriptEngineJFrame frame = open(array());
		String out = run(frame, "show storageArray;\nshow storageArrays;\n", "SE_MENU_EXECUTE", "SE_PERFORMING_SYNTAX_CHECK");
		out = await("error", () -> frame.getJMenuBar().getMenu(2).isEnabled() && area(frame, 1).getText().contains("line 2")
			? area(frame, 1).getText() : null);
		assertFalse(out, out.contains(se("SE_EXECUTING_SCRIPT")));
		JTextArea output = area(frame, 1);
		assertEquals("show storageArrays;\n", edt(() -> {
			output.setCaretPosition(output.getText().indexOf("line 2"));
			output.dispatchEvent(new MouseEvent(output, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
			return area(frame, 0).getSelectedText();
		}));
		exitDiscarding(frame);
	}

	@Test
	public void c_saveAndLoadAScriptAndSaveTheOutput() throws Exception
	{
		ScriptEngineJFrame frame = open(array());
		run(frame, "show storageArray;\n", "SE_MENU_EXECUTE", "SE_EXECUTING_SCRIPT_COMPLETE");
		menu(frame, "SE_MENU_SAVE_SCRIPT_AS");
		// Saving under "mine" must write mine.scr, with the editor adding the extension, and
		// retitle the frame; the output is saved the same way to out.txt.
		choose(new File(s_Folder, "mine"));
		File saved = new File(s_Folder, "mine.scr");
		await("saved", () -> frame.getTitle().endsWith("mine.scr"));
		assertEquals("show storageArray;\n", Files.readString(saved.toPath()));
		menu(frame, "SE_MENU_SAVE_OUTPUT_AS");
		choose(new File(s_Folder, "out"));
		await("output", () -> new File(s_Folder, "out.txt").exists());
		assertTrue(Files.readString(new File(s_Folder, "out.txt").toPath()).contains("Storage array: "));

		menu(frame, "SE_MENU_NEW");
		await("new", () -> area(frame, 0).getText().isEmpty() && frame.getTitle().endsWith(se("SE_DEFAULT_SCRIPT_NAME")));
		menu(frame, "SE_MENU_LOAD_SCRIPT");
		// Cancelling the load must leave the editor open; the load after it picks the saved file,
		// and the chooser's folder must be remembered as the load directory.
		choose(null);
		assertTrue("cancelling a load keeps the editor", edt(() -> frame.isDisplayable()));
		menu(frame, "SE_MENU_LOAD_SCRIPT");
		choose(saved);
		await("loaded", () -> area(frame, 0).getText().equals("show storageArray;\n") && frame.getTitle().endsWith("mine.scr"));
		assertEquals(s_Folder, PreferenceStore.getInstance().get("zaltevo.dmv.scriptframe.ScriptEngineJFrameLoad_DIR"));
		edt(() -> {
			area(frame, 0).append("on error stop;\n");
			return null;
		});
		menu(frame, "SE_MENU_SAVE");
		await("saved again", () -> Files.readString(saved.toPath()).endsWith("on error stop;\n"));
		// The script was just saved, so exit is expected to close without a prompt, unlike
		// exitDiscarding.
		menu(frame, "SE_MENU_EXIT");
		await("closed", () -> !frame.isDisplayable());
	}

	@Test
	public void d_loadConfigurationOffersEditOrExecute() throws Exception
	{
		File config = new File(s_Folder, "delta.cfg");
		write(config, "set storageArray userLabel=\"Delta\";\n");
		select(s_Screen, array());
		act(s_Screen, MainScreen.ACTION_LOAD_CONFIGURATION);
		// The first prompt is answered No, and the action must then be available again, since act
		// waits for it to be enabled. The second prompt is answered Yes, which leads to the file
		// chooser.
		press(window(MessageBox.class, se("INITIAL_DIALOG_TITLE")), SalsaResource.getString("BUTTON_NO"));
		act(s_Screen, MainScreen.ACTION_LOAD_CONFIGURATION);
		press(window(MessageBox.class, se("INITIAL_DIALOG_TITLE")), SalsaResource.getString("BUTTON_YES"));
		choose(config);
		ScriptEngineJFrame frame = window(ScriptEngineJFrame.class, null);
		// The edit-or-execute box is known only by its Execute button, so every showing message
		// box is searched for one.
		MessageBox box = await("edit or execute", () -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof MessageBox
					&& find((MessageBox)w, JButton.class, SalsaResource.getString("BUTTON_EXECUTE")) != null)
					return (MessageBox)w;
			return null;
		});
		press(box, SalsaResource.getString("BUTTON_EXECUTE"));
		await("Delta", () -> listed(s_Screen, "Delta") && area(frame, 1).getText().contains(se("SE_EXECUTING_SCRIPT_COMPLETE")));
		assertEquals("set storageArray userLabel=\"Delta\";\n", edt(() -> area(frame, 0).getText()));
		menu(frame, "SE_MENU_EXIT");
		await("closed", () -> !frame.isDisplayable() && s_Screen.m_Actions[MainScreen.ACTION_LOAD_CONFIGURATION].isEnabled());
	}

	@Test
	public void e_downloadRestartsTheEngineAndResumesWithThePasswordAndCancelStopsARun() throws Exception
	{
		// Adds a password line after each "health optimal" line of the arrays file; the script's
		// first statement sets the same password for the session.
		write(s_Arrays, Files.readString(s_Arrays.toPath()).replace("health optimal", "health optimal\npassword secret"));
		ScriptEngineJFrame frame = open(array());
		File firmware = new File(s_Folder, "firmware.dlp");
		// A package in the form DownloadablePackageWrapper reads: a header line, then one firmware
		// line whose version fits its NN.NN.NN.NN pattern.
		write(firmware, "Controller downloadable package\nfirmware 08.30.01.00\n");
		String out = run(frame, "set session password=\"secret\";\ndownload storageArray firmware file=\"" + firmware
			+ "\";\nset storageArray userLabel=\"Epsilon\";\n" + "show storageArray;\n".repeat(100), "SE_MENU_EXECUTE", "SE_EXECUTING_SCRIPT_COMPLETE");
		// The restart notice must be present and not at the very start (an index above 0, so -1
		// fails). The rename that follows the download and the new firmware version must also
		// show.
		assertTrue(out, out.indexOf(se("SE_RESTARTING_SCRIPT")) > 0 && out.contains("Epsilon") && out.contains("Firmware version: 08.30.01.00"));
		await("Epsilon", () -> listed(s_Screen, "Epsilon"));

		edt(() -> {
			area(frame, 0).setText("show storageArray;\n".repeat(2000));
			return null;
		});
		menu(frame, "SE_MENU_EXECUTE_ONLY");
		// Execute Only on 2000 statements must raise a box titled with the frame's base title; its
		// Cancel must leave the canceled text in the output.
		press(window(MessageBox.class, frame.getTitle().substring(0, frame.getTitle().lastIndexOf(" - "))), SalsaResource.getString("BUTTON_CANCEL"));
		await("canceled", () -> area(frame, 1).getText().contains(se("SE_EXECUTING_SCRIPT_CANCELED")));
		exitDiscarding(frame);
	}
}
