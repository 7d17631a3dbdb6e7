/*
 * Completion callback for the background SMTP test notification. done reports success and
 * handleException reports failure, each with a new MessageBox parented on the alert dialog. Before
 * showing its result, each one closes the "validation started" box if it is still showing, after
 * setting the parent's cancelled-by-user flag to false.
 */
package zaltevo.dmv;

import zaltevo.dmv.util.BackgroundTaskComplete;
import zaltevo.dmv.util.MessageBox;

import java.awt.event.WindowEvent;

/**
 * Runs after the SMTP test notification has finished in the background.
 * Provides message box notification if valid/not valid.
 */

class SMTPTestNotifyComplete implements BackgroundTaskComplete
{

    AlertUIDialog m_Parent = null;
    MessageBox m_EmailValStartedBox = null;

    public SMTPTestNotifyComplete(AlertUIDialog parentDialog, MessageBox valStartMsgBox)
    {
        m_Parent = parentDialog;
        m_EmailValStartedBox = valStartMsgBox;
    }

    @Override
    public void done()
    {
        if (m_EmailValStartedBox.isVisible())
        {
            m_Parent.setCancelledByUser(false);
            // A WINDOW_CLOSING event is dispatched instead of hiding the box, so the box's own
            // window-closing handling runs.
            m_EmailValStartedBox.dispatchEvent(new WindowEvent(m_EmailValStartedBox,WindowEvent.WINDOW_CLOSING));
        }

        MessageBox test_result_validation = new MessageBox(m_Parent,
        SalsaResource.getString("ALERT_VALIDATION_STARTED_TITLE"),
        SalsaResource.getString("ALERT_VALIDATION_OK_SMTP"),
        MessageBox.ICON_INFORMATION, MessageBox.MB_OK, MessageBox.DEF_BUTTON1);

        test_result_validation.setVisible(true);

        return;
    }

    @Override
    public void handleException(Exception e)
    {
        String theMessage = null;
        // A TestNotifyException supplies its own toString as the text. Any other exception gets a
        // generic message made of two concatenated resource strings, without the exception's
        // details.
        if (e instanceof TestNotifyException)
            theMessage = e.toString();
        else // not a defined exception
            theMessage = SalsaResource.getString("ALERT_VALIDATION_ERROR")+
                         SalsaResource.getString("ALERT_VALIDATION_UNKNOWN_ERROR");

        if (m_EmailValStartedBox.isVisible())
        {
            m_Parent.setCancelledByUser(false);
            m_EmailValStartedBox.dispatchEvent(new WindowEvent(m_EmailValStartedBox,WindowEvent.WINDOW_CLOSING));
        }

        MessageBox test_result_validation = new MessageBox(m_Parent,
        SalsaResource.getString("ALERT_VALIDATION_STARTED_TITLE"),
        theMessage, MessageBox.ICON_ERROR, MessageBox.MB_OK, MessageBox.DEF_BUTTON1);

        test_result_validation.setVisible(true);

        return;
    }

}
