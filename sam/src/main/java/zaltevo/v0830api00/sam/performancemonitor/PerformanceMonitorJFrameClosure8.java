package zaltevo.v0830api00.sam.performancemonitor;

/**
 * Stops monitoring, as the Stop button does, after the volumes' ownership changed.
 */
final class PerformanceMonitorJFrameClosure8 extends PerformanceMonitorJFrameClosure5
{
	PerformanceMonitorJFrameClosure8(PerformanceMonitorJFrame.MonitorThread thread)
	{
		// Does exactly what the parent does; a separate class for this cause of stopping.
		super(thread);
	}
}
