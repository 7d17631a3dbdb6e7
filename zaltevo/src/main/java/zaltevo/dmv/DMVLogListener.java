package zaltevo.dmv;

import java.util.EventListener;

/**
 * Receives the DMVLogEvents of the node provider and the alert manager.
 */
public interface DMVLogListener extends EventListener
{
	/**
	 * Called once per reported error, with its text and code.
	 */
	public void doDMVLog(DMVLogEvent event);
}
