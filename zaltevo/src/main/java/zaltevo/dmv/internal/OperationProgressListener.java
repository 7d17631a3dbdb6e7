package zaltevo.dmv.internal;

import java.util.EventListener;

/**
 * Receives the progress of a long operation, such as the automatic discovery.
 */
public interface OperationProgressListener extends EventListener
{
	/**
	 * Check getEventType before relying on getPercent.
	 */
	public void operationProgressed(OperationProgressEvent event);
}
