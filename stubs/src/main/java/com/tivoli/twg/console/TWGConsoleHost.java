// Stand-in for the IBM Director console (com.tivoli.twg): a console that runs one extension's tasks.
package com.tivoli.twg.console;

import com.tivoli.twg.engine.TWGExtension;
import com.tivoli.twg.engine.TWGTask;
import com.tivoli.twg.engine.TWGTaskActivator;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * java com.tivoli.twg.console.TWGConsoleHost EXTENSION_CLASS constructs the
 * extension, calls its InitClassInstances, and starts the first task it
 * registered (from this thread, as the console does). Each line "start" read
 * from the standard input starts the task again. The host ends when the
 * task's interface ends (guiExiting).
 */
public class TWGConsoleHost
{
	public static void main(String[] args) throws Exception
	{
		if (args.length != 1)
		{
			System.err.println("usage: TWGConsoleHost EXTENSION_CLASS");
			System.exit(2);
		}

		final TWGTaskActivator activator = launch(args[0]);

		Thread commands = new Thread("TWGConsoleHost commands")
		{
			public void run()
			{
				try
				{
					BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
					String line;
					while ((line = in.readLine()) != null)
					{
						if (line.trim().equals("start"))
						{
							activator.start();
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		commands.setDaemon(true);
		commands.start();

		activator.waitForGuiExit();
		System.exit(0);
	}

	/**
	 * Initializes the extension named extensionClass, starts the first task it
	 * registered and returns that task's activator.
	 */
	public static TWGTaskActivator launch(String extensionClass) throws Exception
	{
		TWGExtension extension = (TWGExtension) Class.forName(extensionClass)
				.getConstructor().newInstance();
		extension.InitClassInstances();

		String[] ids = TWGTask.getTaskIDs();
		if (ids.length == 0)
		{
			throw new IllegalStateException(extensionClass + " registered no task");
		}

		TWGTaskActivator activator = new TWGTaskActivator(TWGTask.getTask(ids[0]));
		activator.start();
		return activator;
	}
}
