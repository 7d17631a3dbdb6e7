/*
 * Shows a dialog that edits the description text of one DomainNode, held to at most 60 characters,
 * and saves it when the user confirms with OK or Enter. Confirming sets the new description on the
 * node, closes the window, then starts a BackgroundTask whose performOp calls the NodeProvider's
 * flush. If the flush throws, FlushThreadComplete builds an error message and shows it in a
 * MessageBox over the parent applet. Cancel only closes the window and leaves the node unchanged.
 * The help button and the F1 key are wired only when a help broker is supplied.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DataStore;
import zaltevo.dmv.internal.DataStoreException;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.util.BackgroundTask;
import zaltevo.dmv.util.BackgroundTaskComplete;
import zaltevo.dmv.util.MessageBox;
import zaltevo.dmv.util.ParentModalDialog;
import zaltevo.trace.Trace;

import java.applet.Applet;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;


class EditCommentDialog extends ParentModalDialog
{

    private DomainNode m_Node;
    private JTextField m_CommentTextField;
	private Applet m_Parent;
	NodeProvider m_NodeProvider;


    /**
     * The node must not be null, because its current description is read into the text field while
     * the dialog is built.
     */
    public EditCommentDialog(ModalSupportHelpBroker helpBroker, Applet parent, DomainNode node, NodeProvider nodeProvider)
    {
        super(parent);

        // Need to set this before we create the comment text field.
        // Otherwise it is empty
        m_Node = node;
        m_Parent = parent;
		m_NodeProvider = nodeProvider;

        Container cont = getContentPane();
        cont.setLayout(new GridBagLayout());

        // This first size is replaced at the end of the constructor by the preferred size of the
        // finished layout.
        setSize(290, 110);
        setTitle(SalsaResource.getString("TITLE_EDIT_COMMENT_DIALOG"));


        // comment label
        //
        JLabel commentLabel =
            new JLabel(SalsaResource.getString("LABEL_EDIT_COMMENT_FIELD"), JLabel.LEFT);
        GridBagConstraints cons;

        cons = new GridBagConstraints();
        cons.gridy = 0;
        cons.gridx = 0;
        cons.gridheight = 1;
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.insets = new Insets(15, 15,0,15);
        ((GridBagLayout)cont.getLayout()).setConstraints(commentLabel, cons);

        cont.add(commentLabel);

        // comment text field
        //
        m_CommentTextField = new JTextField();
        // The length-limiting document is installed before setText, so the 60-character limit also
        // applies to the description loaded from the node.
        m_CommentTextField.setDocument(new LimitedLengthPlainDocument(60));
        m_CommentTextField.setText(m_Node.getDescription());
        m_CommentTextField.setMargin(new Insets(0,3,0,3));

        cons = new GridBagConstraints();
        cons.gridy = GridBagConstraints.RELATIVE;
        cons.gridx = 0;
        // RELATIVE height makes the text field the next-to-last cell of the column, leaving the
        // last row for the button panel.
        cons.gridheight = GridBagConstraints.RELATIVE;
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.insets = new Insets(5, 15, 3, 15);
        ((GridBagLayout)cont.getLayout()).setConstraints(m_CommentTextField, cons);

        cont.add(m_CommentTextField);

        // Buttons
        //
        JPanel bPanel = new JPanel();
        //buttons centered
        bPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 12, 12));
        // The panel is added without constraints; the setConstraints call further down still
        // applies, because GridBagLayout looks up stored constraints when it lays out.
        cont.add(bPanel);

        JButton okButton;
        okButton = new JButton();
        okButton.setText(SalsaResource.getString("BUTTON_OK"));
        bPanel.add(okButton);

        JButton cancelButton;
        cancelButton = new JButton();
        cancelButton.setText(SalsaResource.getString("BUTTON_CANCEL"));
        bPanel.add(cancelButton);

        JButton helpButton;
        helpButton = new JButton();
        helpButton.setText(SalsaResource.getString("BUTTON_HELP"));
        helpButton.setMnemonic(SalsaResource.getChar("BUTTON_HELP_MNEMONIC"));
        //enableHelpOnButton from HelpBroker sets options for JHelp's help button
        if(helpBroker != null)
        	helpBroker.enableHelpOnButton(helpButton, "add_sarray_comment", null);
        bPanel.add(helpButton);

        cons = new GridBagConstraints();
        cons.gridy = GridBagConstraints.RELATIVE;
        cons.gridx = 0;
        // REMAINDER makes the button panel the last row, and weighty 1.0 gives it any extra
        // vertical space.
        cons.gridheight = GridBagConstraints.REMAINDER;
        cons.fill = GridBagConstraints.BOTH;
        cons.weighty = 1.0;
        cons.insets = new Insets(5, 10, 10, 10);
        ((GridBagLayout)cont.getLayout()).setConstraints(bPanel, cons);

        super.setInitialFocusTo(m_CommentTextField);
		//set help for F1

		if(helpBroker != null)
			helpBroker.enableHelpKey(getRootPane(), "add_sarray_comment", null);   //F1 key
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                okButton_Action();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                cancelButton_Action();
            }
        });

        // set accelerator for exiting comment dialog w/Enter keystroke
        SymKeyListener enterAction = new SymKeyListener(this);
        // Pressing Enter in the text field runs the same path as the OK button.
        m_CommentTextField.addKeyListener(enterAction);

        setSize(getPreferredSize());
	}


	void cancelButton_Action()
	{
		super.closeWindow();
	}

    /**
     * The description is set on the node before the flush starts, so the background flush writes
     * the edited value; the window is closed first, so a failure appears as a separate message
     * box.
     */
    void okButton_Action()
	{
		m_Node.setDescription(m_CommentTextField.getText());
		Trace.printf( 37,
				"Setting comment to \"%s\"\n",
				m_CommentTextField.getText()
				);

		super.closeWindow();
        //now we can get the thread to flush the comment to disk
		(new BackgroundTask(new FlushThreadComplete()) {
			public void performOp() throws Exception {
				m_NodeProvider.flush();
			}
		}).start();
	}


	/**
	 * A static nested class that holds its dialog explicitly and calls that dialog's OK action.
	 */
	static class SymKeyListener extends KeyAdapter {
		private final EditCommentDialog dialog;

		SymKeyListener(EditCommentDialog dialog)
		{
			this.dialog = dialog;
		}



		public void keyPressed(KeyEvent event)
		{
			// Only Enter is handled; every other key reaches the text field unchanged.
			if(event.getKeyCode() == KeyEvent.VK_ENTER  )
			{
				dialog.okButton_Action();
			}
		}
	}





	/**
	 * Rejects any insert that would push the text past the limit, as a whole rather than
	 * truncated, and beeps. With a limit of 60: 58 characters plus a 3-character paste gives 61,
	 * so nothing is inserted; typing up to exactly 60 is allowed.
	 */
	private static class LimitedLengthPlainDocument extends PlainDocument
	{
		private int m_MaxLength;

		public LimitedLengthPlainDocument(int maxLength)
		{
			super();
			m_MaxLength = maxLength;
		}

		public void insertString(int offset, String str, AttributeSet attr)
				throws BadLocationException
		{
			// A null insert is ignored without a beep.
			if (str == null)
				return;
			if (getLength() + str.length() > m_MaxLength)
			{
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			super.insertString(offset, str, attr);
		}

	} // end class LimitedLengthPlainDocument


	private class FlushThreadComplete implements BackgroundTaskComplete {
		public void done() {}

		/**
		 * Runs when the background flush throws; done is empty, so a successful flush shows
		 * nothing.
		 */
		public void handleException(Exception e) {
			String errorMsg;

			Object [] messageArguments = new Object [2];

			// check if we got DataStoreException
			if (e instanceof DataStoreException) {
				DataStoreException dse = (DataStoreException) e;
				switch (dse.getErrorCode())
				{
					// A newer timestamp gets a fixed resource message; every other error code uses
					// the exception's own display string.
					case DataStoreException.TIMESTAMP_IS_NEWER:
						errorMsg = SalsaResource.getString("MESSAGE_DATASTORE_TIMESTAMP_NEWER");
						break;
					default:
						errorMsg = dse.getDisplayString();
				}
			}
			else {
				// we don't know exactly what failed - either rename or write
				messageArguments [0] = DataStore.getFileName();
				messageArguments [1] = DataStore.getBackupFileName();

				errorMsg = MessageFormat.format(SalsaResource.getString("MESSAGE_DATASTORE_COMMENT_ERROR"),
						messageArguments);
			}

			(new MessageBox(m_Parent, SalsaResource.getString("TITLE_DATASTORE_WRITE_ERROR"),
					errorMsg, MessageBox.ICON_ERROR,
					MessageBox.MB_OK, MessageBox.DEF_BUTTON1, true)).
					setVisible(true);
		}
	}



}
