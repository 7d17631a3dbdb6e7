// Stand-in for the IBM Director console (com.tivoli.twg): runs one task's frame in the console.
package com.tivoli.twg.engine;

import com.tivoli.twg.console.TWGTaskFrameImplementor;

/**
 * Starts the frame of a task and learns from it when its user interface has
 * ended. Each start creates a task frame, gives it this activator, then calls
 * init and consoleStart; the frame calls resetGuiStatus once started and
 * guiExiting when its user interface ends.
 */
public class TWGTaskActivator
{
	private TWGTask m_Task;

	private boolean m_GuiActive = false;

	private boolean m_GuiExited = false;

	public TWGTaskActivator(TWGTask task)
	{
		m_Task = task;
	}

	/** Starts (or, if its interface is up, restarts) the task's frame. */
	public void start() throws Exception
	{
		TWGTaskFrameImplementor frame = (TWGTaskFrameImplementor) Class.forName(
				m_Task.getFrameClassName()).getConstructor().newInstance();
		synchronized (this)
		{
			m_GuiExited = false;
		}
		frame.setTaskActivator(this);
		frame.init();
		frame.consoleStart();
	}

	/** The frame's interface is up. */
	public synchronized void resetGuiStatus()
	{
		m_GuiActive = true;
	}

	/** The frame's interface has ended. */
	public synchronized void guiExiting()
	{
		m_GuiActive = false;
		m_GuiExited = true;
		notifyAll();
	}

	public synchronized boolean isGuiActive()
	{
		return m_GuiActive;
	}

	/** Waits until the frame's interface has ended. */
	public synchronized void waitForGuiExit() throws InterruptedException
	{
		while (!m_GuiExited)
		{
			wait();
		}
	}
}
