/*
 * Receives node alerts from a NodeProvider and forwards each one as SNMP traps and SMTP mail to
 * the destinations configured on the alerting node. The constructor reads the mail server name and
 * sender address from the DataStore, resolves the local host address, chooses a mail server mode
 * and then registers itself as the alert listener. nodeAlerted splits the alert's ASCII
 * description into error text, component type and component location, and collects distinct SNMP
 * and mail destinations. It then builds the messages and starts SNMPNotifyThread or
 * SMTPNotifyThread to send them. Problems while handling an alert are reported to DMVLogListeners
 * through fireDMVLogEvent instead of being thrown.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.AlertSetting;
import zaltevo.dmv.internal.DataStore;
import zaltevo.dmv.internal.DataStoreException;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeAlertEvent;
import zaltevo.dmv.internal.NodeAlertListener;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.shared.AlertInfo;
import zaltevo.trace.Trace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

public class AlertManager implements NodeAlertListener
{

  /**
   * DataStore key under which the mail server host name is stored; read in the constructor and
   * written by setAlertGlobals.
   */
  private static final String SMTP_SERVER_NAME = "SMTPServerKey";
  
  private static final String SMTP_SENDER_ADDR = "SMTPSenderKey";
  
  private static final String SEMI_COLON = ";";
  
  private static final String PUBLIC_COMM = "public";
  
  private static final String SNMP_EVENT_START_THREAD_NAME = "SNMPNotifyThread";
  
  private static final String SMTP_EVENT_START_THREAD_NAME = "SMTPNotifyThread";
  
  private static final String LOOP_BACK_STR = "127.0.0.1";
  
  /**
   * Raw loopback address bytes, used only when neither the local host nor the loopback name can be
   * resolved.
   */
  private static final byte[] LOOP_BACK = {127,0,0,1};
  
  private static final String USER_FILE_NAME = "userdata.txt";
  
  /**
   * Alert time stamps are in seconds; this scales them to the milliseconds that Date expects.
   */
  private static final int MILLISECOND_MULTIPLIER = 1000;
  
  /**
   * The two values of m_MailServerType; they decide which error text is logged when no mail server
   * address is available.
   */
  static final int SMTP_MAIL_SERVER = 0;
  
  static final int LOCAL_MAIL_SERVER = 1;
  
  /**
   * Charset used by getASCII to turn text fields into single-byte arrays for the SNMP packager.
   */
  static final String ISO_LATIN_STR = "ISO-8859-1";

  /**
   * Placeholder put into any alert field that is missing or empty, so the packagers get a
   * non-empty value.
   */
  static final String SPACE_CHAR = " ";

  static final String TEST_COMMUNITY_KEY = "CommunityKey";

  static final String TEST_NODENAME_KEY = "NodeNameKey";

  static final String TEST_DATETIME_KEY = "DateTimeKey";

  static final String TEST_MESSAGE_KEY = "MessageKey";
  
  static final int SMTP_PORT = 25;

  static final int SNMP_PORT = 162;

  static final int SMTP_HANDSHAKE_HELO = 0;

  static final int SMTP_HANDSHAKE_OTHER = 1;

  static final int SMTP_RCPT = 2;

  static final int SMTP_SENDCONTENT = 3;

  static final int SMTP_QUIT_SENT = 4;

  static final int SMTP_RSET_SENT = 5;

  static final int POSITION_THREE = 3;

  static final int START_ZERO = 0;
  
  static final int RCPT_ERROR = 1;

  static final String SMTP_HELO = "HELO ";

  static final String SMTP_FROM = "MAIL FROM: ";

  static final String SMTP_TO = "RCPT TO: ";

  static final String SMTP_RSET = "RSET";

  static final String SMTP_QUIT = "QUIT";

  static final String SMTP_DATA = "DATA";

  static final String SMTP_RC_220 = "220";

  static final String SMTP_RC_221 = "221";

  static final String SMTP_RC_222 = "222";

  static final String SMTP_RC_250 = "250";

  static final String SMTP_RC_354 = "354";

  static final String SMTP_RC_451 = "451";

  static final String SMTP_RC_500 = "500";

  static final String SMTP_RC_550 = "550";

  static final String MAIL_CRLF = "\r\n";

  static final String MAIL_HYPHEN = "-";
  
  /**
   * Appended after each line read from the user data file.
   */
  static final String m_NewLine = System.getProperty("line.separator");
  
  /**
   * These fields are static and shared by every instance; each constructor call replaces the
   * values set by an earlier one.
   */
  private static DataStore m_DataStore = null;
  
  private static String m_MailServerName = null;
  
  private static String m_LocalDMVHostIPStr = null;
  
  private static String m_UserHome = System.getProperty("user.home");
  
  /**
   * Listeners for log events; addDMVLogListener keeps it free of duplicates.
   */
  private static Vector m_DMVLogListeners = new Vector();
  
  static AlertManager m_AlertMgrInstance = null;
  
  /**
   * Local host address bytes placed in every SNMP trap; either taken from m_LocalDMVHostIP or set
   * to LOOP_BACK.
   */
  static byte[] m_LocalDMVHostIPBuf = null;
  
  static NodeProvider m_NodeProvider = null;
  
  static InetAddress m_LocalDMVHostIP = null;
  
  static InetAddress m_MailServerIP = null;
  
  static String m_MailSenderAddr = null;
  
  /**
   * SMTP_MAIL_SERVER when a server name is configured, LOCAL_MAIL_SERVER when the local host is
   * used instead.
   */
  static int m_MailServerType = 0;
  
  

  
  public AlertManager(DataStore dataStore, NodeProvider nodeProvider)
  {
    m_NodeProvider = nodeProvider;
    m_DataStore = dataStore;
    m_MailServerName = (String)m_DataStore.get(SMTP_SERVER_NAME);
    m_MailSenderAddr = (String)m_DataStore.get(SMTP_SENDER_ADDR);
    
    try
    {
      // Resolution tries the local host, then the loopback name, then the raw loopback bytes; in
      // that last case m_LocalDMVHostIP stays null.
      m_LocalDMVHostIP = InetAddress.getLocalHost();
    }
    catch (UnknownHostException e)
    {
      try
      {
        m_LocalDMVHostIP = InetAddress.getByName(LOOP_BACK_STR);
      }
      catch (UnknownHostException e1)
      {
        // Neither the local host nor the loopback address could be
        // resolved, so use the raw loopback address bytes.
        
        m_LocalDMVHostIPBuf = LOOP_BACK;
      }
    }
    
        
    // Only fills the buffer from a resolved address; when the raw bytes were used it is already
    // set.
    if (m_LocalDMVHostIPBuf == null)
    {
      m_LocalDMVHostIPBuf = m_LocalDMVHostIP.getAddress();
    }
    
    
    // With no configured server name the local host acts as the mail server; if the local host
    // could not be resolved this is null, and mail alerts later log MAIL_SERVER_LOCAL_ERROR.
    if (m_MailServerName == null)
    {
      m_MailServerIP = m_LocalDMVHostIP;
      m_MailServerType = LOCAL_MAIL_SERVER;
    }
    else
    {
      try
      {
        m_MailServerIP = InetAddress.getByName(m_MailServerName);
      }
      catch (UnknownHostException e)
      {
        // On failure m_MailServerIP keeps its previous value (null unless set earlier) while the
        // type is still SMTP, so mail alerts then log MAIL_SERVER_NOTFOUND.
        Trace.println(43, "Mail server cannot be found");
      }      
      m_MailServerType = SMTP_MAIL_SERVER;
    }
    
    // Registration comes last so that any alert delivered to nodeAlerted finds the mail and host
    // fields already set.
    m_NodeProvider.addNodeAlertListener(this);
    
          
  }
  

  /**
   * Adding a listener that is already present, as judged by equals, has no effect.
   */
  public void addDMVLogListener(DMVLogListener newListener)
  {
    if (!m_DMVLogListeners.contains(newListener))
    {
      m_DMVLogListeners.addElement(newListener);
    }
  }

  /**
   * Dispatches on a copy of the listener list so a listener can add or remove listeners during
   * doDMVLog without disturbing the loop; runs on the caller's thread.
   */
  public void fireDMVLogEvent(DMVLogEvent evt)
  {
    Vector clonedDMVLogListeners = null;
    Vector temp = null;
    clonedDMVLogListeners = (Vector) m_DMVLogListeners.clone();
    Enumeration e = clonedDMVLogListeners.elements();
    while (e.hasMoreElements())
    {
      ((DMVLogListener)e.nextElement()).doDMVLog(evt);
    }
  }

  /**
   * Encodes the text as ISO-8859-1, one byte per character; the array allocated first is replaced
   * by the result of getBytes. An encoding failure is traced and rethrown so the caller can log it
   * and give up on the alert.
   */
  private byte[] getASCII(String in) throws UnsupportedEncodingException
  {
    byte[] workBuf = new byte[in.length()];

    try
    {
      workBuf = in.getBytes(ISO_LATIN_STR);
    }
    catch (UnsupportedEncodingException e)
    {
      Trace.println(43, "AlertManager encoding exception getASCII");
      throw e;
    }
    
    Trace.println(43, "AlertManager, getASCII, workBuf: " + workBuf);

    return workBuf;
  }
  
  /**
   * Formats the current moment with the default date-time style of the default locale, in the
   * default time zone.
   */
  private String getAlertSentTime()
  {
    String alertSentTime = null;
    Date today_dt = null;
    DateFormat df = null;
    TimeZone tz = null;
    
    today_dt = new Date();
    tz = TimeZone.getDefault();
    df = DateFormat.getDateTimeInstance();
    df.setTimeZone(tz);
    alertSentTime = df.format(today_dt);
    
    return alertSentTime;
  }
  
  public String getMailSenderAddr()
  {
    return m_MailSenderAddr;
  }
  
  public String getMailServerName()
  {
    return m_MailServerName;
  }
  
  /**
   * timeStamp is in seconds since the epoch; for example 1000 becomes 1,000,000 ms, which is 1000
   * seconds past the epoch. It is then formatted like getAlertSentTime.
   */
  private String getTimeOfEvent(long timeStamp)
  {
    String secondsTimeStr = null;
    Date date_time = null;
    DateFormat df = null;
    TimeZone tz = null;
    long millisecTimeStamp = 0;
        
    millisecTimeStamp = timeStamp * MILLISECOND_MULTIPLIER;
    date_time = new Date(millisecTimeStamp);
    tz = TimeZone.getDefault();
    df = DateFormat.getDateTimeInstance();
    df.setTimeZone(tz);
    secondsTimeStr = df.format(date_time);
    
    return secondsTimeStr;
  }

  /**
   * Handles one alert: gathers the node and host fields, parses the description, sorts the node's
   * alert settings into SNMP and mail destinations and starts one sender thread per SNMP
   * destination plus one for all mail recipients. Any parsing or encoding failure logs an event
   * and returns, so nothing further is sent for that alert.
   */
  public void nodeAlerted(NodeAlertEvent evt)
  {
    String stringInUnicode = null;
    String[] smtpAdminAddrA = null;
    Vector smtpDestV = new Vector();
    Vector snmpDestV = new Vector();
    Enumeration smtpEnum = null;
    Enumeration snmpEnum = null;
    SNMPDestination snmpDest = null;
    StringBuffer recipientsBuff = new StringBuffer();
    String recipients = null;
    String communityStr = null;
    String lastCommunityStr = null;
    String snmpTrapDestStr = null;
    String xPortStr = null;
    String enterprise_id = null;
    String nodeNameStr = null;
    String failingHostNameStr = null;
    String failingHostIpStr = null;
    String errorMsg = null;
    String ASCIIMsg = null;
    String alertErrCodeStr = null;
    String alertASCIIStr = null;
    String alertTimeStr = null;
    String alertSentTime = null;
    String userSuppliedData = "";
    String alertErrorStr = null;
    String alertComponentTypeStr = null;
    String alertComponentLocationStr = null;
    String smtpText = null;
    String alertTimeASCIIStr = null;
    int smtpDestAddrSize = 0;
    int stringIndexEnd = 0;
    int recipientsLen = 0;
    int stringIndex = 0;
    int tmp1 = 0;
    int tmp2 = 0;
    int tmp3 = 0;
    int alertType = -1;
    int alertErrCode = 0;
    byte[] ASCIIMsgArr = null;
    byte[] alertErrCodeA = null;
    byte[] alertComponentTypeA = null;
    byte[] alertComponentLocationA = null;
    byte[] snmpMsgArr = null;
    byte[] alertASCIIMsgA = null;
    byte[] alertTimeArr = null;
    byte[] communityA = null;
    InetAddress snmpTrapAddr = null;
    InetAddress failingHostIP = null;

    File userSuppliedDataFile = null;
    
    AlertSetting[] alertSettings = null;
    AlertInfo alertInfo = null;
    // The event source is cast to DomainNode here and to SADeviceNode below; a source of any other
    // type raises ClassCastException.
    DomainNode node = (DomainNode)evt.getSource();
    alertInfo = evt.getAlertInfo();
    nodeNameStr = node.getName();
    
    if (nodeNameStr == null)
    {
       nodeNameStr = SPACE_CHAR;
    }
    
    failingHostIP = ((SADeviceNode)node).getServerHostIp();
    // A node without a server host address is labelled with the NETWORKED_ATTACHED resource text
    // and a blank IP.
    if (failingHostIP == null)
    {
      failingHostNameStr = SalsaResource.getString("NETWORKED_ATTACHED");
      failingHostIpStr = SPACE_CHAR;
    }
    else
    {
      failingHostNameStr = failingHostIP.getHostName();
      // InetAddress.toString gives the "hostname/address" form.
      failingHostIpStr = failingHostIP.toString();
    }
    
    alertSettings = node.getAllAlertSettings();
    Trace.println(43, "AlertManager, alertSettings: "
        + alertSettings);


    // A node with no alert settings gets no traps, no mail and no log event.
    if (alertSettings == null)
    {
      return;
    }
    else if (alertSettings.length == 0)
    {
      return;
    }
    
    // A non-zero error code is sent in hex, e.g. 255 becomes "ff"; zero means no code and becomes
    // a blank.
    if ((alertErrCode = alertInfo.getErrorCode()) != 0)
    {
      alertErrCodeStr = Integer.toHexString(alertErrCode);
    }
    else
    {
      alertErrCodeStr = SPACE_CHAR;
    }
    
    long timeStamp = alertInfo.getTimeStamp();
    // A zero time stamp means no event time and becomes a blank.
    if (timeStamp != 0)
    {
      alertTimeStr = getTimeOfEvent(timeStamp);
    }
    else
    {
      alertTimeStr = SPACE_CHAR;
    }
    
    alertASCIIStr = alertInfo.getASCIIDescription();  
    Trace.println(43, "AlertManager, alertASCIIStr: "
        + alertASCIIStr);  
    
    // The description is split at the COMPONENT_TYPE and COMPONENT_LOCATION resource markers,
    // dropping one character before and after each marker. Example: type marker of length 5 at
    // index 10 and location marker at index 25 give error text 0–8, type 16–23 and location
    // starting after the location marker plus one.
    if (alertASCIIStr != null && alertASCIIStr.length() != 0)
    {
      String alertComponentTypeReplacement = SalsaResource.getString("COMPONENT_TYPE");
      stringIndex = alertASCIIStr.indexOf(alertComponentTypeReplacement);
      
      Trace.println(43, "AlertManager, 1st parsing, alertComponentTypeStr: "
          + alertComponentTypeReplacement);
      Trace.println(43, "AlertManager, 1st parsing, stringIndex: "
          + stringIndex);
      
      try
      {
        if (stringIndex == -1)
        {
          // There is no component type
          alertErrorStr = alertASCIIStr;
          
          Trace.println(43, "AlertManager, alertError if no " +
          "componenttype: "
          + alertErrorStr);
          
          alertComponentTypeStr = SPACE_CHAR;
          alertComponentLocationStr = SPACE_CHAR;
        }
        else
        {
          // A type marker at index 0 makes the end index -1; the substring throws and the alert is
          // dropped after logging INDEXING_DESCRIPTION_ERROR.
          alertErrorStr = alertASCIIStr.substring(START_ZERO, stringIndex-1);
          
          Trace.println(43, "AlertManager, alertError if " +
              "componenttype: "
              + alertErrorStr);
        }
      }
      catch (StringIndexOutOfBoundsException e)
      {
        Trace.println(43, 
            "AlertManager out of bounds exception indexing error description");
        stringInUnicode = SalsaResource.getString("INDEXING_DESCRIPTION_ERROR");
        fireDMVLogEvent(new DMVLogEvent(this, stringInUnicode, 19));
        return;
      }

      if (stringIndex != -1 )
      {
        // Skips past the type marker and the one character after it, to the start of the type
        // value.
        stringIndex += (alertComponentTypeReplacement.length()+1);
        
        alertComponentTypeReplacement = SalsaResource.getString("COMPONENT_LOCATION");
        // If the location marker is missing, stringIndexEnd is -1 and the substring below throws,
        // which drops the alert the same way.
        stringIndexEnd = alertASCIIStr.indexOf(alertComponentTypeReplacement);
        try
        {
          alertComponentTypeStr = alertASCIIStr.substring(stringIndex, stringIndexEnd-1);
          Trace.println(43, "AlertManager, alertComponentTypeStr: "
              + alertComponentTypeStr);
          
          Trace.println(43, "AlertManager, stringIndexEnd: "
              + stringIndexEnd);
          
          // An empty type, as when the two markers are separated by only one or two characters, is
          // replaced by the placeholder.
          if (alertComponentTypeStr != null)
          {
            if (alertComponentTypeStr.length() == 0)
            {
              alertComponentTypeStr = SPACE_CHAR;
            }
          }
          else
          {
            alertComponentTypeStr = SPACE_CHAR;
          }
        }
        catch (StringIndexOutOfBoundsException e)
        {
          Trace.println(43, 
              "AlertManager out of bounds exception indexing for component type");
          stringInUnicode = SalsaResource.getString("INDEXING_DESCRIPTION_ERROR");
          fireDMVLogEvent(new DMVLogEvent(this, stringInUnicode, 19));
          return;
        }
        
        // Start of the location value: past the location marker and one following character.
        stringIndex = stringIndexEnd + alertComponentTypeReplacement.length() + 1;
        
        try
        {
          // Throws only when that start lies beyond the end of the text, such as a description
          // that ends right at the location marker.
          alertComponentLocationStr = alertASCIIStr.substring(stringIndex);
          Trace.println(43, "AlertManager, alertComponentLocationStr: "
              + alertComponentLocationStr);
          
          Trace.println(43, "AlertManager, stringIndex: "
              + stringIndex);
          
          if (alertComponentLocationStr != null)
          {
            if (alertComponentLocationStr.length() == 0)
            {
              alertComponentLocationStr = SPACE_CHAR;
            }
          }
          else
          {
            alertComponentLocationStr = SPACE_CHAR;
          }
        }
        catch (StringIndexOutOfBoundsException e)
        {
          Trace.println(43, 
              "AlertManager out of bounds exception indexing for component location");
          stringInUnicode = SalsaResource.getString("INDEXING_DESCRIPTION_ERROR");
          fireDMVLogEvent(new DMVLogEvent(this, stringInUnicode, 19));
          return;
        }
      }
    }
    else
    {
      // A null or empty description leaves every parsed field blank.
      alertASCIIStr = SPACE_CHAR;
      alertErrorStr = SPACE_CHAR;
      alertComponentTypeStr = SPACE_CHAR;
      alertComponentLocationStr = SPACE_CHAR;
    }
    

    // Collects distinct destinations from all settings; mail addresses are compared by their text,
    // and SNMP destinations by Vector.contains, that is by their equals.
    for (int i = 0; i < alertSettings.length; i++)
    {
      alertType = alertSettings[i].getType();
      Trace.println(43, "AlertManager, alerttype: "
          + alertType);
      switch (alertType)
      {
        case AlertSetting.SMTP_ALERTTYPE: // mail destination
          Object smtpAdminAddr = alertSettings[i].getDestination();
          String smtpAdminStr = smtpAdminAddr.toString();
          
          // Empty mail addresses are skipped; the cast below requires the destination to be a
          // String.
          if (smtpAdminStr.length() != 0 && 
              !smtpDestV.contains(smtpAdminStr))
          {
            smtpDestV.addElement((String)smtpAdminAddr);
          }
          
          break;
        case AlertSetting.SNMP_ALERTTYPE: // SNMP trap destination
          snmpDest = (SNMPDestination)alertSettings[i].getDestination();
          if (!snmpDestV.contains(snmpDest))
          {
            snmpDestV.addElement(snmpDest);
          }
          
          break;
        // Settings of any other type are traced and ignored.
        default:
          Trace.println(43, 
            "AlertSetting object contained incorrect type info");
          
          break;
      }

    }

    Trace.println(43, "AlertManager, snmpDestV: "
        + snmpDestV);
    Trace.println(43, "AlertManager, smtpDestV: "
        + smtpDestV);
    
    /*First, handle sending alert via SNMP trap*/
    if (!snmpDestV.isEmpty())
    {
      Trace.println(43, "AlertManager, creating SNMPMsgPackager");
    
      // One packager serves every SNMP destination: the alert fields are set once, and only the
      // community name changes per destination.
      SNMPMsgPackager snmpObj = new SNMPMsgPackager();
            
      if (failingHostIP != null)
      {
        snmpObj.setFailingHostIP(failingHostIP.getAddress());
      }
      
      try
      {
        // An encoding failure in any field ends the whole method, so mail is not sent either.
        ASCIIMsgArr = getASCII(failingHostNameStr);
      }
      catch (UnsupportedEncodingException e)
      {
        Trace.println(43, 
                "AlertManager encoding exception failingHostStr");
      
        stringInUnicode = SalsaResource
                            .getString("CONVERSION_ENCODE_ERROR");

        fireDMVLogEvent(new DMVLogEvent(this, stringInUnicode, 9));
        return;
      }
      
      snmpObj.setFailingHostName(ASCIIMsgArr);
      
      try
      {
        ASCIIMsgArr = getASCII(nodeNameStr);
      }
      catch (UnsupportedEncodingException e)
      {
        Trace.println(43, 
                    "AlertManager encoding exception nodeNameStr");
          
        stringInUnicode = SalsaResource
                          .getString("CONVERSION_ENCODE_ERROR");
          
        fireDMVLogEvent(new DMVLogEvent(this, stringInUnicode, 9));
        return;
      }
      
      snmpObj.setNodeName(ASCIIMsgArr);
        

      try
      {
        alertErrCodeA = getASCII(alertErrCodeStr);
      }
      catch (UnsupportedEncodingException e)
      {
        Trace.println(43, 
          "AlertManager encoding exception alertErrCodeStr");
        
        stringInUnicode = SalsaResource
                          .getString("CONVERSION_ENCODE_ERROR");
        
        fireDMVLogEvent(new DMVLogEvent(this, stringInUnicode, 9));
        return;
      }
      
      snmpObj.setAlertErrCode(alertErrCodeA);
      
      try
      {
        alertTimeArr = getASCII(alertTimeStr);
      }
      catch (UnsupportedEncodingException e)
      {
        Trace.println(43, 
          "AlertManager encoding exception alertTimeStr");
      
        stringInUnicode = SalsaResource
                          .getString("CONVERSION_ENCODE_ERROR");
        
        fireDMVLogEvent(new DMVLogEvent(this, stringInUnicode, 9));
        return;
      }
      
      snmpObj.setAlertTime(alertTimeArr);

      try
      {
        Trace.println(43, 
        "getASCII(alertErrorStr), alertErrorStr: "
        + alertErrorStr);
        alertASCIIMsgA = getASCII(alertErrorStr);
      }
      catch (UnsupportedEncodingException e)
      {
        Trace.println(43, 
          "AlertManager encoding exception alertASCIIStr");
       
        stringInUnicode = SalsaResource
                          .getString("CONVERSION_ENCODE_ERROR");

        fireDMVLogEvent(new DMVLogEvent(this, stringInUnicode, 9));
        return;
      }  
      snmpObj.setAlertASCIIMsg(alertASCIIMsgA);
      
      
      Trace.println(43, 
        "getASCII(alertComponentTypeStr), alertComponentTypeStr: "
        + alertComponentTypeStr);
      
      try
      {
        alertComponentTypeA = getASCII(alertComponentTypeStr);
      }
      catch (UnsupportedEncodingException e)
      {
        Trace.println(43, 
          "AlertManager encoding exception alertComponentTypeStr");
      
        stringInUnicode = SalsaResource
                          .getString("CONVERSION_ENCODE_ERROR");
        
        fireDMVLogEvent(new DMVLogEvent(this, stringInUnicode, 9));
        return;
      }
      
      Trace.println(43, "AlertManager, sending ComponentType to snmppackager");
      
      snmpObj.setFailingComponentType(alertComponentTypeA);
      
      try
      {
        Trace.println(43, 
        "getASCII(alertComponentLocationStr), alertComponentLocationStr: "
        + alertComponentLocationStr);
             
        alertComponentLocationA = getASCII(alertComponentLocationStr);
      }
      catch (UnsupportedEncodingException e)
      {
        Trace.println(43, 
          "AlertManager encoding exception alertComponentLocationStr");
      
        stringInUnicode = SalsaResource
                          .getString("CONVERSION_ENCODE_ERROR");
        
        fireDMVLogEvent(new DMVLogEvent(this, stringInUnicode, 9));
        return;
      }
      
      Trace.println(43, "AlertManager, sending ComponentLocation to snmppackager");
      
      snmpObj.setFailingComponentLocation(alertComponentLocationA);
      
      // May be the raw loopback bytes when the local host could not be resolved.
      snmpObj.setLocalHostIP(m_LocalDMVHostIPBuf);
      
      snmpEnum = snmpDestV.elements();
      while (snmpEnum.hasMoreElements())
      {
        snmpDest = (SNMPDestination)snmpEnum.nextElement();
        snmpTrapDestStr = snmpDest.getTrapDestination();
        try
        {
          // A destination that cannot be resolved logs an event with code 8 and is skipped; the
          // remaining destinations are still tried.
          snmpTrapAddr = InetAddress.getByName(snmpTrapDestStr);
        }
        catch (UnknownHostException e)
        {
          Trace.println(43, "AlertManager UnknownHostException " +
          "getByName"
          + snmpTrapDestStr);
          
          errorMsg = SalsaResource.getString("SNMP_UNKNOWNHOST_ERROR");
          fireDMVLogEvent(new DMVLogEvent(this, errorMsg, 8));
          continue;
        }
        
        communityStr = snmpDest.getCommunity();
        // Only re-encode the community name when it differs from the previous one
        if (!(communityStr.equals(lastCommunityStr)))
        {
          // communityA is reused while consecutive destinations share a community; since the
          // Vector keeps insertion order, only neighbouring equal names skip re-encoding.
          lastCommunityStr = communityStr;
        
          try
          {  
            communityA = getASCII(communityStr);
          }
          catch (UnsupportedEncodingException e)
          {
            errorMsg = SalsaResource
                        .getString("CONVERSION_ENCODE_ERROR");
        
            fireDMVLogEvent(new DMVLogEvent(this, errorMsg, 9));
            return;
          }
        
        }
        snmpObj.setCommunityName(communityA);
        // The message is rebuilt for each destination because the community may differ; each trap
        // is sent on its own thread, so this method does not wait for delivery.
        snmpMsgArr = snmpObj.buildSNMPMsg();
        (new SNMPNotifyThread(snmpTrapAddr, snmpMsgArr, this)).start();
      }
    }
    
    /*Second, handle sending alert via SMTP mail*/
    if (!smtpDestV.isEmpty())
    {
      // Without a mail server address, the error text depends on whether a server name was
      // configured; the event uses code 3 and no mail is sent.
      if (m_MailServerIP == null)
      {
        switch (m_MailServerType)
        {
          case SMTP_MAIL_SERVER:
            errorMsg = SalsaResource.getString("MAIL_SERVER_NOTFOUND");
            break;
          
          case LOCAL_MAIL_SERVER:
            errorMsg = SalsaResource.getString("MAIL_SERVER_LOCAL_ERROR");
            break;
        }
                
        fireDMVLogEvent(new DMVLogEvent(this, errorMsg, 3));
        
        return;
      }
      
      // Mail needs a sender address; without one an event with code 12 is logged and the method
      // returns.
      if (m_MailSenderAddr == null)
      {
        errorMsg = SalsaResource.getString("SMTP_NOSENDER_ERROR");
        fireDMVLogEvent(new DMVLogEvent(this, errorMsg, 12));
        return;
      }
      
      SMTPMsgPackager smtpObj = new SMTPMsgPackager();
      
      smtpDestAddrSize = smtpDestV.size();
      smtpEnum = smtpDestV.elements();
      
      // Joins recipients with a trailing semicolon each, e.g. "a@x;b@y;"; inserting at the current
      // length works as an append.
      for (int i = 0; i < smtpDestAddrSize; i++)
      {
        recipientsBuff.insert(recipientsLen, (String)smtpEnum.nextElement() + SEMI_COLON);
        recipientsLen = recipientsBuff.length();
      }
      
      recipients = recipientsBuff.toString();
      
      alertSentTime = getAlertSentTime();
      
      // The user data file in the user's home decides the last field of the mail: if it exists the
      // alert's profile replaces the parsed component type, otherwise null is passed. The SNMP
      // traps above already used the parsed type, so this has to come after them.
      userSuppliedDataFile = new File(m_UserHome, USER_FILE_NAME);
      if (userSuppliedDataFile.exists())
      {
        alertComponentTypeStr = alertInfo.getProfile();
      }
      else
      {
        alertComponentTypeStr = null;
      }
      
      // Each line read is followed by the platform line separator; on a read error the text read
      // so far is kept and the reader is still closed by try-with-resources.
      if (userSuppliedDataFile.canRead())
      {
        try (BufferedReader in = 
            new BufferedReader(new FileReader(userSuppliedDataFile)))
        {
          String line = in.readLine();
          
          while(line != null)
          {
            userSuppliedData += line;
            userSuppliedData += m_NewLine;
            line = in.readLine();
          }
        }
        catch (Exception excep)
        {
          Trace.println(43, "Exception trying to get user supplied data.");
          Trace.printStackTrace(43, excep);
        }
      }
      
      // One message is built for all recipients and handed, with the recipient list and server
      // address, to a single SMTPNotifyThread.
      smtpText = smtpObj.buildSMTPMsg(alertSentTime, m_MailSenderAddr, recipients,
                                      nodeNameStr, failingHostIpStr, 
                                      failingHostNameStr, alertErrCodeStr,
                                      alertTimeStr, alertASCIIStr,
                                      userSuppliedData, alertComponentTypeStr);
      
      (new SMTPNotifyThread(m_MailSenderAddr, smtpDestV, smtpText, 
                            m_MailServerIP, this)).start();
    
    }
  }
  /**
   * Returns true only if the listener was registered.
   */
  public boolean removeDMVLogListener(DMVLogListener oldListener)
  {
    return m_DMVLogListeners.removeElement(oldListener);
  }
  /**
   * Persists the current server name and sender; a null value removes its key, so a later
   * constructor reads null and falls back to the local mail server. DataStoreException from put,
   * remove or flush reaches the caller.
   */
  public void setAlertGlobals() throws DataStoreException
  {
    if (m_MailServerName != null)
    {
      m_DataStore.put(SMTP_SERVER_NAME, m_MailServerName);
    }
    else
    {
      m_DataStore.remove(SMTP_SERVER_NAME);
    }
    
    if (m_MailSenderAddr != null)
    {
      m_DataStore.put(SMTP_SENDER_ADDR, m_MailSenderAddr);
    }
    else
    {
      m_DataStore.remove(SMTP_SENDER_ADDR);
    }
    
    m_DataStore.flush();
  }
  
  /**
   * Takes effect from the next alert; nothing is persisted until setAlertGlobals is called.
   */
  public void setMailSenderAddr(String mailSenderAddr)
  {
    m_MailSenderAddr = mailSenderAddr;
  }
  
  /**
   * The name is stored before it is resolved, so if getByName throws, the new name stays while
   * m_MailServerIP and the type keep their prior values.
   */
  public void setMailServerName(String mailServerName) throws UnknownHostException
  {
    m_MailServerName = mailServerName;
    if (m_MailServerName == null)
    {
      m_MailServerIP = m_LocalDMVHostIP;
      m_MailServerType = LOCAL_MAIL_SERVER;
    }
    else
    {
      m_MailServerIP =  InetAddress.getByName(m_MailServerName);
      m_MailServerType = SMTP_MAIL_SERVER;
    }
  }
  
  /**
   * Clears all log listeners and unregisters from the node provider, so no further alerts arrive;
   * sender threads already started are not touched.
   */
  public synchronized void stop()
  {
    if (!m_DMVLogListeners.isEmpty())
    {
      m_DMVLogListeners.removeAllElements();
    }
    
    m_NodeProvider.removeNodeAlertListener(this);
  }
}
