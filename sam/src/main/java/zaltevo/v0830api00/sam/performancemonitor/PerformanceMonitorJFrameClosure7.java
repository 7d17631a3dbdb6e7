package zaltevo.v0830api00.sam.performancemonitor;

/**
 * Stops monitoring, as the Stop button does, after a controller's boot time changed.
 */
final class PerformanceMonitorJFrameClosure7 extends PerformanceMonitorJFrameClosure5
{
	PerformanceMonitorJFrameClosure7(PerformanceMonitorJFrame.MonitorThread thread)
	{
		// Does exactly what the parent does; a separate class for this cause of stopping.
		super(thread);
	}
}
