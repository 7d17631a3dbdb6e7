package zaltevo.dmv.pm;

import zaltevo.dmv.AlertManager;
import zaltevo.dmv.DMVLogEvent;
import zaltevo.dmv.DMVLogListener;
import zaltevo.dmv.internal.InternalResource;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.shared.SystemLogger;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Vector;

/**
 * Queues log events from the node provider and the alert manager and writes them to the system log
 * one at a time. The agent thread hands each event to a task thread, then waits until that task
 * clears the busy flag.
 */
public class PMLogListener implements DMVLogListener {

	private PMLogAgent m_PMLogAgent;
	private Vector m_EventQueue;
	private NodeProvider m_NodeProvider;
	private AlertManager m_AlertManager;
	private SystemLogger m_SystemLogger;
	private boolean m_IsShutdownRequested = false;

	/**
	 * A worker thread
	 */
	private static class PMLogAgent extends Thread {
		private final PMLogListener listener;
		/**
		 * Guarded by the queue's monitor. It is true from hand-off until the task finishes, so
		 * normally one task runs at a time and events are logged in arrival order.
		 */
		private boolean m_LogListenerBusy;

		/** Class Constructor
		 * 
		 * @param listener
		 */
		public PMLogAgent(PMLogListener listener) {
			super("PMLogAgent");
			this.listener = listener;
			m_LogListenerBusy = false;
		}

		/**
		 * A worker thread for processing log events.  This thread takes a log event from the log event queue
		 * and creates a thread to process that event.   
		 */
		public void run() {
			DMVLogEvent event = null;

			for (;;) {
				synchronized (listener.m_EventQueue) {
					// Waits in a loop because a wakeup may be spurious or meant for the other
					// condition. Only a shutdown request leaves the loop early.
					while (listener.m_EventQueue.isEmpty() || m_LogListenerBusy) {
						try {
							listener.m_EventQueue.wait();
						}
						catch (InterruptedException e) { }
						if (listener.m_IsShutdownRequested) {
							break;
						}
					}

					// An empty queue here means the loop was left for shutdown, so the thread
					// ends. Events still queued are taken first.
					if (listener.m_EventQueue.isEmpty()) { // shutdown
						return;
					}

					event = (DMVLogEvent) listener.m_EventQueue.firstElement();
					listener.m_EventQueue.removeElementAt(0);
					// Trimming releases the vector's spare capacity after each removal.
					listener.m_EventQueue.trimToSize();
					m_LogListenerBusy = true;
				}	// synchronized
				// The task starts outside the lock, so doDMVLog can keep queuing while it runs.
				new PMLogTask(this, event).start();
			} // for
		} // run

		/**
		 * Inner class that processes the log events
		 */
		private static class PMLogTask extends Thread {
			private final PMLogAgent agent;
			DMVLogEvent m_Event;

			/** Class Constructor
			 * 
			 * @param agent
			 * @param event
			 */
			public PMLogTask(PMLogAgent agent, DMVLogEvent event) {
				this.agent = agent;
				m_Event = event;
			}

			/**
			 * Sets the agent's busy flag and wakes the threads waiting on the event queue
			 * 
			 * @param isLogListenerBusy
			 */
			void notifyThread(boolean isLogListenerBusy) {
				synchronized (agent.listener.m_EventQueue) {
					agent.m_LogListenerBusy = isLogListenerBusy;
					// notifyAll wakes the agent even when other threads also wait on the queue.
					agent.listener.m_EventQueue.notifyAll();
				}
			}	// notifyThread()

			/**
			 * Writes a log message describing the log event to the system logger
			 */
			public void run() {
				String message = new String();
				Object[] messageArgs = new Object[4];				
				switch(m_Event.getErrorCode()) {
				// The event description is parsed back into the arguments of the
				// MANAGEMENT_CLASS_NOT_FOUND template and reformatted into the monitor message. If
				// parsing fails, the four-slot array of nulls is used.
				case 0:
				    	MessageFormat form = new MessageFormat( InternalResource.getString("MANAGEMENT_CLASS_NOT_FOUND"));
				    	try {
				    	    messageArgs = form.parse( m_Event.getDescription() );
				    	} catch( ParseException e ) {}
					message = MessageFormat.format(
							PMResource.getString("PM_MANAGEMENT_CLASS_NOT_FOUND")
					, messageArgs );
					break;
				case 8:
					message = PMResource.getString("PM_SNMP_UNKNOWNHOST_ERROR");
					break;
				case 4:
					message = PMResource.getString("PM_SNMP_SOCKET_ERROR");
					break;
				case 5: 
					message = PMResource.getString("PM_SNMP_SEND_IOERROR");
					break;
				case 14:
					message = PMResource.getString("PM_SMTP_UNKNOWNCMD_ERROR");
					break;
				case 10:
					message = PMResource.getString("PM_SMTP_SOCKET_ERROR");
					break;
				case 13:
					message = PMResource.getString("PM_SMTP_TIMEOUT_ERROR");
					break;
				case 3:
					message = PMResource.getString("PM_MAIL_SERVER_ERROR");
					break;
				case 11:
					message = PMResource.getString("PM_SMTP_STREAM_ERROR");
					break;
				case 12:
					message = PMResource.getString("PM_SMTP_NOSENDER_ERROR");
					break;
				case 6:
					message = PMResource.getString("PM_SMTP_TRANSPORT_ERROR");
					break;
				case 9:
					message = PMResource.getString("PM_ALERT_CONVERSION_ENCODE_ERROR");
					break;
				default:
					// Unlisted codes get the generic unexpected-event message.
					message = PMResource.getString("PM_UNEXPECTED_LOG_EVENT_ERROR");
				}	// switch(m_Event.getErrorCode())
				agent.listener.m_SystemLogger.log(message, 3);
				// The busy flag is cleared only after logging, so the agent hands over the next
				// event only then.
				notifyThread(false);
			}	// run()
		} // PMLogTask
	} // PMLogAgent

	/** Class constructor
	 * 
	 * @param nodeProvider
	 * @param alertManager
	 * @param systemLogger
	 */
	public PMLogListener(NodeProvider nodeProvider, AlertManager alertManager, 
			SystemLogger systemLogger) {
		super();
		m_NodeProvider = nodeProvider;
		m_AlertManager	= alertManager;
		m_SystemLogger = systemLogger;
		m_EventQueue = new Vector(0);
		m_PMLogAgent = new PMLogAgent(this);
		m_PMLogAgent.start();
	}

	/**
	 * Log events are put into a queue to be processed on an as-processor-is-available basis
	 * 
	 * @param event - the event to process
	 */
	public void doDMVLog(DMVLogEvent event) {
		synchronized (m_EventQueue) {
			m_EventQueue.addElement(event);
			// Wakes the agent if it waits on an empty queue. An event that arrives while a task is
			// busy is picked up on that task's notifyAll.
			m_EventQueue.notify();
		}
	}

	/**
	 * Removes the log listener and asks the worker thread to stop once the queue is empty
	 */
	public void shutdown() {
		// Detaching first means no new events arrive after the flag is set. Events already queued
		// are still logged before the agent ends.
		m_NodeProvider.removeDMVLogListener(this);
		m_AlertManager.removeDMVLogListener(this);
		synchronized (m_EventQueue) {
			m_IsShutdownRequested = true;
			m_EventQueue.notify();
		}
	}
}
