package zaltevo.dmv.pm;

import zaltevo.shared.SystemLogger;
import zaltevo.trace.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

/**
 * Instances of this class wait for SMmonitor process messages on the
 * monitor server socket and then responds to those request for event 
 * monitor information.
 */
public class PMServer extends Thread implements PMConstants 
{
  private final String MONITOR_FILE_HEADER = "SMmonitor Configuration"; 
  /**
   * Port 0 makes ServerSocket bind any free port. -1 only marks that the file was read, until the
   * saved port is decoded.
   */
  private final int USE_FREE_PORT = 0;
  private final int USE_SAVED_PORT = -1;
  public int m_MonitorPort;
  /**
   * Static, so deleteMonitorFile can fall back to it when no path was resolved.
   */
  static File m_MonitorFile = null;
  private ServerSocket m_MonitorServerSocket = null;
  private Socket m_ConnectionSocket = null;
  private ObjectInputStream m_MessageReader = null;
  private ObjectOutputStream m_MessageWriter = null;
  private Properties m_PMServerProperties = null;
  private EventMonitor m_EventMonitor = null;
  private SystemLogger m_Logger = null;

  public PMServer(EventMonitor eventMonitor, SystemLogger logger) 
    throws EventMonitorException {

    m_EventMonitor = eventMonitor;
    m_Logger = logger;
    m_PMServerProperties = new Properties();
    // Backlog of pending connections allowed on the server socket.
    int MAXQUEUE = 10;
    
    retrieveMonitorPort();
    try { 
      // getByName(null) gives a loopback address, so only local clients can connect, as PMClient
      // does on 127.0.0.1.
      m_MonitorServerSocket = 
        new ServerSocket(m_MonitorPort, MAXQUEUE, InetAddress.getByName(null));
    }
    catch (Exception e) {
      Trace.println(46, 
                    new StringBuffer("PMServer Exception from create " + 
                                     "server socket. Exception: ").
                    append(e.getMessage()).toString());
      if (m_MonitorServerSocket != null) {
        try { 
          m_MonitorServerSocket.close();
        }
        catch (IOException ioException) { 
        }
      }
      // On a bind failure the port file is deleted. The next start then binds a free port and
      // writes a new file instead of retrying the saved one.
      deleteMonitorFile();
      throw new EventMonitorException(MONITOR_SERVER_SOCKET_ERROR,
                                      null);
    }
    // Only a freshly chosen port is written. A saved port that bound is left in the file
    // unchanged.
    if (m_MonitorPort == USE_FREE_PORT) {
      writeMonitorFile();
    }
  }

  //*********************************************************************
  //
  // closeClientConnection():
  // 
  // Close the connection to the client when there is not more
  // data to process or there was some kind of IO error.
  // 
  //
  //*********************************************************************
  private void closeClientConnection() 
  {
    // Only the socket field is reset. The stream fields are replaced by the next handleRequest.
    if (m_ConnectionSocket != null) {
      if (m_MessageWriter != null) {
        try {
          m_MessageWriter.close();
        } 
        catch (IOException inputOutputError) { 
        }
      }
      if (m_MessageReader != null) {
        try {
          m_MessageReader.close();
        } 
        catch (IOException inputOutputError) { 
        }
      }
      try {
        m_ConnectionSocket.close();
      } 
      catch (IOException inputOutputError2) { 
      }
      finally {
        m_ConnectionSocket = null;
      }
    }
  }

  //*********************************************************************
  //
  // deleteMonitorFile():
  // 
  // Delete a previously created monitor file.
  // 
  //
  //*********************************************************************
  private void deleteMonitorFile() 
  {
    String dataDir = null;
    
    // Uses the known file if one is set, else rebuilds the path from zaltevo.datadir. With
    // neither, nothing is deleted.
    if (m_MonitorFile != null) {
      m_MonitorFile.delete();
    }
    else { 
      if ((dataDir = System.getProperty("zaltevo.datadir")) != null) {
        m_MonitorFile = new File(new StringBuffer(dataDir).
                                 append(System.
                                        getProperty("file.separator")).
                                 append("PMServer.properties").toString());
        m_MonitorFile.delete();
      }
    }
    Trace.println(46, 
                  new StringBuffer("PMServer deleteMonitorFile m_MonitorFile: ").
                  append(m_MonitorFile).toString());
  }
  
  //*********************************************************************
  //
  // handleRequest():
  // 
  // Reads the request from the client and performs processing for the 
  // the request. In most cases this will result in a call to a method in 
  // EventMonitor.java to perform the appropriate action on the Event 
  // Monitor.
  // 
  //
  //*********************************************************************
  private void handleRequest()
  {
    // One request per connection: read it, act on it, reply, then close.
    PMEMWMsg emwmsg = null;
    int emwmsgContent = 0;
    int retValue = 0;
    
    Trace.println(46, "PMServer inside handle request");
    try {
      /*
       * Create the inputStream and outputStream for 
       * reading and writing the data.
       */
      m_MessageWriter = new ObjectOutputStream(m_ConnectionSocket.getOutputStream());
      m_MessageReader = new ObjectInputStream(m_ConnectionSocket.getInputStream()) {
        // Every class descriptor other than PMEMWMsg is refused before any object is built.
        protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
          if (!PMEMWMsg.class.getName().equals(desc.getName())) {
            throw new InvalidClassException(desc.getName(), "Unexpected message class");
          }
          return super.resolveClass(desc);
        }
      };
    }
    catch (IOException connectionSocketError) {
      // No reply can be sent without streams, so the failure is only logged.
      m_Logger.log(PMResource.getString("MONITOR_CONNECTION_SOCKET_ERROR"),
                   3);
      closeClientConnection();
      return;
    }
    
    /* 
     * Read the message from the client.
     */
    try { 
      emwmsg = (PMEMWMsg)m_MessageReader.readObject();
    }
    catch (Exception readError) {
      m_Logger.log(PMResource.getString("MONITOR_INPUT_STREAM_ERROR"),
                   3);
      Trace.println(46, 
                    new StringBuffer("PMServer Exception from readObject. " +
                                     "Exception: ").
                    append(readError.getMessage()).toString());
      /* 
       * Set the failure return value.
       */
      emwmsgContent = UPDATE_MONITOR_FAILED;
      // An unreadable request still gets UPDATE_MONITOR_FAILED, so the client does not wait out
      // its read timeout.
      writeToClient(new PMEMWMsg(emwmsgContent));
      closeClientConnection();
      return;
    }
    
    /* 
     * Find the message and call the appropriate method on 
     * the eventMonitor object. 
     */
    emwmsgContent = emwmsg.getMessage();

    /* Based on the content of the message, call the appropriate methods */
    switch (emwmsgContent) {            
    case UPDATE_MONITOR:
      // Runs on this server thread, so the next accept waits until the restart finishes and
      // requests are served one at a time.
      retValue = m_EventMonitor.restartMonitor();
      switch (retValue) {
      case RESTART_MONITOR_SUCCESSFUL:
        emwmsg = new PMEMWMsg(UPDATE_MONITOR_SUCCESSFUL); 
        break;
      case RESTART_MONITOR_FAILED:
        emwmsg = new PMEMWMsg(UPDATE_MONITOR_FAILED);
        break;
      default:
        // An unexpected return value is logged and reported as a failure.
        emwmsg = 
          new PMEMWMsg(UPDATE_MONITOR_FAILED);
        m_Logger.log(PMResource.getString("MONITOR_UNKNOWN_RETURN_CODE_ERROR"),
                     3);
      }
      break;
    default:
      // Any other request code is refused with UPDATE_MONITOR_FAILED.
      m_Logger.log(PMResource.getString("MONITOR_INVALID_REQUEST_ERROR"),
                   3);
      emwmsgContent = UPDATE_MONITOR_FAILED;
      emwmsg = new PMEMWMsg(emwmsgContent);
    }
      
    writeToClient(emwmsg);
    closeClientConnection();
  }
  
  //*********************************************************************
  //
  // readMonitorFile():
  // 
  // Reads the ServerSocket information from the monitor file which is 
  // used to get the port number assignments for the servers.
  // 
  //
  //*********************************************************************
  public void readMonitorFile() 
    throws EventMonitorException 
  {
    FileInputStream inputFile = null;
    
    // A missing file means a free port. A file that exists but cannot be read is an error, not a
    // fallback.
    if (m_MonitorFile.exists()) {
      if (! m_MonitorFile.canRead()) {
        throw new EventMonitorException(MONITOR_FILE_PERMISSION_ERROR,
                                        m_MonitorFile);
      }

      try { 
        inputFile = new FileInputStream(m_MonitorFile);
        m_PMServerProperties.load(inputFile);
        // Marks that a saved port exists. retrieveMonitorPort replaces it with the decoded value.
        m_MonitorPort = USE_SAVED_PORT;
      }
      catch (IOException ioError) {
        // A load failure becomes MONITOR_FILE_READ_ERROR, naming the file.
        throw new EventMonitorException(MONITOR_FILE_READ_ERROR,
                                        m_MonitorFile);
      }
  
      if (inputFile != null) {
        try {
          inputFile.close();
        }
        catch (IOException ioError) {
        }
      }
    }
    else {
      m_MonitorPort = USE_FREE_PORT;
    }
  }
  
  //*********************************************************************
  //
  // retrieveMonitorFileName():
  // 
  // Gets the monitor filename based on the datadir system property
  // 
  //
  //*********************************************************************
  private File retrieveMonitorFileName() 
    throws EventMonitorException
  {                                          
    String dataDir = System.getProperty("zaltevo.datadir"); 
    
    // Without zaltevo.datadir there is nowhere to keep the port file, so startup fails.
    if (dataDir == null) {
      Trace.println(46, 
                    new StringBuffer("PMServer retrieveMonitorFilename " +
                                     "dataDir: ").
                    append(dataDir).toString());
      throw new EventMonitorException(MONITOR_INVALID_DIRECTORY_ERROR,
                                      null);
    }

    return new File(new StringBuffer(dataDir).
                    append(System.getProperty("file.separator")).
                    append("PMServer.properties").toString());
  }


  //*********************************************************************
  //
  // retrieveMonitorPort():
  // 
  // Gets the monitor port from the properties file
  // 
  //
  //*********************************************************************
  private void retrieveMonitorPort()
    throws EventMonitorException
  {
    String defaultPortString = "0";
    String portString = null;
    
    m_MonitorFile = retrieveMonitorFileName();
    
    /*
     * When the monitor file exists and is read it will set m_MonitorPort
     * equal to USE_SAVED_PORT, otherwise the port will be set to USE_FREE_PORT. 
     */
    readMonitorFile();

    if (m_MonitorPort == USE_FREE_PORT) {
      return;
    }
    
    // A missing "port" key yields "0", a free port, and the constructor then rewrites the file
    // with the port actually bound.
    portString = 
      m_PMServerProperties.getProperty("port", defaultPortString);
    
    try { 
      // decode also takes hex and octal. "0x1F" gives 31, "#1F" gives 31 and "010" gives 8, while
      // "8080" stays decimal.
      m_MonitorPort = Integer.decode(portString).intValue();
    }
    catch (NumberFormatException exc) {
      // An unparsable port falls back to a free port, and the file is rewritten.
      m_MonitorPort = USE_FREE_PORT;
    }
  }

  //*********************************************************************
  //
  // run():
  // 
  // Listens for client requests in a separate thread with
  // the server socket
  // 
  //*********************************************************************
  public void run() 
  {
    while (true) { 
      try { 
        // Blocks until a client connects. Closing the server socket in shutdown makes it throw.
        m_ConnectionSocket = m_MonitorServerSocket.accept();
      }
      catch (IOException ioError){
        Trace.println(46, 
                      "ioerror for accept() or after closing the server " +
                      "socket on a shutdown");
        // A closed socket means shutdown caused the error, so only a real accept failure is
        // logged. The thread ends either way.
        if (!m_MonitorServerSocket.isClosed()) // not a stop
          m_Logger.log(PMResource.getString("MONITOR_SERVER_SOCKET_ACCEPT_ERROR"),
                       3);
        shutdown();
        return;
      }
    
      handleRequest();
    }
  }

  //*********************************************************************
  //
  // shutdown():
  // 
  // Close the client connection and the server socket
  // 
  //*********************************************************************
  public void shutdown()
  {
    // Called from EventMonitor.shutDownMonitor and from the server thread. Closing the server
    // socket is what releases a blocked accept.
    if (m_ConnectionSocket != null) {
      closeClientConnection();
    }
    if (m_MonitorServerSocket != null) {
      try { 
        m_MonitorServerSocket.close();
      }
      catch (IOException ioError) {
      }
    }
  }
  
  //*********************************************************************
  //
  // writeMonitorFile():
  // 
  // Writes the port assigned to the ServerSocket to the monitor
  // file which is used to store port number assignments for the
  // servers.
  // 
  //
  //*********************************************************************
  private void writeMonitorFile()
    throws EventMonitorException
  {
    FileOutputStream outputFile = null;
    
    // After binding port 0, getLocalPort gives the port the system chose, for example 49321, and
    // that number is written to the file.
    m_MonitorPort = m_MonitorServerSocket.getLocalPort();

    try { 
      outputFile = new FileOutputStream(m_MonitorFile);
    }
    catch (IOException ioError) {
      throw new EventMonitorException(MONITOR_FILE_WRITE_ERROR,
                                      m_MonitorFile);
    }

    m_PMServerProperties.put("port", Integer.toString(m_MonitorPort));
    // save writes the header as a comment line, followed by a timestamp line. It does not report
    // an IOException.
    m_PMServerProperties.save(outputFile, MONITOR_FILE_HEADER);
    
    if (outputFile != null) {
      try { 
        outputFile.close();
      }
      catch (IOException ioError) {
        try { 
          outputFile.flush();
        }
        catch (IOException ioFlushError) {
        }
      }
    }
  }
  
  //*********************************************************************
  //
  // writeToClient():
  // 
  // Writes the message back to the client that is currently connected
  // 
  //
  //*********************************************************************
  private void writeToClient(PMEMWMsg msg) 
  {
    String logStr = null;
    int msgContent = 0;
    
    msgContent = msg.getMessage();
    
    try { 
      // The reply is sent before the outcome is logged, so a failed write is logged as an output
      // error instead.
      m_MessageWriter.writeObject(msg);

      /* Based on the content of the message, determine where to get the response
         string for the event log, and what type of message to log. When a new
         message is added to the PMEMWMsg class, the logic in this switch statement
         must be updated */
      switch (msgContent) {
      case UPDATE_MONITOR_SUCCESSFUL:
          m_Logger.log(PMResource.getString("MONITOR_UPDATE_MONITOR_SUCCESSFUL"),
                       6);
        break;
      case UPDATE_MONITOR_FAILED:
        m_Logger.log(PMResource.getString("MONITOR_UPDATE_MONITOR_FAILED"),
                     3);
        break;
      default:
      }
    }

    catch (Exception writeError) {
      Trace.println(46, 
                    new StringBuffer("PMServer Exception from writeObject. " +
                                     "Exception: ").
                    append(writeError.getMessage()).toString());
      
      /* Based on the content of the message, determine where to get the response
         string for the exception log, and what type of message to log. When a new
         message is added to the PMEMWMsg class, the logic in this switch statement
         must be updated */      
      switch (msgContent) {        
      case UPDATE_MONITOR_SUCCESSFUL:
        logStr = 
          new StringBuffer(PMResource.getString("MONITOR_OUTPUT_STREAM_ERROR")).
          append(PMResource.getString("MONITOR_UPDATE_MONITOR_SUCCESSFUL")).
          toString();
        break;
      case UPDATE_MONITOR_FAILED:
        logStr = 
          new StringBuffer(PMResource.getString("MONITOR_OUTPUT_STREAM_ERROR")).
          append(PMResource.getString("MONITOR_UPDATE_MONITOR_FAILED")).
          toString();
      default:
      }
      
      if (logStr != null) {
        m_Logger.log(logStr, 3);
      }
      
      try { 
        // A last flush attempt after a failed write. Its own failure is ignored.
        m_MessageWriter.flush();
      }
      catch (IOException io) {
      }
    }
  }  

  
}  // PMServer class
