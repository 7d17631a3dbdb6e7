package zaltevo.dmv;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Starts the main window on a data folder and simulated arrays of the test's
 * own, and drives it: waits are bounded polls of the Swing state.
 */
class WindowTestSupport
{
	static final String ARRAYS = "array Alpha\nwwn 600a0b80000000000000000000000001\n"
		+ "controller 1 0701 127.0.0.11 1735689600\ncontroller 2 0702 127.0.0.12 1735689600\n"
		+ "firmware 08.30.00.01\napplication 08.30.00.01\nclass zaltevo.v0830api00.Manager\nhealth optimal\n"
		+ "array Beta\nwwn 600a0b80000000000000000000000002\ncontroller 1 0711 127.0.0.21 1735689600\n"
		+ "firmware 08.30.00.01\napplication 08.30.00.01\nclass zaltevo.v0830api00.Manager\nhealth needs-attention\n"
		+ "agent hosta 127.0.0.30\nreaches 600a0b80000000000000000000000002\n";

	static File s_Folder;
	static File s_Arrays;
	/**
	 * Written by whichever thread calls System.exit and read by the test thread.
	 */
	static volatile Integer s_ExitStatus;

	/** Starts the program as its main does and returns its main window. */
	static MainScreen start(String arrays) throws Exception
	{
		// A new empty folder on each start, so nothing saved earlier is found and discovery is
		// offered.
		s_Folder = Files.createTempDirectory("emw").toFile();
		s_Arrays = new File(s_Folder, "arrays.txt");
		write(s_Arrays, arrays);
		System.setProperty("zaltevo.datadir", s_Folder.getPath());
		System.setProperty("zaltevo.simulated.arrays", s_Arrays.getPath());
		// One-second polling keeps the waits for the monitor short.
		System.setProperty("zaltevo.poll.seconds", "1");
		s_ExitStatus = null;
		MainScreen.main(new String[0]);
		// The frame is found by its title; MainScreen is a component inside it.
		return await("main window", () -> {
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && f.getTitle().equals(SalsaResource.getString("DMV_MAIN_SCREEN_TITLE")))
					return (MainScreen)find(f, MainScreen.class, null);
			return null;
		});
	}

	/** Exits through File > Exit; the JVM's exit is caught and its status kept. */
	static void exit(MainScreen screen) throws Exception
	{
		exit(screen, false);
	}

	/** Exits through File > Exit or the window's close box. */
	static void exit(MainScreen screen, boolean closeBox) throws Exception
	{
		s_ExitStatus = null;
		// The SecurityException thrown from checkExit escapes on the exiting thread; only that
		// exception is kept out of the log.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			if (!(e instanceof SecurityException && String.valueOf(e.getMessage()).startsWith("exit ")))
				e.printStackTrace();
		});
		// Every permission is allowed except exit, which is recorded and then refused, so the JVM
		// keeps running the tests.
		System.setSecurityManager(new SecurityManager()
		{
			public void checkPermission(Permission p)
			{
			}

			public void checkExit(int status)
			{
				s_ExitStatus = status;
				throw new SecurityException("exit " + status);
			}
		});
		try
		{
			Window frame = javax.swing.JOptionPane.getFrameForComponent(screen);
			if (closeBox)
				SwingUtilities.invokeLater(() -> frame.dispatchEvent(new java.awt.event.WindowEvent(frame, java.awt.event.WindowEvent.WINDOW_CLOSING)));
			else
				act(screen, MainScreen.ACTION_EXIT);
			await("exit", () -> s_ExitStatus);
		}
		finally
		{
			// Removed even when the wait times out, so no later code is stopped from exiting.
			System.setSecurityManager(null);
		}
	}

	static void write(File file, String text) throws Exception
	{
		// ISO_8859_1 writes one byte per character.
		Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
	}

	/** Runs on the event thread and returns the result. */
	static <T> T edt(Callable<T> c) throws Exception
	{
		// Arrays carry the result and the error out of the lambda, which cannot assign locals.
		Object[] result = new Object[1];
		Exception[] error = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result[0] = c.call();
			}
			catch (Exception e)
			{
				error[0] = e;
			}
		});
		// An exception on the event thread is rethrown on the caller's thread.
		if (error[0] != null)
			throw error[0];
		return (T)result[0];
	}

	/** Polls the condition on the event thread until it gives non-null (not false). */
	static <T> T await(String what, Callable<T> c) throws Exception
	{
		// Polls every 50 ms for at most 30 seconds.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50))
		{
			T value = edt(c);
			// Boolean.FALSE counts as not ready, so a condition may return either a Boolean or an
			// object.
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
		}
		StringBuilder windows = new StringBuilder();
		for (Window w : Window.getWindows())
			if (w.isShowing())
				windows.append(' ').append(w.getClass().getSimpleName()).append('/').append(w instanceof java.awt.Dialog ? ((java.awt.Dialog)w).getTitle() + ": " + message(w) : "");
		fail("timed out waiting for " + what + "; showing:" + windows);
		return null;
	}

	/** Waits for a showing window of that class (and title, when given). */
	static <T extends Window> T window(Class<T> type, String title) throws Exception
	{
		return await(type.getSimpleName() + " " + title, () -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && type.isInstance(w) && (title == null || title.equals(w instanceof Frame
					? ((Frame)w).getTitle() : ((java.awt.Dialog)w).getTitle())))
					return (T)w;
			return null;
		});
	}

	/** The first component of that class in the container whose text or name is the given one. */
	static <T extends Component> T find(Container c, Class<T> type, String text)
	{
		for (Component child : c.getComponents())
		{
			// Depth-first; matches the name, or the text of a button.
			if (type.isInstance(child) && (text == null || text.equals(child.getName())
				|| child instanceof AbstractButton && text.equals(((AbstractButton)child).getText())))
				return (T)child;
			if (child instanceof Container)
			{
				T found = find((Container)child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Every component of that class in the container, in order. */
	static <T extends Component> java.util.List<T> all(Container c, Class<T> type)
	{
		java.util.List<T> found = new java.util.ArrayList<T>();
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				found.add((T)child);
			if (child instanceof Container)
				found.addAll(all((Container)child, type));
		}
		return found;
	}

	/** The text a box shows. */
	static String message(Container box)
	{
		StringBuilder text = new StringBuilder();
		for (javax.swing.JTextArea area : all(box, javax.swing.JTextArea.class))
			text.append(area.getText());
		return text.toString();
	}

	/** Adds the device at the address through Edit > Add Device. */
	static void addDevice(MainScreen screen, String address) throws Exception
	{
		int devices = edt(() -> screen.m_Devices.size());
		act(screen, MainScreen.ACTION_ADD);
		AddDeviceDialog dialog = window(AddDeviceDialog.class, null);
		type(dialog, address);
		press(dialog, SalsaResource.getString("BUTTON_ADD"));
		await("device at " + address, () -> screen.m_Devices.size() > devices);
		press(dialog, SalsaResource.getString("BUTTON_CLOSE"));
		await("dialog closed", () -> !dialog.isShowing());
	}

	/** Clicks the enabled button of that text in the window, without waiting for what it opens. */
	static void press(Container c, String text) throws Exception
	{
		clickWhen("button " + text, () -> {
			AbstractButton b = find(c, AbstractButton.class, text);
			return b != null && b.isShowing() && b.isEnabled() ? b : null;
		});
	}

	/** Chooses the main window's menu item once it is enabled. */
	static void act(MainScreen screen, int action) throws Exception
	{
		clickWhen("action " + action, () -> screen.m_Actions[action].isEnabled() ? screen.m_Actions[action] : null);
	}

	/**
	 * Clicks the button once the finder gives it, in the same event that finds it (so that
	 * no queued event disables it in between), without waiting for what it opens.
	 */
	static void clickWhen(String what, Supplier<AbstractButton> finder) throws Exception
	{
		boolean[] clicked = new boolean[1];
		await(what, () -> {
			// Each poll queues one try and reads the flag; the flag is set on the event thread, so
			// a later poll sees the click and no second click is made.
			SwingUtilities.invokeLater(() -> {
				AbstractButton b = clicked[0] ? null : finder.get();
				if (b != null)
				{
					clicked[0] = true;
					b.doClick();
				}
			});
			return clicked[0];
		});
	}

	/** Clicks at that point of the component through the window system, as the user's mouse does. */
	static void mouseClick(Component c, int x, int y) throws Exception
	{
		// Robot works in screen coordinates, so the offset is added to the component's position on
		// screen.
		java.awt.Point at = edt(() -> c.getLocationOnScreen());
		java.awt.Robot robot = new java.awt.Robot();
		robot.mouseMove(at.x + x, at.y + y);
		robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
	}

	static void click(AbstractButton b)
	{
		SwingUtilities.invokeLater(b::doClick);
	}

	static void type(Container c, String text) throws Exception
	{
		edt(() -> {
			javax.swing.JTextField field = find(c, javax.swing.JTextField.class, null);
			field.setText(text);
			// A key release after setText makes listeners react as if the text had been typed.
			field.dispatchEvent(new java.awt.event.KeyEvent(field, java.awt.event.KeyEvent.KEY_RELEASED, 0, 0,
				java.awt.event.KeyEvent.VK_END, java.awt.event.KeyEvent.CHAR_UNDEFINED));
			return null;
		});
	}

	/** Selects the device of that name (a host agent's server for null) in the table. */
	static void select(MainScreen screen, String name) throws Exception
	{
		int row = await(name + " in the table", () -> {
			for (int r = 0; r < screen.m_Devices.size(); r++)
			{
				zaltevo.dmv.internal.DomainNode node = (zaltevo.dmv.internal.DomainNode)screen.m_Devices.elementAt(r);
				// Node type 1 is what select takes for a host agent's server when the name is
				// null.
				if (name == null ? node.getNodeType() == 1 : name.equals(node.getName()))
					return r;
			}
			return null;
		});
		edt(() -> {
			screen.m_Table.setRowSelectionInterval(row, row);
			return null;
		});
	}

	/** Whether the device of that name is in the table (on the event thread). */
	static boolean listed(MainScreen screen, String name)
	{
		for (int r = 0; r < screen.m_Table.getRowCount(); r++)
			if (name.equals(screen.m_Table.getValueAt(r, 0)))
				return true;
		return false;
	}
}
