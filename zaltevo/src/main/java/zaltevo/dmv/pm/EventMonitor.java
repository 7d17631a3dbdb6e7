/*
 * Runs the monitor. loadMonitor starts a PMServer that is given this object, and startMonitor then
 * builds a data store proxy, a NodeProvider with a SYMbolDeviceFactory, an AlertManager, and a
 * PMLogListener wired to both, and starts the provider. restartMonitor tears these parts down
 * through stopMonitor and builds them again. shutDownMonitor stops them and the server. The public
 * entry points are synchronized, so only one thread at a time rebuilds or clears the shared member
 * fields. getPMExceptionInfo turns any failure into a resource log message.
 */
package zaltevo.dmv.pm;

import zaltevo.dmv.AlertManager;
import zaltevo.dmv.internal.DataStore;
import zaltevo.dmv.internal.DataStoreException;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeProviderException;
import zaltevo.dmv.internal.SYMbolDeviceFactory;
import zaltevo.shared.SystemLogger;

import java.text.MessageFormat;

public class EventMonitor {

	private NodeProvider m_NodeProvider;
	private DataStorePMProxy m_DataStore; 
	private AlertManager m_AlertManager;
	private SystemLogger m_SystemLogger;
	private SYMbolDeviceFactory m_SYMbolDeviceFactory;
	private PMServer m_PMServer;
	private PMLogListener m_PMLogListener;
	
	/**
	 * Constructor: Initializer all member variables to null.
	 * @param systemLogger - logs events that will be written to the operating system's log file
	 */
	public EventMonitor(SystemLogger systemLogger) {
		super();
		m_NodeProvider = null;
		m_DataStore = null;
		m_AlertManager = null;
		m_SystemLogger = null;
		m_SYMbolDeviceFactory = null;
		m_PMServer = null;
		m_PMLogListener = null;
		m_SystemLogger = systemLogger;
	}

	/**
	 * Builds a log message describing the given exception.
	 * 
	 * @param exception - the exception containing information for the log message
	 * @return String the log message
	 */
	private String getPMExceptionInfo(Exception exception) {
		// Maps the exception type and its error code to a resource message. Every branch assigns
		// message, so every input yields some text. For data store errors, the primary and backup
		// file names are the format arguments. For example, BACKUP_NO_WRITE_PERMISSION gets the
		// permission text filled with both names.
		String message = null;
		Object[] messageArgs = null;
		if(exception instanceof DataStoreException) {
			messageArgs = new Object[]{DataStore.getFileName(), DataStore.getBackupFileName()};
			switch(((DataStoreException)exception).getErrorCode()) {
			case DataStoreException.NO_READ_PERMISSION:
			case DataStoreException.NO_WRITE_PERMISSION:
			case DataStoreException.BACKUP_NO_WRITE_PERMISSION:
			case DataStoreException.BACKUP_NO_READ_PERMISSION:
				message = MessageFormat.format(
						PMResource.getString("PM_DATASTORE_PERMISSION_ERROR"), messageArgs);
				break;
			case DataStoreException.BACKUP_RESTORE_ERROR:
			case DataStoreException.PERSISTENT_DATA_CLASS_MISMATCH:
			case DataStoreException.DEVICE_FILE_NOT_FOR_DMV:
			case DataStoreException.DEVICE_FILE_READ_ERROR:
				message = MessageFormat.format(
						PMResource.getString("PM_DATASTORE_CORRUPTED_ERROR"), messageArgs);
				break;
			case DataStoreException.GIVEN_FILE_NOT_EXISTS:
				message = MessageFormat.format(
						PMResource.getString("PM_DATASTORE_NOT_EXIST_ERROR"), messageArgs);
				break;
			case DataStoreException.INVALID_DIRECTORY:
				message = PMResource.getString("PM_DATASTORE_DIR_ERROR");
				break;
			default:
				message = PMResource.getString("PM_DATASTORE_MISC_ERROR");
			}
		}
		else if (exception instanceof NodeProviderException) {
			// The network-style codes, together with the bare codes listed with them, share one
			// message. Any other node provider code is reported as an initialization error.
			switch(((NodeProviderException)exception).getErrorCode()) {
			case NodeProviderException.NO_DEVICE_FOUND:
			case NodeProviderException.DEVICE_UNREACHABLE:
			case NodeProviderException.UNKNOWN_HOST:
			case 4:
			case 7:
				message = PMResource.getString("PM_NODE_PROVIDER_NET_ERROR");
				break;
			default:
				message = PMResource.getString("PM_NODE_PROVIDER_INIT_ERROR");
			}
		}
		else {
			message = PMResource.getString("PM_UNIDENTIFIED_ERROR");
		}
		return message;
	}
	
	/**
	 * Initializes the monitor and sends out the initialization log events.
	 */
	public synchronized void loadMonitor() throws EventMonitorException{
		String message = new String();

		try {
			// The server is created first. If that fails, the error is logged and rethrown before
			// any monitor part is built.
			m_PMServer = new PMServer(this, m_SystemLogger);		
		} catch(EventMonitorException exception) { 
			message = exception.getLogMsg();
			m_SystemLogger.log(message, 3);
			if ( m_PMServer != null ) {
				m_PMServer = null;
			}
			throw exception;
		}	// catch(EventMonitorException exception)

		m_PMServer.start();
		m_SystemLogger.log(
				PMResource.getString("PM_LOADED"), 6);

		// A failure while starting the monitor parts is logged but not rethrown, so loadMonitor
		// still returns normally with the server running.
		try {
			startMonitor();
		} catch(Exception exception) {
			message = getPMExceptionInfo(exception);
			m_SystemLogger.log(message, 3);
		}
	}

	/**
	 * Stops the monitor, reloads the data, and restarts the monitor.
	 */
	public synchronized int restartMonitor() {
		// Stopping first releases the old listener, alert manager and node provider, and
		// startMonitor then builds fresh ones. A failure is reported through the return code
		// rather than an exception.
		stopMonitor();
		try {
			startMonitor();
		} 
		catch(Exception exception) {
			String message = new String();
			message = getPMExceptionInfo(exception);
			m_SystemLogger.log(message, 
					3);
			return PMConstants.RESTART_MONITOR_FAILED;
		}
		return PMConstants.RESTART_MONITOR_SUCCESSFUL;
	}
	
	/**
	 * Stops the monitor and shuts down the monitor server
	 */
	public synchronized void shutDownMonitor() {
		// The monitor parts stop before the server shuts down. The null check lets this run after
		// a failed load or a second shutdown.
		stopMonitor();
		if (m_PMServer != null) m_PMServer.shutdown();
		m_PMServer = null;
		m_SystemLogger.log(PMResource.getString("PM_SHUTDOWN"), 6);
	}
	
	/**
	 * This method starts the monitor.
	 */
	private void startMonitor() throws Exception {
		m_DataStore = new DataStorePMProxy();

		if ( m_DataStore != null) {
		
			try {                
				// Order matters here. The provider needs the data store, the device factory is
				// registered with the provider, and the alert manager uses both.
				m_NodeProvider = new NodeProvider(m_DataStore);
				m_SYMbolDeviceFactory = new SYMbolDeviceFactory(m_NodeProvider);
				m_NodeProvider.addDeviceFactory(m_SYMbolDeviceFactory); 
				
				m_AlertManager= new AlertManager(m_DataStore, m_NodeProvider);
	
				m_PMLogListener = new PMLogListener(m_NodeProvider, m_AlertManager, m_SystemLogger);
	
				// The log listener is registered with both sources before fastStart, so events
				// raised while the provider starts are queued for logging.
				m_NodeProvider.addDMVLogListener(m_PMLogListener);
				m_AlertManager.addDMVLogListener(m_PMLogListener);
				m_NodeProvider.fastStart();
			} catch(Exception exception) { 
				// Tears down whatever pieces were already created, which works because stopMonitor
				// skips null fields. It then rethrows so the caller can map the exception to a
				// message.
				stopMonitor(); 
				throw exception;
			}
		}	// if (m_DataStore != null)
	}	// startMonitor()

	/**
	 * This method stops the monitor.
	 */	
	private void stopMonitor() {
		// The listener is shut down first because its shutdown removes itself from the node
		// provider and alert manager, so those fields must still be set. Each field is then
		// nulled, so a repeated call does nothing.
		if (m_PMLogListener != null) {
			m_PMLogListener.shutdown();
			m_PMLogListener = null;
		}

		if (m_AlertManager != null) {
			m_AlertManager.stop();
			m_AlertManager = null;
		}
		if (m_NodeProvider != null) {
			m_NodeProvider.stop();
			m_NodeProvider = null;
		}
	}	// stopMonitor()
}	// EventMonitor
