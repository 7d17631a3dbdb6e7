package zaltevo.dmv.util;

import zaltevo.dmv.SalsaResource;

import java.applet.Applet;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;

/**
 * ConfirmationBox is a subclass of MessageBox that, on a confirming response, shows a BusyWindow and
 * runs the registered ActionListener. The box is closed when done() or handleException() is called.
 */
public class ConfirmationBox extends MessageBox implements BackgroundTaskComplete
{
	ActionListener m_Listener = null;  // ActionListener run when a confirming button is clicked; registered with setActionListener
	BusyWindow m_BusyWindow = null;    // see notes in closeWindow()
	Window m_ConfirmationBoxWindowParent;   // reference to the window parent of this object
	Applet m_ConfirmationBoxAppletParent;   // reference to the applet parent of this object

	/* ---------------ConfirmationBox() ---------------- */
	public ConfirmationBox(Applet parent, String title, String message, int messageType, int messageBoxButtons, int initialFocusButton)
	{
		// Applet-owned boxes are built non-modal.
		super(parent, title, message, messageType, messageBoxButtons, initialFocusButton, false);
		m_ConfirmationBoxAppletParent = parent;
		// Closing the title bar does not dispose the box by itself, so a confirming response can
		// keep it open while the task runs.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

	/* ---------------ConfirmationBox() ---------------- */
	public ConfirmationBox(Window parent, String title, String message, int messageType, int messageBoxButtons, int initialFocusButton)
	{
		super(parent, title, message, messageType, messageBoxButtons, initialFocusButton);
		m_ConfirmationBoxWindowParent = parent;
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

	/* ---------------ConfirmationBox() ---------------- */
	public ConfirmationBox(Window parent, String title, String message, Icon messageIcon, int messageBoxButtons, int initialFocusButton)
	{
		super(parent, title, message, messageIcon, messageBoxButtons, initialFocusButton);
		m_ConfirmationBoxWindowParent = parent;
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}
	
	/* ---------------closeWindow() ---------------- */
	/**
	 * On a confirming response, show the BusyWindow and run the action listener; the box stays open
	 * until done() is called. Any other response just closes the window.
	 **/
	protected void closeWindow()
	{
		// if response is a confirming one, run the listener; else just close window
		if((m_Response == ID_OK) || (m_Response == ID_YES) || (m_Response == ID_RETRY)){
			// With no listener set, a confirming response neither runs anything nor closes the
			// box.
			if(m_Listener != null){
				// The busy window disables this box until done() disposes it.
				m_BusyWindow = new BusyWindow(this);
				m_BusyWindow.setVisible(true);
				// Called synchronously. The listener must arrange for done() or handleException()
				// to run later, or the box stays open and disabled.
				m_Listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
			} 
		} else
			super.closeWindow(); // close window
	}
	
	/* ---------------done() ---------------- */
	/**
	 * run when the background task completes; hides the BusyWindow and closes this box
	 **/
	public void done()
	{
		// Null when done() runs without a confirming response ever having started the task.
		if(m_BusyWindow != null){
			m_BusyWindow.setVisible(false);
			m_BusyWindow.dispose(); // clear temporary resources
		}

		// Calls the superclass directly, because this class's closeWindow() would run the listener
		// again while m_Response is still confirming.
		super.closeWindow(); // close confirmation window
	}
	
	/* ---------------handleException() ---------------- */
	/**
	 * show an exception that occurred during background processing in a modal box, then close this box
	 * @param Exception the exception object that was caught
	 **/
	public void handleException(Exception e)
	{
		// The applet owner is preferred when set. The exception box is modal, so done() runs only
		// after it is dismissed.
		if(m_ConfirmationBoxAppletParent != null)
			new MessageBox(m_ConfirmationBoxAppletParent, 
			      SalsaResource.getString("TITLE_CONFIRMATIONBOX_EXCEPTION"), e.toString(), ICON_ERROR, MB_OK, DEF_BUTTON1,
			      true).setVisible(true); // do modal exception box
		else
			new MessageBox(m_ConfirmationBoxWindowParent, 
			      SalsaResource.getString("TITLE_CONFIRMATIONBOX_EXCEPTION"), e.toString(), ICON_ERROR, MB_OK, DEF_BUTTON1,
			      true).setVisible(true); // do modal exception box
		done();
	}

	/* ---------------setActionListener() ---------------- */
	/**
	 * set ActionListener
	 * @param actionListener instance of listener object from parent
	 */
	public void setActionListener(ActionListener actionListener)
	{
		m_Listener = actionListener;
	}
}
