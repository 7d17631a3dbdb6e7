// Stand-in for the IBM Director console (com.tivoli.twg): the task frame a task shows in the console.
package com.tivoli.twg.console;

import com.tivoli.twg.engine.TWGTaskActivator;

/**
 * The user interface of a task. The console creates it through its no-argument
 * constructor and then calls setTaskActivator, init and consoleStart.
 */
public interface TWGTaskFrameImplementor
{
	public void setTaskActivator(TWGTaskActivator activator);

	public TWGTaskActivator getTaskActivator();

	public void init();

	public void consoleStart();

	/** The console cancels the task (reason code). */
	public void consoleCancel(int reason);

	/** The server side of the task ended (reason code). */
	public void serverTaskEnded(int reason);
}
