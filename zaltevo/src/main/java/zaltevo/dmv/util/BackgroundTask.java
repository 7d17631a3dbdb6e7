/*
 * Runs a subclass's performOp on its own thread, then reports the outcome on the Swing event
 * dispatch thread, calling the caller's done() on success or handleException() with the thrown
 * exception; with a null caller, nothing is reported.
 */
package zaltevo.dmv.util;

import javax.swing.SwingUtilities;

public abstract class BackgroundTask extends Thread {
	BackgroundTaskComplete m_Caller = null;
	Exception m_Exception = null;

	public BackgroundTask(BackgroundTaskComplete caller) {
		m_Caller = caller;

		if (m_Caller != null) {
			// The thread is named after the caller's class.
			setName(m_Caller.getClass().getName());
		}
	}
	
	public abstract void performOp() throws Exception;

	public void run() {
		try {
			performOp();

			if (m_Caller == null)
				return;

			// run callback on the event dispatch thread
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					m_Caller.done();
				}
			});

		} catch (final Exception e) {
			if (m_Caller != null) {
				// The exception is kept in a field that the queued callback reads later on the
				// event dispatch thread.
				m_Exception = e;

				// run callback on the event dispatch thread
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						m_Caller.handleException(m_Exception);
					}
				});
			}
		}
	}
}
