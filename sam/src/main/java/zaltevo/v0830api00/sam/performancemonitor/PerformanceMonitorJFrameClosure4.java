package zaltevo.v0830api00.sam.performancemonitor;

/**
 * Shows the figures the monitor thread has just computed.
 */
final class PerformanceMonitorJFrameClosure4 implements Runnable
{
	private final PerformanceMonitorJFrame.MonitorThread thread;

	PerformanceMonitorJFrameClosure4(PerformanceMonitorJFrame.MonitorThread thread)
	{
		this.thread = thread;
	}

	public void run()
	{
		// Every row's figures may have changed, so the whole table is redrawn rather than single
		// cells.
		thread.frame.m_DataTableModel.fireTableDataChanged();
	}
}
