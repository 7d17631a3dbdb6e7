package zaltevo.dmv;

import zaltevo.dmv.internal.AlertSetting;

import java.io.Serializable;

/** SMTPAlertSetting is an implementation of the AlertSetting interface.
 *  The destination for SMTP alert settings will be the email address.
 */

public class SMTPAlertSetting implements Serializable, AlertSetting
{

    private String m_EmailAddr;
    /**
     * A fixed serialVersionUID keeps stored instances readable after compatible changes to this
     * class.
     */
    private static final long serialVersionUID = -6536143814421382095L;
    private int m_Version = 1;

    /** Constructor
     */

    public SMTPAlertSetting(String emailAddr)
    {
        m_EmailAddr = emailAddr;
    }

    /** Get the destination information for this notification alert.
     */

    public Object getDestination()
    {
        return m_EmailAddr;
    }

    /** Get the destination information string for user viewing
     */

    public String getDestinationDisplay()
    {
        // Returns the text "null" so the display string is never a null reference.
        if (m_EmailAddr == null)
            return "null";
        else
            return m_EmailAddr;
    }

    /** Get the type of this notification alert setting.
     */

    public int getType()
    {
        return SMTP_ALERTTYPE;
    }

    /** The email address cannot be changed; this does nothing.
     */

    public void setDestination(Object destination)
    {
    }

    public String toString()
    {
        return new StringBuffer(getClass().getName()+": Email Destination Address = "+m_EmailAddr).toString();
    }
}
