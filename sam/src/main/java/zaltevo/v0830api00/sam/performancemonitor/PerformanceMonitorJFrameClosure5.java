package zaltevo.v0830api00.sam.performancemonitor;

/**
 * Stops monitoring, as the Stop button does, after the starting values could not be read.
 */
class PerformanceMonitorJFrameClosure5 implements Runnable
{
	private final PerformanceMonitorJFrame.MonitorThread thread;

	PerformanceMonitorJFrameClosure5(PerformanceMonitorJFrame.MonitorThread thread)
	{
		this.thread = thread;
	}

	public void run()
	{
		// Clicks only while the button reads Stop, so a session the user already stopped is not
		// started again.
		if (thread.frame.m_StartButton.getText().equals(Resource.getString("STOP_BUTTON_TEXT"))) {
			thread.frame.m_StartButton.doClick();
		}
	}
}
