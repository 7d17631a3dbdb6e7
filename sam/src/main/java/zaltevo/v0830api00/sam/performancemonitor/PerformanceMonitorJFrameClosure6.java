package zaltevo.v0830api00.sam.performancemonitor;

/**
 * Stops monitoring, as the Stop button does, after the user chose not to continue after a read error.
 */
final class PerformanceMonitorJFrameClosure6 extends PerformanceMonitorJFrameClosure5
{
	PerformanceMonitorJFrameClosure6(PerformanceMonitorJFrame.MonitorThread thread)
	{
		// Does exactly what the parent does; a separate class for this cause of stopping.
		super(thread);
	}
}
