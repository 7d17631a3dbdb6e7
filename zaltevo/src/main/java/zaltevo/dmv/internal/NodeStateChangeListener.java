package zaltevo.dmv.internal;

import java.util.EventListener;

/**
 * Receives the state and status changes of the nodes.
 */
public interface NodeStateChangeListener extends EventListener
{
	/**
	 * Read getEventType to tell a state change (1) from a status change (2).
	 */
	public void nodeStateChanged(NodeStateChangeEvent event);
}
