package zaltevo.logger.unix;

import zaltevo.logger.LoggerResource;
import zaltevo.shared.SystemLogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.text.MessageFormat;

/**
 * A class that is responsible for providing an API to log messages to the
 * UNIX <code>syslogd</code> daemon. 
 */
public class UNIXSyslog implements SystemLogger
{

    /**
     * The well-known syslog UDP port. Every message goes to this port on the given host.
     */
    private final int DEFAULT_PORT = 514;
    
    /**
     *The syslog level to send the log entry messages. 
     **/
    private int m_FacilityLevel;

    /**
     *The IP address of the host that runs the syslog facility.    
     **/
    private InetAddress m_BoundAddress;

    /**
     * Used for communication with the <code>syslogd</code> daemon.
     */
    private DatagramSocket m_Socket;

    /**
     * The name of this logger.
     */
    private String m_LogName;

    /**
     * Determines whether messages will be written (echoed) to the command line.
     */
    private boolean m_LogToError;

    /**
     * The 'facility' code that notifies the UNIX 'syslogd'
     * daemon that the caller is a member of the 'daemon' process set.
     */
    public static final int LOG_DAEMON = 3;

    /**
     * A constructor.
     * @param bindAddress The host to send the Syslog messages.
     * @param level The facility level defined by Syslog.
     * @param logName The name for the Syslog message source.
     * @param logToError If true, messages will be written at the command line.
     * @exception zaltevo.logger.unix.UNIXSyslogException If an error occurs.
     */    
    public UNIXSyslog(InetAddress bindAddress, 
                      int level, 
                      String logName, 
                      boolean logToError) 
        throws UNIXSyslogException
    {
        String errorMessage = null;
        String errorMessageContent;    
        Object[] args = new Object[2];

        // A null host is refused before any socket is opened, so a failed construction leaves
        // nothing to close.
        if(bindAddress == null)
        {
                errorMessageContent = LoggerResource.getString("NULL_INETADDRESS");
                throw new UNIXSyslogException(errorMessageContent);
        }
	m_BoundAddress = bindAddress;
        m_FacilityLevel = level;
	try
        {
            // An unbound datagram socket on any free local port. It is used only for sending.
            m_Socket = new DatagramSocket();
	}
	catch(SocketException e)
        {
            args[0] = LoggerResource.getString("ERROR_UDP_SOCKET");
            args[1] = e.getMessage();
            errorMessage = MessageFormat.format(LoggerResource.getString("ERROR_MSG_FRAME"), args);
            throw new UNIXSyslogException(errorMessage);
	}

        // A null or empty name falls back to the constructing thread's name. That name prefixes
        // every datagram and echo.
        if (logName == null || logName.equals(""))
        {
            logName = Thread.currentThread().getName();
        }
        
        m_LogName = logName;
        m_LogToError = logToError;
    	
    } // End UNIXSyslog.

    /**
     * Stops using the associated UDP socket.
     */
    public void closeSyslog()
    {
        // After closing, sends throw IOException, which log reports on standard output.
        if(m_Socket != null)
            m_Socket.close();
    } // End closeSyslog.
    
    /**
     * Computes the numeric value of the log facility and log level fields.
     * @param facility The log facility value.
     * @param level The log level value.
     * @return The computed value.
     */
    private int computeCode(int facility, int level)
    {
        int code = 0;
        // The syslog priority is facility * 8 + severity. For example, LOG_DAEMON 3 with level 3
        // gives 24 | 3 = 27, sent as "<27>". The level must stay within 0 to 7, or it spills into
        // the facility bits.
        code = facility << 3;
        code = code | level;
        return code;
    } // End computeCode.

    /**
     * Sends a log message to the host running the <code>syslogd</code>
     * daemon. The content of the message is prepended with delimiter
     * information that is then parsed by the <code>syslogd</code>
     * daemon. If the <b>m_LogToError</b> variable is <code>true</code>,
     * then additional information is placed around the content of 
     * the message prior to the formatted message being written to 
     * the error output channel.
     * @param message The log message to be sent.
     * @param level The log level for the message.
     * @see UNIXSyslogException
     */
    public synchronized void log(String message, int level)
{
        // The message is split on the MESSAGE_NEW_LINE string, and each non-empty piece is sent as
        // its own datagram with the same level.
        String lineOfMessage;
        int startIndex = 0;
        int endIndex;
        boolean moreLines = true;            
        String errorMessage = null;
        Object[] args = new Object[2];

        String newlineCharacter = LoggerResource.getString("MESSAGE_NEW_LINE");

        while(moreLines)
        {
            endIndex = message.indexOf(newlineCharacter, startIndex);
            if(endIndex != -1)
            {
                lineOfMessage = message.substring(startIndex, endIndex);
                startIndex = endIndex + newlineCharacter.length();
            }
            else
            {
                lineOfMessage = message.substring(startIndex);
                moreLines = false;
            }
            
           // Empty pieces, from adjacent or trailing separators, are not sent.
           if(lineOfMessage.length() > 0)
            {    
                try
                {
                    logMsgToSyslog(m_BoundAddress,
                                   DEFAULT_PORT,
                                   m_FacilityLevel,
                                   level, 
                                   lineOfMessage);
                }
                catch(UNIXSyslogException usex)
		{
                    // On a failed send, the reason and then the whole original message are printed
                    // to standard output.
                    args[0] = m_LogName;          
                    args[1] = usex.getMessage(); 
                    errorMessage = MessageFormat.format(LoggerResource.getString("ERROR_MSG_FRAME"), args);
                    System.out.println(errorMessage);
                    args[1] = message; 
                    errorMessage = MessageFormat.format(LoggerResource.getString("ERROR_MSG_FRAME"), args);
                    System.out.println(errorMessage);
                   // After the first failure the remaining lines are dropped, so a message is
                   // never partly reported twice.
                   break;
		}
	    }
        }
    
    } // End log.
  
    /**
     * Sends a log message to the host running the <code>syslogd</code>
     * daemon. The message must be a single line, with no internal 
     * newline characters. This method does not affect the value of any
     * state variables; therefore it can be thread safe.
     * @param bindAddress The host that is running the syslog facility
     * @param portNumber The port number that is listening for the syslog messages
     * @param facility The facility level of the message
     * @param level The log level for the message
     * @param message The log message to be sent
     * @exception UNIXSyslogException If a socket error occurs
     */
    private void logMsgToSyslog(InetAddress bindAddress, 
                        int portNumber, 
                        int facility, 
                        int level, 
                        String message)
        throws UNIXSyslogException
    {
        String errorMessage = null;
        Object[] args = new Object[2];

        final byte DATA_TERMINATOR = (byte)0;

        int messageTypeLength;    
        int messageCode = computeCode(facility, level);

        byte[] syslogMessageArray;
        DatagramPacket packet;

        // The number of decimal digits of the code, which sizes the array. For example, 27 takes 2
        // and 191 takes 3.
        if(messageCode > 99)
            messageTypeLength = 3;
        else if(messageCode > 9)
            messageTypeLength = 2;
        else
            messageTypeLength = 1;

        // The '+2' is for the '<' and '>' formatting characters.
        // The '+1' is for the 'DATA_TERMINATOR' character.
        // The strings count in the bytes of the default charset.
        int numberOfBytesForPacket = 
            messageTypeLength +
             LoggerResource.getString("DATA_SEPARATOR").getBytes().length +
             m_LogName.getBytes().length +
             message.getBytes().length +
             1 + 
             2;   
        // Layout: '<', code digits, '>', then the name, separator and message, then one zero byte.
        // For example, code 27 starts the packet with "<27>".
        syslogMessageArray = new byte[numberOfBytesForPacket];

	int byteIndex = 0;
        String messageTypeCode;
        syslogMessageArray[byteIndex++] = (byte)'<';
        messageTypeCode = String.valueOf(messageCode);
        byte[] code = messageTypeCode.getBytes();
	System.arraycopy(code, 0, syslogMessageArray, byteIndex, code.length);
	byteIndex = byteIndex + code.length;
        syslogMessageArray[byteIndex++] = (byte)'>';

	StringBuffer sb = new StringBuffer(m_LogName);
        sb.append(LoggerResource.getString("DATA_SEPARATOR"));
	sb.append(message);
	String line = sb.toString();
	byte[] data = line.getBytes();
	System.arraycopy(data, 0, syslogMessageArray, byteIndex, data.length);
	byteIndex += data.length;
	// The packet length byteIndex + 1 includes this zero terminator.
	syslogMessageArray[byteIndex] = DATA_TERMINATOR;
        packet = new DatagramPacket(syslogMessageArray, 
                                      byteIndex + 1,
                                      bindAddress,
                                      portNumber);
	// The echo to standard error comes before the send, so it appears even when the send fails.
	if(m_LogToError == true)
        {
            args[0] = m_LogName;
            args[1] = message;
            errorMessage = MessageFormat.format(LoggerResource.getString("ERROR_MSG_FRAME"), args);
            System.err.println(errorMessage);
	}
    	try
        {
            m_Socket.send(packet);
	}
	catch(IOException e)
        {
            // The IOException becomes a UNIXSyslogException so that log can report it and stop
            // sending the rest of the message.
            args[0] = LoggerResource.getString("QUOTE_SEPARATOR");
            args[1] = e.getMessage();
            errorMessage = MessageFormat.format(LoggerResource.getString("SOCKET_SEND_MSG_FRAME"), args);
            throw new UNIXSyslogException(errorMessage);
	}
    } // End logMsgToSyslog.
    
} // End UNIXSyslog.
