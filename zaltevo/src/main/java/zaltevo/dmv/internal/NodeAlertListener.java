package zaltevo.dmv.internal;

import java.util.EventListener;

/**
 * Receives the critical events of the storage arrays.
 */
public interface NodeAlertListener extends EventListener
{
	/**
	 * Called synchronously, once per listener, on the thread that fired it.
	 */
	public void nodeAlerted(NodeAlertEvent event);
}
