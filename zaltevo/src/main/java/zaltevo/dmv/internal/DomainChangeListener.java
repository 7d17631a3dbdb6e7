package zaltevo.dmv.internal;

import java.util.EventListener;

/**
 * Receives the changes of the device graph.
 */
public interface DomainChangeListener extends EventListener
{
	/**
	 * Called synchronously on the thread that changed the graph.
	 */
	public void domainChanged(DomainChangeEvent event);
}
