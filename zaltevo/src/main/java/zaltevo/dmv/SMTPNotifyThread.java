package zaltevo.dmv;

import zaltevo.trace.Trace;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

/** This class sends the formatted alert message by SMTP to one or
 *  more recipient addresses.
 */


class SMTPNotifyThread extends Thread
{

    /**
     * Sent in HELO when the local host address is unknown.
     */
    static final String LOOP_BACK_STR = "127.0.0.1";

    private final int NON_SUCCESSFUL_RET_CODE = -1;
    private final int NO_ERROR = 0;

    private AlertManager m_TheAlertManager;
    private DMVLogEvent m_SMTPLogEvent; // error message formatting for user

    private Socket m_SMTPSocket;
    private BufferedReader m_In;
    private DataOutputStream m_Out;

    private InetAddress m_SMTPServerIP;
    private Vector m_ToAddrV; // one or more recipient addressee(s)
    private String m_ToAddrStr; // working area
    private String m_MailFromStr;
    private String m_MailContentStr;
    private String m_WorkStr; // working area
    private String m_SMTPErrStr; // error message formatting for SMTP query returns
    private String m_SMTPHeloHostIPStr; // the IP addr of host this class executes on

    /**
     * Only when every recipient has drawn a 550 is the send treated as failed.
     */
    private int m_BadAddrCnt = 0; // cnt of 550's, # == to number of recipients is error

    SMTPNotifyThread(String mailFromStr,
                     Vector toAddrV,
                     String mailContentStr,
                     InetAddress smtpServerIPAddr,
                     AlertManager theAlertMgr)
    {
     // retain alert email content
        m_MailFromStr = mailFromStr;

        m_ToAddrV = toAddrV; // setting quick access reference to the Vector

        m_MailContentStr = mailContentStr; // Set quick access reference supplied
        m_SMTPServerIP = smtpServerIPAddr; // Set quick access reference supplied

        m_TheAlertManager = theAlertMgr; // relay mechanism to get mail status

        if (AlertManager.m_LocalDMVHostIP != null)
        {
            m_SMTPHeloHostIPStr = AlertManager.m_LocalDMVHostIP.getHostAddress();
        }
        else // set to loopback address by default and handled accordingly
        {
            m_SMTPHeloHostIPStr = LOOP_BACK_STR;
        }
    }

    /**
     * Sends QUIT and reads its reply. The result is not used, since the session ends either way.
     */
    private void callQuit()
    {
        int smtpStep = AlertManager.SMTP_QUIT_SENT;
        StringBuffer sBuf = new StringBuffer();// buffer for composition of sbs message
        byte[] bytBuf = null;

     // prepare to QUIT
        sBuf.insert(0,new StringBuffer("QUIT"+"\r\n").toString());
        bytBuf = getASCII(sBuf.toString());
        if (bytBuf != null)
        {
            writeMsgElement(smtpStep,bytBuf); // going to quit anyway
        }

    return;
    }

    /**
     * Reads one reply for the given step and returns 0 (NO_ERROR) or -1. Every failure also fires
     * a DMVLogEvent.
     */
    private int checkForRC(int step)
    /** inspects the RC returned by SMTP server, and translates to meaningful error handling
     */
    {
        int inx = NON_SUCCESSFUL_RET_CODE; // set for preliminary error
        int retCode = NON_SUCCESSFUL_RET_CODE; // assume not okay
        String remStr;

        try
        {
            remStr = m_In.readLine();
        }
        catch(IOException e)
        {
            m_SMTPErrStr = SalsaResource.getString("SMTP_SEND_IOERROR");
            m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 11);
            m_TheAlertManager.fireDMVLogEvent(m_SMTPLogEvent);

            return retCode; // error flagged as -1
        }

        if (remStr == null)
        {
            m_SMTPErrStr = SalsaResource.getString("SMTP_SEND_IOERROR");
            m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 11);
            m_TheAlertManager.fireDMVLogEvent(m_SMTPLogEvent);

            return retCode;
        }

     // else go on with other tests ...

        inx = remStr.indexOf("451"); // check timeout error
        if (inx == 0) // then have a timeout error
        {
            m_SMTPErrStr = SalsaResource.getString("SMTP_TIMEOUT_ERROR");
            m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 13);
            m_TheAlertManager.fireDMVLogEvent(m_SMTPLogEvent);

            return retCode; // error flagged as -1
        }

     // then check for command unrecognized error
        inx = remStr.indexOf("500"); // check if command error
        if (inx == 0) // then have a unknown command error
        {
            m_SMTPErrStr = SalsaResource.getString("SMTP_UNKNOWNCMD_ERROR");
            m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 14);
            m_TheAlertManager.fireDMVLogEvent(m_SMTPLogEvent);

            return retCode; // error flagged as -1
        }

     /*    else assume ret string was sent by server
      *     first received SMTP return is a special case as it may be multi-line
      */

        switch(step)
        {
            case AlertManager.SMTP_HANDSHAKE_HELO: // the HELO command results
                // In a multi-line reply the code is followed by '-' at index 3, e.g. "250-host".
                // Reading stops at a line like "250 mail-server", whose first dash is at 8.
                inx = remStr.indexOf("-"); // check if multiline return
                while (inx == 3) // then have some lines to throw away
                {
                    try
                    {
                        remStr = m_In.readLine(); // read next line
                    }
                    catch(IOException e)
                    {
                        m_SMTPErrStr = SalsaResource.getString("SMTP_SEND_IOERROR");
                        m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 11);
                        m_TheAlertManager.fireDMVLogEvent(m_SMTPLogEvent);

                        return retCode; // error flagged as -1
                    }
                    if (remStr == null) // error supposed to be multiline, no more data
                    {
                        m_SMTPErrStr = SalsaResource.getString("SMTP_SEND_IOERROR");
                        m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 11);
                        m_TheAlertManager.fireDMVLogEvent(m_SMTPLogEvent);

                        return retCode; // error flagged as -1
                    }
                    else // got some more data, is it multi-line?
                    {
                        inx = remStr.indexOf("-"); // in case more multi-line
                        continue;
                    }
                }

             // skip any 220 greeting lines before the HELO reply
                while (remStr.indexOf("220") == 0)
                {
                    try
                    {
                        remStr = m_In.readLine(); // read next line
                    }
                    catch(IOException e)
                    {
                        m_SMTPErrStr = SalsaResource.getString("SMTP_SEND_IOERROR");
                        m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 11);
                        m_TheAlertManager.fireDMVLogEvent(m_SMTPLogEvent);

                        return retCode; // error flagged as -1
                    }
                    if (remStr == null) // a reply was expected, no more data
                    {
                        m_SMTPErrStr = SalsaResource.getString("SMTP_SEND_IOERROR");
                        m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 11);
                        m_TheAlertManager.fireDMVLogEvent(m_SMTPLogEvent);

                        return retCode; // error flagged as -1
                    }
                }

                if (remStr.startsWith("250"))
                {
                    retCode = NO_ERROR; // flagging HELO ok
                }
                else
                {
                    m_SMTPErrStr = SalsaResource.getString("SMTP_TRANSPORT_ERROR");
                    m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 6);
                    m_TheAlertManager.fireDMVLogEvent(m_SMTPLogEvent);

                    return retCode; // error flagged as -1
                }

            break;

            case AlertManager.SMTP_HANDSHAKE_OTHER: // the MAIL FROM: command results
                if (remStr.startsWith("250"))
                {
                    retCode = NO_ERROR; // flagging MAIL FROM ok
                }
                else
                {
                    m_SMTPErrStr = SalsaResource.getString("SMTP_TRANSPORT_ERROR");
                    m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 6);
                    m_TheAlertManager.fireDMVLogEvent(m_SMTPLogEvent);

                    // doAReset sends RSET and then QUIT. The caller still has to close the socket.
                    doAReset();
                    return retCode; // error flagged as -1
                }
            break;

            case AlertManager.SMTP_RCPT: // the RCPT TO: command result
                if (remStr.startsWith("250"))
                {
                    retCode = NO_ERROR; // flagging RCPT TO ok
                }
                else // the bad address (addresses ?) error
                {
                    // A 550 rejects one recipient. The send goes on while at least one recipient
                    // is accepted; any other code aborts.
                    if (remStr.startsWith("550"))
                    {
                        ++m_BadAddrCnt;

                        if (m_BadAddrCnt == m_ToAddrV.size())
                        {
                            m_SMTPErrStr = SalsaResource.getString("SMTP_INVALID_TOADDRESS_ERROR");
                            m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 17);
                            m_TheAlertManager.fireDMVLogEvent(m_SMTPLogEvent);

                            doAReset();
                            return retCode; // error flagged as -1
                        }
                        else
                        {
                            retCode = NO_ERROR; // one or more of the multiple addresses bad, but at least one good
                        }

                    }
                    else
                    {
                        m_SMTPErrStr = SalsaResource.getString("SMTP_TRANSPORT_ERROR");
                        m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 6);
                        m_TheAlertManager.fireDMVLogEvent(m_SMTPLogEvent);

                        doAReset();
                        return retCode; // error flagged as -1
                    }
                }
            break;

            case AlertManager.SMTP_SENDCONTENT: // the DATA command result
                // 354 means the server is ready to take the message content.
                if (remStr.startsWith("354"))
                {
                    retCode = NO_ERROR; // flagging DATA ok
                }
                else
                {
                    m_SMTPErrStr = SalsaResource.getString("SMTP_TRANSPORT_ERROR");
                    m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 6);
                    m_TheAlertManager.fireDMVLogEvent(m_SMTPLogEvent);

                    doAReset();
                    return retCode; // error flagged as -1
                }
            break;

            case AlertManager.SMTP_QUIT_SENT: // getting QUIT return
                    // A reply other than 221 leaves -1, but callQuit ignores the result.
                    if ( remStr.startsWith("221"))
                    {
                      retCode = NO_ERROR; // not going to report error in QUIT anyway
                    }
            break;

            case AlertManager.SMTP_RSET_SENT: // this return doesn't matter
                    // The RSET reply is read only to keep replies in step, so the following QUIT
                    // reads its own reply.
                    retCode = NO_ERROR;
            break;

            default:
            break;
        }

    return retCode;
    }

     private void close()
    {
        if (m_SMTPSocket != null)
        try
        {
            // Closing the socket also closes its input and output streams.
            m_SMTPSocket.close();
        }
        catch(IOException e) {}

        if (m_In != null)
        try
        {
            m_In.close();
        }
        catch(IOException e) {}

        if (m_Out != null)
        try
        {
            m_Out.flush(); // only flushed; the stream goes away with the socket
        }
        catch(IOException e) {}
    }

    private void doAReset()
    {
        StringBuffer sBuf = new StringBuffer();// buffer for composition of sbs message
        byte[] bytBuf = null;
        int smtpStep = AlertManager.SMTP_RSET_SENT; // this will never be checked for anything anyway

     // prepare to RSET
        sBuf.insert(0,new StringBuffer("RSET"+"\r\n").toString());
        bytBuf = getASCII(sBuf.toString());
        if (bytBuf != null)
        {
            writeMsgElement(smtpStep,bytBuf); // going to quit anyway
        }

        callQuit();
    }

    private byte[] getASCII(String text)
    {
        byte[] thebytes = null;

        try
        {
            // ISO-8859-1 gives one byte per character. Characters outside it become the
            // replacement byte '?'.
            thebytes = text.getBytes("ISO-8859-1");
        }
        catch(UnsupportedEncodingException encex)
        {
            m_SMTPErrStr = SalsaResource.getString("CONVERSION_ENCODE_ERROR");
            m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 9);
            m_TheAlertManager.fireDMVLogEvent(m_SMTPLogEvent); // problem will show up where used later

            return null; // flagged as error
        }

    return thebytes;
    }

  public void run()
     {
         StringBuffer sBuf = new StringBuffer();// buffer for composition of sbs message
         byte[] bytBuf = null;
         int toField;
         Enumeration recipElements;

         // Steps run in SMTP order: HELO, MAIL FROM, one RCPT TO per recipient, DATA, content,
         // QUIT. Each step waits for its reply before the next is sent. Any failure closes the
         // connection and ends the thread.
         if (setUpTraffic() == NON_SUCCESSFUL_RET_CODE)
         {
            close(); // kill any elements created
            return;
         }

      // now write the info to the Email server
         Trace.println(43,"SMTPNotifyThread -- HeloHost: "+m_SMTPHeloHostIPStr);
         // The HELO argument is this host's IP address, or the loopback address when it is
         // unknown.
         sBuf.insert(0,new StringBuffer("HELO "+m_SMTPHeloHostIPStr+"\r\n").toString());
         bytBuf = getASCII(sBuf.toString()); // convert to protocol-specific encoding type
         if (bytBuf == null) // no bytes produced -- the conversion failed
         {
          // msg already prepared in conversion method
             close(); // kill any elements created
             return;
         }

         sBuf.setLength(0); // now reset the string buffer to prep for next string

         // to write the first element in protocol interchange
         if (writeMsgElement(AlertManager.SMTP_HANDSHAKE_HELO,bytBuf) == NON_SUCCESSFUL_RET_CODE) // -1 means error
         {
            close(); // kill any elements created
            return;
         }

      // spec for SMTP >>  MAIL FROM: 'address-information' <CR>, must match rfc822

         sBuf.insert(0,new StringBuffer("MAIL FROM: "+m_MailFromStr+"\r\n").toString());
         bytBuf = getASCII(sBuf.toString()); // convert to protocol-specific encoding type
         if (bytBuf == null) // no bytes produced -- the conversion failed
         {
          // msg already prepared in conversion method
             close(); // kill any elements created
             return;
         }

         sBuf.setLength(0); // now reset the string buffer to prep for next string

         // to write the next element in protocol interchange
         if (writeMsgElement(AlertManager.SMTP_HANDSHAKE_OTHER,bytBuf) == NON_SUCCESSFUL_RET_CODE) // -1 means error
         {
            close(); // kill any elements created
            return;
         }

      // then get enumeration for RCPT TO: commands

      // spec for SMTP >>  RCPT TO: 'address-information' <CR>, must match rfc822

        recipElements = m_ToAddrV.elements();

        for (toField = 0; toField < m_ToAddrV.size(); toField++)
        {
            // sBuf was emptied by setLength(0), so inserting at 0 starts a fresh command.
            sBuf.insert(0,"RCPT TO: ");
            sBuf.append(((String)recipElements.nextElement()));
            sBuf.append("\r\n");

            bytBuf = getASCII(sBuf.toString()); // convert to protocol-specific encoding type
            if (bytBuf == null) // no bytes produced -- the conversion failed
            {
                // msg already prepared in conversion method
                close(); // kill any elements created
                return;
            }

            sBuf.setLength(0); // now reset the string buffer to prep for next string
            // to write the next element in protocol interchange

            if (writeMsgElement(AlertManager.SMTP_RCPT,bytBuf) == NON_SUCCESSFUL_RET_CODE) // -1 means error
            {
                // msg already prepared in sub-method
                close(); // kill any elements created
                return;
            }
        }
         sBuf.insert(0, "DATA"+"\r\n");
         bytBuf = getASCII(sBuf.toString()); // convert to protocol-specific encoding type
         if (bytBuf == null) // no bytes produced -- the conversion failed
         {
            // msg already prepared in conversion method
            close(); // kill any elements created
            return;
         }

         sBuf.setLength(0); // now reset the string buffer to prep for next string
         // to write the next element in protocol interchange
         if (writeMsgElement(AlertManager.SMTP_SENDCONTENT,bytBuf) == NON_SUCCESSFUL_RET_CODE) // -1 means error
         {
            // msg already prepared in sub-method
            close(); // kill any elements created
            return;
         }

         // The content is sent exactly as given. It must already be dot-stuffed and end with a
         // line holding a single dot, or the server keeps waiting for more data.
         sBuf.insert(0,m_MailContentStr);
         bytBuf = getASCII(sBuf.toString()); // convert to protocol-specific encoding type
         if (bytBuf == null) // no bytes produced -- the conversion failed
         {
            // msg already prepared in conversion method
            close(); // kill any elements created
            return;
         }

         sBuf.setLength(0); // now reset the string buffer to prep for next string
         // last step; a rejected content is reset, and the reset already quit
         if (writeMsgElement(AlertManager.SMTP_HANDSHAKE_OTHER,bytBuf) != NON_SUCCESSFUL_RET_CODE)
            callQuit(); // finish
         close(); // closes socket, streams, & ensures cleanup
      return;
     }

    private int setUpTraffic()
    {

        try
        {
            // No timeout is set, so every reply read blocks until the server answers or closes the
            // connection.
            m_SMTPSocket = new Socket(m_SMTPServerIP,AlertManager.SMTP_PORT); // standard SMTP port
        }
    	catch(IOException se)
        {
            m_SMTPErrStr = SalsaResource.getString("SMTP_SOCKET_ERROR");
            m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 10);

            m_TheAlertManager.fireDMVLogEvent(m_SMTPLogEvent);

            return NON_SUCCESSFUL_RET_CODE;
        }

       // to set up for streams
           try
           {
               // DataOutputStream does not buffer, so each command reaches the socket before its
               // reply is read.
               m_Out = new DataOutputStream(m_SMTPSocket.getOutputStream());
               // Replies are decoded as ISO-8859-1, matching the encoding of the commands sent.
               InputStreamReader in = new InputStreamReader(m_SMTPSocket.getInputStream(),"ISO-8859-1");
               m_In = new BufferedReader(in);
           }
           catch(UnsupportedEncodingException encex)
           {
               m_SMTPErrStr = SalsaResource.getString("UNSUPPORTED_ENCODE_ERROR");
               m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 18);
               m_TheAlertManager.fireDMVLogEvent(m_SMTPLogEvent);

              // The socket stays open here; run calls close() on -1.
              return NON_SUCCESSFUL_RET_CODE;
           }
           catch(IOException ex)
           {
               m_SMTPErrStr = SalsaResource.getString("SMTP_STREAM_ERROR");
               m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 11);
               m_TheAlertManager.fireDMVLogEvent(m_SMTPLogEvent);

              return NON_SUCCESSFUL_RET_CODE;
           }

    return NO_ERROR;
    }

    /**
     * Writes one command, then reads exactly one reply. A write failure returns -1 without
     * reading.
     */
    private int writeMsgElement(int phase, byte[] b)
    {
        try
        {
            m_Out.write(b,0,b.length);
        }
        catch(IOException e)
        {
            m_SMTPErrStr = SalsaResource.getString("SMTP_SEND_IOERROR");
            m_SMTPLogEvent = new DMVLogEvent(this, m_SMTPErrStr, 11);
            m_TheAlertManager.fireDMVLogEvent(m_SMTPLogEvent);

            return NON_SUCCESSFUL_RET_CODE;
        }

    return checkForRC(phase); // returns 0 on success, else -1
    }

}
