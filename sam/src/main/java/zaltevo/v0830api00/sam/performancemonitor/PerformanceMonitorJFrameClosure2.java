package zaltevo.v0830api00.sam.performancemonitor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * When the settings dialog is gone, gives the focus back to the monitor's Start button.
 */
final class PerformanceMonitorJFrameClosure2 extends WindowAdapter
{
	private final PerformanceMonitorJFrame frame;

	PerformanceMonitorJFrameClosure2(PerformanceMonitorJFrame frame)
	{
		this.frame = frame;
	}

	public void windowClosed(WindowEvent e)
	{
		// The monitor is raised before the focus request, so the Start button's window is the one
		// in front.
		frame.toFront();
		frame.m_StartButton.requestFocus();
	}
}
