/*
 * A modal dialog for editing the alert manager's SMTP mail server name and sender address. The
 * constructor builds two text fields capped at 50 characters, fills them from the AlertManager,
 * and adds OK, Cancel and Help buttons. OK, or Enter in either field, runs setGlobalEntries. That
 * method trims the input and asks for confirmation if a value is blank. It hands the server name
 * to the manager, which can reject an unknown host, then sets the sender and saves with
 * setAlertGlobals, reporting datastore failures in message boxes before closing. The manager and
 * both text fields are static, so every construction replaces them for all instances.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DataStore;
import zaltevo.dmv.internal.DataStoreException;
import zaltevo.dmv.internal.InternalResource;
import zaltevo.dmv.util.MessageBox;
import zaltevo.dmv.util.ParentModalDialog;
import zaltevo.trace.Trace;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.net.UnknownHostException;
import java.text.MessageFormat;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

//AlertUIGlobal.java
public class AlertUIGlobal extends ParentModalDialog
{
	/**
	 * Static and overwritten by each constructor, so setGlobalEntries always talks to the manager
	 * passed to the most recently built dialog.
	 */
	private static AlertManager m_TheAlertManager = null;

	// Components
	private static JTextField m_MailServerTextField = null;
	/**
	 * Static like the server field, and likewise replaced on each construction.
	 */
	private static JTextField m_MailSenderTextField = null;

	private JButton m_OKButton = null;
	private JButton m_CancelButton = null;

	private GlobalButtonListener m_GlobalButtonListener = null;
	private GlobalKeyListener m_GlobalKeyListener = null;

    // Holds application's help broker
    private ModalSupportHelpBroker m_Broker;

	/**
	 * Lays out one label, a 5-pixel strut and a text field per setting down the centre, with the
	 * button row in the South. Label and button texts are set after the components are added, and
	 * help is wired only when a broker is supplied.
	 */
	public AlertUIGlobal(ModalSupportHelpBroker broker, Applet applet, AlertManager alertManager)
	{
       super(applet);
	   JPanel panel1 = new JPanel();
	   m_Broker = broker;
	
		m_TheAlertManager = alertManager;
	 	
	   Container contentPane = getContentPane();
	   BorderLayout borderLayout1 = new BorderLayout();
	   borderLayout1.setVgap(0);
	   borderLayout1.setHgap(0);
	
	   contentPane.setLayout(borderLayout1);
	   setTitle(SalsaResource.getString("ALERT_GLOBAL_SETTINGS"));
	   // Starting size only; the end of the constructor enlarges it if the preferred size turns
	   // out bigger.
	   setSize(310,200);
	
	    panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));
	
	    contentPane.add("Center", panel1);
	
	
	    // Add mail server text field
	    JLabel mailServerLabel = new JLabel();
       mailServerLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

	    // Together with setLabelFor below, the mnemonic moves focus into the text field rather
	    // than the label.
	    mailServerLabel.setDisplayedMnemonic(SalsaResource.getChar("ALERT_MAILSERVER_MNEMONIC"));
	    m_MailServerTextField = new JTextField();
	    m_MailServerTextField.setDocument
	    (
		   new LimitedLengthPlainDocument(this,50)
       );
	    m_MailServerTextField.setMargin(new Insets(0, 3, 0, 0));
       m_MailServerTextField.setAlignmentX(Component.LEFT_ALIGNMENT);

       mailServerLabel.setLabelFor(m_MailServerTextField);
	    // setText inserts through the limited document, so a stored name longer than 50 characters
	    // is refused and the field stays empty.
	    m_MailServerTextField.setText(m_TheAlertManager.getMailServerName());
	    // Used further down as 10-pixel padding on all four sides of the centre panel.
	    EmptyBorder eb = new EmptyBorder(10,10,10,10);



	    panel1.add(mailServerLabel);
       panel1.add(Box.createVerticalStrut(5));
       panel1.add( m_MailServerTextField);

	    // Add mail sender address text field
	    JLabel mailSenderAddrLabel = new JLabel();
       mailSenderAddrLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

	    mailSenderAddrLabel.setDisplayedMnemonic(SalsaResource.getChar("ALERT_MAILSENDER_MNEMONIC"));
	    m_MailSenderTextField = new JTextField();
	    m_MailSenderTextField.setDocument
	    (
		  new LimitedLengthPlainDocument(this,50)
		  );
	    m_MailSenderTextField.setMargin(new Insets(0, 3, 0, 0));
       m_MailSenderTextField.setAlignmentX(Component.LEFT_ALIGNMENT);

       mailSenderAddrLabel.setLabelFor(m_MailSenderTextField);
	    m_MailSenderTextField.setText(m_TheAlertManager.getMailSenderAddr());



       panel1.add(Box.createVerticalStrut(20));
       panel1.add(mailSenderAddrLabel);
       panel1.add(Box.createVerticalStrut(5));
       panel1.add(m_MailSenderTextField);
       panel1.add(Box.createVerticalStrut(20));
       panel1.setBorder(eb);
		Container panel2 = new JPanel();

		FlowLayout panel2Layout = new FlowLayout(FlowLayout.CENTER, 20, 10);
		panel2.setLayout(panel2Layout);

		contentPane.add("South",panel2);

		// Glue at the bottom takes any extra height, so the fields stay packed at the top when the
		// dialog grows.
		panel1.add(Box.createVerticalGlue());

	   m_OKButton = new JButton();
	   panel2.add(m_OKButton);

	   m_CancelButton = new JButton();
	   panel2.add(m_CancelButton);

	   JButton helpButton = new JButton();
	   helpButton.setMnemonic(SalsaResource.getChar("ALERT_GUI_HELP_MNEMONIC"));
       panel2.add(helpButton);

       if (m_Broker != null)
    	{	m_Broker.enableHelpOnButton(helpButton,"alert_global", null);

		}

	  mailServerLabel.setText(SalsaResource.getString("SMTP_MAILSERVER_TEXT"));

	  mailSenderAddrLabel.setText(SalsaResource.getString("SMTP_SENDER_ADDRESS"));

	  m_OKButton.setText(SalsaResource.getString("BUTTON_OK"));

	  m_CancelButton.setText(SalsaResource.getString("BUTTON_CANCEL"));
	  helpButton.setText(SalsaResource.getString("BUTTON_HELP"));

	  setInitialFocusTo(m_MailServerTextField);

	 //Listeners

      m_GlobalButtonListener = new GlobalButtonListener();
      // GlobalKeyListener is a static nested class with no outer instance, so the dialog is passed
      // in explicitly.
      m_GlobalKeyListener = new GlobalKeyListener(this);

	  m_OKButton.addActionListener(m_GlobalButtonListener);
	  m_CancelButton.addActionListener(m_GlobalButtonListener);

	  // Enter in either field applies the settings exactly as OK does.
	  m_MailServerTextField.addKeyListener(m_GlobalKeyListener);
	  m_MailSenderTextField.addKeyListener(m_GlobalKeyListener);

	  // Register help broker for help with key pressing
       if (m_Broker != null)

    	{	m_Broker.enableHelpKey(getRootPane(),"alert_global", null);

		}



	  // Grow the dialog if it is smaller than its preferred size
	  Dimension dim = getPreferredSize();
	  // Each dimension grows only if it is too small, and then to preferred plus 10. For example,
	  // a preferred width of 340 against the current 310 gives 350, while a height of 200 stays
	  // when the preferred height is 180.
	  Dimension currentDim = getSize();
       if(currentDim.width < dim.width)
      	  currentDim.width = dim.width + 10;
	  if(currentDim.height < dim.height)
      	  currentDim.height = dim.height + 10;
	  setSize(currentDim);
   }

    /**
     * Validates, applies and saves both settings, then closes the dialog. The early returns on a
     * declined warning or an unknown host keep the dialog open for correction.
     */
    private void setGlobalEntries()
    {
		boolean m_No = false;
		String mailServer = null;
		String tempString = null;
		String mailSenderAddr = null;
        String errorText;
    	int maxMessages = 0;
	    MessageBox msgBox = null;

		if (!m_No)
		{
			// Mail Server
			mailServer = m_MailServerTextField.getText().trim();
			// A value that is blank after trimming becomes null, meaning not set.
			if (mailServer.length() == 0)
				mailServer = null;

			// Mail Sender's address
			mailSenderAddr = m_MailSenderTextField.getText().trim();
			if (mailSenderAddr.length() == 0)
				mailSenderAddr = null;

			// If either value is blank, a yes/no warning appears. No puts focus on the first blank
			// field and returns without saving; Yes carries on and passes the null value to the
			// manager.
			if (mailServer == null || mailSenderAddr == null)
			{
				msgBox = new MessageBox(this,SalsaResource.getString("ALERT_NO_GLOBAL_INPUT_TITLE"),
					SalsaResource.getString("ALERT_NO_GLOBAL_INPUT_OPTIONS"),
					MessageBox.ICON_WARNING,
					MessageBox.MB_YESNO,
					MessageBox.DEF_BUTTON1, true);
				msgBox.setVisible(true);
				int response = msgBox.getResponse();
				if (response == MessageBox.ID_NO)
				{
					if (mailServer == null)
				  		m_MailServerTextField.requestFocus();
					else if(mailSenderAddr == null)
						m_MailSenderTextField.requestFocus();
                    return;

				}
			}
			// Validate the mail server name
			try
			{
				// this is validated by setting it to alert manager
				m_TheAlertManager.setMailServerName(mailServer);
			}
			catch (UnknownHostException e)
			{
				// An unknown host stops everything before the sender is set or anything is saved,
				// and the dialog stays open with focus on the server field.
				msgBox = new MessageBox(this,SalsaResource.getString("ALERT_GLOBAL_SETTINGS"),
					SalsaResource.getString("SMTP_MAILSERVER_UNKNOWNHOST"),
					MessageBox.ICON_WARNING,MessageBox.MB_OK,MessageBox.DEF_BUTTON1, true);

				msgBox.setVisible(true);
                m_MailServerTextField.requestFocus();

				return;
			}

			// The sender is set only after the server name has been accepted.
			m_TheAlertManager.setMailSenderAddr(mailSenderAddr);
		}

		try
		{
			// Saves the globals; on success control falls through to the closing event at the end.
			m_TheAlertManager.setAlertGlobals();
		}
		catch (DataStoreException dse)
		{
            Trace.printStackTrace(7, dse);
            // A newer timestamp offers only Cancel, and the dialog still closes afterwards without
            // saving.
            if (dse.getErrorCode() == DataStoreException.TIMESTAMP_IS_NEWER)
            {
                // The datastore modification timestamp has advanced.
                errorText = SalsaResource.getString("MESSAGE_DATASTORE_TIMESTAMP_NEWER");
                MessageBox mb = new MessageBox(this,
                              SalsaResource.getString("TITLE_DATASTORE_WRITE_ERROR"),
                              errorText,
                              MessageBox.ICON_ERROR,
                              MessageBox.MB_CANCEL,
                              MessageBox.DEF_BUTTON1,
                              true);
                mb.setVisible(true);
            }
            else
            {
                // A generic I/O error occurred while saving the datastore.
                String[] messageInserts = new String[2];
                // The two inserts fill the first two argument positions of the DATA_STORE_ERROR
                // pattern with the primary and backup file names.
                messageInserts[0] = DataStore.getFileName();
                messageInserts[1] = DataStore.getBackupFileName();
                errorText = MessageFormat.format(InternalResource.getString("DATA_STORE_ERROR"), (Object[])messageInserts);

                MessageBox mb = new MessageBox(this,
                          SalsaResource.getString("TITLE_DATASTORE_WRITE_ERROR"),
                          errorText,
                          MessageBox.ICON_ERROR,
                          MessageBox.MB_RETRY_CANCEL,
                          MessageBox.DEF_BUTTON1,
                          true);
                mb.setVisible(true);

                // On this response, simulate an OK button action to try again.
                if (mb.getResponse() == MessageBox.ID_RETRY)
                {
                    m_OKButton.requestFocus();


                    // Retry fires OK, which calls setGlobalEntries again synchronously through the
                    // button listener. When that nested call returns, this call continues on to
                    // its own closing event.
                    m_OKButton.doClick();
                }
            

	        }
        }
		// close this dialog and clean up
		 dispatchEvent(new WindowEvent(this,WindowEvent.WINDOW_CLOSING));
    }

    /**
     * A single listener serves both buttons and tells them apart by event source.
     */
    private class GlobalButtonListener implements ActionListener
	{
       GlobalButtonListener()
	   {

       }
       public void actionPerformed(ActionEvent e)
	   {
		   Object source = e.getSource();

		   if (source == m_OKButton)
		   {
				setGlobalEntries();
       }
		   else if (source == m_CancelButton)
			{
				// Cancel closes without sending anything to the alert manager.
				dispatchEvent(new WindowEvent(AlertUIGlobal.this, WindowEvent.WINDOW_CLOSING));

			}
	   }
    }

	/**
	 * Acts on key release, so one Enter press applies once, when the key comes up.
	 */
	private static class GlobalKeyListener extends KeyAdapter
 	{
		private final AlertUIGlobal owner;

		GlobalKeyListener(AlertUIGlobal owner)
 		{
			this.owner = owner;
		}

  		// Enter applies the settings
		public void keyReleased(KeyEvent kevent)
 		{
			int key_code = kevent.getKeyCode();

			if (key_code == KeyEvent.VK_ENTER)
				owner.setGlobalEntries();
       }
    }

	/**
	 * Caps the total document length at m_MaxLength by checking every insertion before it is
	 * applied.
	 */
	private static class LimitedLengthPlainDocument extends PlainDocument
	{
		private final AlertUIGlobal owner;

		private int m_MaxLength = 0;

		public LimitedLengthPlainDocument(AlertUIGlobal owner,int max)
		{
			this.owner = owner;
			m_MaxLength = max;
		}

		// Reject insertions that would exceed the maximum length
        public void insertString(int pos, String s, AttributeSet attr)
        	throws BadLocationException
        {
			// A null insertion is ignored without a beep.
			if (s == null) return;

			// The check counts the whole resulting text. With 48 characters present, pasting 3
			// gives 51, which is over 50, so nothing is inserted and the paste is not truncated.
			if ((getLength()+s.length()) > m_MaxLength)
			{
			    Toolkit.getDefaultToolkit().beep();
			    return;
		    }

			super.insertString(pos, s, attr);		// super = PlainDocument, add the string to the doc
		}
	}
}
