/*
 * Talks to the monitor server over the loopback address. The constructor reads the server's port
 * from PMServer.properties in the data directory, and connectToPM opens a socket with object
 * streams. notifyUpdate sends UPDATE_MONITOR and waits for the reply, and closeConnectionSocket
 * releases everything. notifyUpdate needs the streams that connectToPM creates, so connectToPM
 * must run first. Only PMEMWMsg objects are accepted from the server.
 */
package zaltevo.dmv.pm;

import zaltevo.trace.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.io.SyncFailedException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Properties;

public class PMClient implements PMConstants {
	
	private static final String LOOPBACK_IP = "127.0.0.1";
	private static final String SYNC_FAILED = "Monitor Sync Failed.";
	/**
	 * Read timeout in milliseconds: 15 * 1000 = 15000, which gives the server 15 seconds to reply.
	 */
	private static final int READ_TIMEOUT = 15 * 1000;
	
	private File m_MonitorFile = null;
    private int m_MonitorPort = 0; 
    private Socket m_ConnectionSocket = null;
    private ObjectInputStream m_MessageReader = null;
	private ObjectOutputStream m_MessageWriter = null;
	private InetAddress m_LoopbackIP = null;
	
    public PMClient() throws FileNotFoundException, IOException, NumberFormatException {
    	super();
		m_LoopbackIP = InetAddress.getByName(LOOPBACK_IP);
		retrieveMonitorPort();
    }

    /**
	 * Closes the connection socket
	 */
	public void closeConnectionSocket() {
		// Each close is attempted on its own and its errors are ignored, so one failing stream
		// still lets the socket close. This also covers a connect that failed after the socket
		// opened. The fields are reset afterwards, so a second call does nothing.
		if (m_ConnectionSocket != null) {
			if (m_MessageWriter != null) {
				try {
					m_MessageWriter.close();
				} catch (Exception ignore) {
				}
			}
			if (m_MessageReader != null) {
				try {
					m_MessageReader.close();
				} catch (Exception ignore) {
				}
			}
			try {
				m_ConnectionSocket.close();
			} catch (Exception ignore) {
			}
		}
		m_ConnectionSocket = null;
		m_MessageWriter = null;
		m_MessageReader = null;
	}
	
    /**
     * Connects to PM on the loopback address and opens the object streams
     * @throws StreamCorruptedException
     * @throws IOException
     */
    public void connectToPM() throws StreamCorruptedException, IOException {
    	m_ConnectionSocket = new Socket( m_LoopbackIP, m_MonitorPort );
		// The output stream is built first because the ObjectInputStream constructor blocks until
		// it reads the peer's stream header. If both ends built the reader first, each side would
		// wait on the other.
		m_MessageWriter = new ObjectOutputStream( m_ConnectionSocket.getOutputStream() );		
		m_MessageReader = new ObjectInputStream( m_ConnectionSocket.getInputStream() ) {
			protected Class resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException {
				// Any class descriptor other than PMEMWMsg is rejected before the class is loaded,
				// so readObject throws InvalidClassException for any other object type.
				if ( !PMEMWMsg.class.getName().equals( desc.getName() ) ) {
					throw new InvalidClassException( desc.getName(), "Unexpected message class" );
				}
				return super.resolveClass( desc );
			}
		};
    }

    /**
     * Notifies PM to update
     * @throws ClassNotFoundException
     * @throws SyncFailedException
     * @throws SocketException
     * @throws IOException
     */
    public void notifyUpdate() throws ClassNotFoundException, SyncFailedException, SocketException, IOException {
    	
    	PMEMWMsg messageReply = null;
    	PMEMWMsg messageRequest = new PMEMWMsg( UPDATE_MONITOR );

    	m_MessageWriter.writeObject( messageRequest );
        // The timeout covers only the read of the reply. If nothing arrives within 15 seconds,
        // readObject throws SocketTimeoutException.
        m_ConnectionSocket.setSoTimeout( READ_TIMEOUT);
    	messageReply = (PMEMWMsg)m_MessageReader.readObject();
    	int messageCode = messageReply.getMessage();

    	// Only UPDATE_MONITOR_SUCCESSFUL counts as success. Any other reply code becomes a
    	// SyncFailedException.
    	switch ( messageCode ) {
    		case UPDATE_MONITOR_SUCCESSFUL:
    			return;
    		default:
    			throw new SyncFailedException( SYNC_FAILED );
    	}
    }

	/**
	 * retrieve the port on which PM should be listening for config messages.
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws NumberFormatException
	 */
    private void retrieveMonitorPort() throws FileNotFoundException, IOException, NumberFormatException {
		FileInputStream fis = null;
		String monitorPortString = null;

	    Properties monitorProperties = new Properties();
		String dataDir = System.getProperty("zaltevo.datadir");
		
		// For example, a data directory of /var/zaltevo gives /var/zaltevo/PMServer.properties. An
		// unset zaltevo.datadir gives a path beginning with the text null.
		m_MonitorFile = new File(dataDir + System.getProperty("file.separator") + "PMServer.properties");
		if (Trace.isTracing(46)) {
			Trace.println(46, "PMClient retrieveMonitorPort" + 
					" - monitorFile: " + m_MonitorFile);
		}		
		fis = new FileInputStream(m_MonitorFile);
		try {
			monitorProperties.load(fis);
			monitorPortString = monitorProperties.getProperty("port");
			// For example, port=5000 sets the port to 5000. A missing port key makes getProperty
			// return null, and both null and non-numeric text throw NumberFormatException out of
			// the constructor.
			m_MonitorPort = new Integer(monitorPortString).intValue();
		} finally {
			// The stream is closed whether or not loading succeeds. A close failure is only
			// traced, so it never replaces an earlier exception.
			try {
				fis.close();
			} catch (Exception e2) {
				if (Trace.isTracing(46)) {
					Trace.printStackTrace(46, e2);
				}
			}
		}
	}
}
