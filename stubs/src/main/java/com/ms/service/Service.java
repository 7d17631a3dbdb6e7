// Stand-in for the NT service framework of the Microsoft SDK for Java (com.ms.service): the members a service calls and overrides.
package com.ms.service;

/**
 * Base class of a service. The service's constructor starts it (reporting
 * progress with CheckPoint, then setRunning); the host calls handleStop or
 * handleShutdown when the service is asked to end. ServiceHost is the host.
 */
public abstract class Service
{
	static final int STOPPED = 1;

	static final int START_PENDING = 2;

	static final int STOP_PENDING = 3;

	static final int RUNNING = 4;

	private int m_State = START_PENDING;

	protected Service()
	{
	}

	/** Still starting; the next report comes within waithint milliseconds. */
	protected void CheckPoint(int waithint)
	{
		// This stub ignores waithint, which the Windows framework reports to the service control
		// manager.
		setState(START_PENDING);
	}

	/** Started; controls tells which requests (stop, shutdown) it accepts. */
	protected void setRunning(int controls)
	{
		setState(RUNNING);
	}

	/** Stopping; done within waithint milliseconds. */
	protected void setStopping(int waithint)
	{
		setState(STOP_PENDING);
	}

	/** Asked to stop; returns true once stopped. */
	protected boolean handleStop()
	{
		return true;
	}

	/** The system shuts down; returns true once stopped. */
	protected boolean handleShutdown()
	{
		return handleStop();
	}

	synchronized int getState()
	{
		return m_State;
	}

	synchronized void setState(int state)
	{
		m_State = state;
		notifyAll();
	}
}
