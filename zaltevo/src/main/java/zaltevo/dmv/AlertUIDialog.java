/*
 * Lets the user edit one node's alert destinations in two tables, e-mail addresses and SNMP
 * community and trap destination pairs, filled from the node's alert settings when the dialog is
 * built. Each button gets a ButtonListener that dispatches on its resource key. Add and Remove
 * change a table model in place, and Cancel closes without storing. OK rebuilds the settings from
 * both models, stores them on the node and flushes the node provider. Test gathers addresses and
 * runs a SendTestTask in the background, which speaks SMTP over a socket to the alert manager's
 * mail server while a box that can cancel it is shown.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.AlertSetting;
import zaltevo.dmv.internal.DataStoreException;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.util.BackgroundTask;
import zaltevo.dmv.util.MessageBox;
import zaltevo.dmv.util.ParentModalDialog;
import zaltevo.trace.Trace;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * The alert destinations of one device, or of every device when it is the
 * management station's host node: e-mail addresses and SNMP trap destinations.
 * Test sends a test e-mail through the mail server of the global settings.
 */
public class AlertUIDialog extends ParentModalDialog
{
	/**
	 * Milliseconds, used as both the connect timeout and the read timeout of the test socket, so a
	 * server that stays silent fails the test after 15 seconds at any step.
	 */
	private static final int SMTP_TIMEOUT = 15000;

	private DomainNode m_Node;
	private NodeProvider m_NodeProvider;
	private AlertManager m_AlertManager;
	private Applet m_Parent;
	private DefaultTableModel m_MailModel;
	private DefaultTableModel m_TrapModel;
	private JTable m_MailTable;
	private JTable m_TrapTable;
	private JTextField m_MailField = new JTextField(20);
	/**
	 * addDestination also falls back to "public" when this field is left empty.
	 */
	private JTextField m_CommunityField = new JTextField("public", 8);
	private JTextField m_TrapField = new JTextField(12);
	private BackgroundTask m_TestTask;
	/**
	 * While true, closing the started box stops a running test; setCancelledByUser clears it.
	 */
	private boolean m_CancelledByUser = false;

	public AlertUIDialog(ModalSupportHelpBroker broker, Applet applet, DomainNode node,
			NodeProvider nodeProvider, AlertManager alertManager)
	{
		super(applet);
		m_Parent = applet;
		m_Node = node;
		m_NodeProvider = nodeProvider;
		m_AlertManager = alertManager;
		setTitle(MessageFormat.format(SalsaResource.getString("TITLE_ALERT_DIALOG"), new Object[] { node.getName() }));

		m_MailModel = new DefaultTableModel(new Object[] { SalsaResource.getString("ALERT_EMAIL_HEADER") }, 0);
		m_TrapModel = new DefaultTableModel(new Object[] { SalsaResource.getString("ALERT_COMMUNITY_HEADER"),
			SalsaResource.getString("ALERT_TRAP_DESTINATION_HEADER") }, 0);
		// A null settings array leaves both tables empty. Any setting whose type is not SMTP is
		// taken as SNMP and its destination is cast to SNMPDestination, with the community in
		// column 0 and the trap destination in column 1.
		AlertSetting[] settings = node.getAlertSettings();
		for (int i = 0; settings != null && i < settings.length; i++)
		{
			if (settings[i].getType() == AlertSetting.SMTP_ALERTTYPE)
				m_MailModel.addRow(new Object[] { settings[i].getDestination() });
			else
			{
				SNMPDestination dest = (SNMPDestination)settings[i].getDestination();
				m_TrapModel.addRow(new Object[] { dest.getCommunity(), dest.getTrapDestination() });
			}
		}
		m_MailTable = new AlertUIDialogClosure(m_MailModel);
		m_TrapTable = new AlertUIDialogClosure(m_TrapModel);

		JPanel mailFields = new JPanel(new FlowLayout(FlowLayout.LEFT));
		mailFields.add(new JLabel(SalsaResource.getString("ALERT_EMAIL_ADDRESS")));
		mailFields.add(m_MailField);
		JPanel trapFields = new JPanel(new FlowLayout(FlowLayout.LEFT));
		trapFields.add(new JLabel(SalsaResource.getString("ALERT_COMMUNITY_NAME")));
		trapFields.add(m_CommunityField);
		trapFields.add(new JLabel(SalsaResource.getString("ALERT_TRAP_DESTINATION")));
		trapFields.add(m_TrapField);

		JPanel tables = new JPanel(new GridLayout(2, 1, 0, 10));
		// Both panels use the same Add and Remove keys; the table passed along with them tells the
		// listener which table a button acts on.
		tables.add(createPanel("ALERT_EMAIL_PANEL", m_MailTable, mailFields, new String[] { "BUTTON_ADD", "BUTTON_REMOVE", "BUTTON_TEST" }));
		tables.add(createPanel("ALERT_SNMP_PANEL", m_TrapTable, trapFields, new String[] { "BUTTON_ADD", "BUTTON_REMOVE" }));
		tables.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tables, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 10));
		// OK, Cancel and Help get a null table because they act on the whole dialog.
		addButton(buttons, "BUTTON_OK", null);
		addButton(buttons, "BUTTON_CANCEL", null);
		JButton help = addButton(buttons, "BUTTON_HELP", null);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// addButton gives Help no listener, so without a broker the Help button does nothing.
		if (broker != null)
		{
			broker.enableHelpOnButton(help, "alert_destinations", null);
			broker.enableHelpKey(getRootPane(), "alert_destinations", null);
		}
		setInitialFocusTo(m_MailField);
		setSize(580, 420);
	}

	private JPanel createPanel(String titleKey, JTable table, JPanel fields, String[] buttonKeys)
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(SalsaResource.getString(titleKey)));
		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel south = new JPanel(new BorderLayout());
		south.add(fields, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		for (int i = 0; i < buttonKeys.length; i++)
			addButton(buttons, buttonKeys[i], table);
		south.add(buttons, BorderLayout.SOUTH);
		panel.add(south, BorderLayout.SOUTH);
		return panel;
	}

	private JButton addButton(JPanel panel, String key, JTable table)
	{
		JButton button = new JButton(SalsaResource.getString(key));
		if (!key.equals("BUTTON_HELP"))
			button.addActionListener(new ButtonListener(key, table));
		panel.add(button);
		return button;
	}

	/**
	 * Clearing the flag before the started box closes keeps its close handler from stopping the
	 * test task.
	 */
	void setCancelledByUser(boolean cancelled)
	{
		m_CancelledByUser = cancelled;
	}

	private void addDestination(JTable table)
	{
		// The mail table reads the address field and the trap table reads the trap field; the
		// community is read in both cases but used only for traps.
		String destination = ((table == m_MailTable) ? m_MailField : m_TrapField).getText().trim();
		String community = m_CommunityField.getText().trim();
		if (community.length() == 0)
			community = "public";
		DefaultTableModel model = (DefaultTableModel)table.getModel();
		// A destination is rejected when it is empty or contains a space; an e-mail address also
		// needs an '@' after at least one character, so "user" and "@host" fail while "a@b"
		// passes.
		if (destination.length() == 0 || destination.indexOf(' ') >= 0
			|| (table == m_MailTable && destination.indexOf('@') <= 0))
		{
			new MessageBox(this, getTitle(), SalsaResource.getString("ALERT_INVALID_DESTINATION"), MessageBox.ICON_WARNING, MessageBox.MB_OK, MessageBox.DEF_BUTTON1).setVisible(true);
			return;
		}
		// A duplicate is ignored without a message. The destination is in the last column and is
		// compared without case; for traps the community must also match exactly, so ("public",
		// "host") and ("private", "host") can both be added, but ("public", "HOST") cannot be
		// added after ("public", "host").
		for (int row = 0; row < model.getRowCount(); row++)
			if (destination.equalsIgnoreCase((String)model.getValueAt(row, model.getColumnCount() - 1))
				&& (table == m_MailTable || community.equals(model.getValueAt(row, 0))))
				return;
		// The field is cleared only after a row is added, so rejected or duplicate input stays in
		// it; the community field is never cleared.
		if (table == m_MailTable)
		{
			model.addRow(new Object[] { destination });
			m_MailField.setText("");
		}
		else
		{
			model.addRow(new Object[] { community, destination });
			m_TrapField.setText("");
		}
	}

	/**
	 * Stores the destinations in the node and writes the data store.
	 */
	private void saveSettings()
	{
		// Mail rows come first and trap rows follow, read back from the models as strings; the
		// resulting array replaces the node's whole list.
		Vector settings = new Vector();
		for (int row = 0; row < m_MailModel.getRowCount(); row++)
			settings.addElement(new SMTPAlertSetting((String)m_MailModel.getValueAt(row, 0)));
		for (int row = 0; row < m_TrapModel.getRowCount(); row++)
			settings.addElement(new SNMPAlertSetting((String)m_TrapModel.getValueAt(row, 0), (String)m_TrapModel.getValueAt(row, 1)));
		AlertSetting[] array = new AlertSetting[settings.size()];
		settings.copyInto(array);
		m_Node.setAlertSettings(array);
		try
		{
			// On a write failure the error is traced and shown, with its own message when the
			// store's timestamp is newer. The new settings stay on the node and the dialog still
			// closes.
			m_NodeProvider.flush();
		}
		catch (DataStoreException e)
		{
			Trace.printStackTrace(43, e);
			new MessageBox(m_Parent, SalsaResource.getString("TITLE_DATASTORE_WRITE_ERROR"),
				(e.getErrorCode() == DataStoreException.TIMESTAMP_IS_NEWER) ? SalsaResource.getString("MESSAGE_DATASTORE_TIMESTAMP_NEWER") : e.getDisplayString(),
				MessageBox.ICON_ERROR, MessageBox.MB_OK, MessageBox.DEF_BUTTON1, false).setVisible(true);
		}
		closeWindow();
	}

	/**
	 * Sends a test e-mail to the selected addresses (all when none is selected)
	 * in the background, showing a box that cancels it.
	 */
	private void testMail()
	{
		// With no row selected every row is tested; an empty table returns before any box or task
		// is created.
		int[] rows = m_MailTable.getSelectedRows();
		if (rows.length == 0)
		{
			rows = new int[m_MailModel.getRowCount()];
			for (int i = 0; i < rows.length; i++)
				rows[i] = i;
		}
		if (rows.length == 0)
			return;
		Vector recipients = new Vector();
		for (int i = 0; i < rows.length; i++)
			recipients.addElement(m_MailModel.getValueAt(rows[i], 0));
		MessageBox startedBox = new MessageBox(this, SalsaResource.getString("ALERT_VALIDATION_STARTED_TITLE"),
			SalsaResource.getString("ALERT_VALIDATION_STARTED"), MessageBox.ICON_INFORMATION, MessageBox.MB_CANCEL, MessageBox.DEF_BUTTON1);
		startedBox.addWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				if (m_CancelledByUser && m_TestTask.isAlive())
					m_TestTask.stop();
			}
		});
		// Set before the task starts, so from here on closing the box counts as a cancel until the
		// flag is cleared.
		m_CancelledByUser = true;
		m_TestTask = new SendTestTask(recipients, new SMTPTestNotifyComplete(this, startedBox));
		m_TestTask.start();
		startedBox.setVisible(true);
	}

	private class ButtonListener implements ActionListener
	{
		private final String m_Key;
		private final JTable m_Table;

		ButtonListener(String key, JTable table)
		{
			m_Key = key;
			m_Table = table;
		}

		public void actionPerformed(ActionEvent e)
		{
			if (m_Key.equals("BUTTON_OK"))
				saveSettings();
			else if (m_Key.equals("BUTTON_CANCEL"))
				closeWindow();
			else if (m_Key.equals("BUTTON_ADD"))
				addDestination(m_Table);
			else if (m_Key.equals("BUTTON_TEST"))
				testMail();
			else
			{
				// Rows are removed from the highest selected index down. Removing a lower row
				// first would shift the later ones: with rows {1, 3} selected, removing row 1
				// first turns the old row 3 into row 2.
				int[] rows = m_Table.getSelectedRows();
				for (int i = rows.length - 1; i >= 0; i--)
					((DefaultTableModel)m_Table.getModel()).removeRow(rows[i]);
			}
		}
	}

	/**
	 * Sends the test e-mail through the mail server; any failure is a
	 * TestNotifyException that says what went wrong.
	 */
	private class SendTestTask extends BackgroundTask
	{
		private Vector m_Recipients;
		private BufferedReader m_In;
		private OutputStream m_Out;

		SendTestTask(Vector recipients, SMTPTestNotifyComplete complete)
		{
			super(complete);
			m_Recipients = recipients;
		}

		/**
		 * The message is the generic validation-error text followed by the text for the given key.
		 */
		private TestNotifyException failure(String key)
		{
			return new TestNotifyException(SalsaResource.getString("ALERT_VALIDATION_ERROR") + SalsaResource.getString(key));
		}

		/** Sends a command (if any) and checks the reply's code. */
		private void command(String text, String expected, String errorKey) throws IOException, TestNotifyException
		{
			if (text != null)
			{
				m_Out.write(text.getBytes(AlertManager.ISO_LATIN_STR));
				m_Out.flush();
			}
			// In a multi-line SMTP reply each line but the last has '-' after the three-digit
			// code, as in "250-SIZE". The loop reads until a line without it, and only that last
			// line, e.g. "250 OK", is checked for the expected code.
			String reply;
			do
				reply = m_In.readLine();
			while (reply != null && reply.length() > 3 && reply.charAt(3) == '-');
			// A null reply means the server closed the connection, and it counts as a failure as
			// well.
			if (reply == null || !reply.startsWith(expected))
				throw failure(errorKey);
		}

		public void performOp() throws Exception
		{
			String server = m_AlertManager.getMailServerName();
			String sender = m_AlertManager.getMailSenderAddr();
			// When both are missing, the missing server is the one reported.
			if (server == null || sender == null)
				throw failure((server == null) ? "MAIL_SERVER_NOTFOUND" : "SMTP_NOSENDER_ERROR");
			Socket socket = new Socket();
			try
			{
				// An unknown host name fails in getByName and gets its own message; any other
				// connect error closes the socket before it is reported.
				socket.connect(new InetSocketAddress(InetAddress.getByName(server), AlertManager.SMTP_PORT), SMTP_TIMEOUT);
				socket.setSoTimeout(SMTP_TIMEOUT);
				m_In = new BufferedReader(new InputStreamReader(socket.getInputStream(), AlertManager.ISO_LATIN_STR));
				m_Out = socket.getOutputStream();
			}
			catch (UnknownHostException e)
			{
				throw failure("SMTP_MAILSERVER_UNKNOWNHOST");
			}
			catch (IOException e)
			{
				socket.close();
				throw failure("SMTP_SOCKET_ERROR");
			}
			// From here on the finally block closes the socket on every path.
			try
			{
				// Collects recipients separated by ';' for the message's header, adding each one
				// after its RCPT command is accepted.
				StringBuffer to = new StringBuffer();
				// The server speaks first, so its greeting is read without sending a command.
				command(null, AlertManager.SMTP_RC_220, "SMTP_TRANSPORT_ERROR");
				command(AlertManager.SMTP_HELO + InetAddress.getLocalHost().getHostAddress() + AlertManager.MAIL_CRLF,
					AlertManager.SMTP_RC_250, "SMTP_TRANSPORT_ERROR");
				command(AlertManager.SMTP_FROM + sender + AlertManager.MAIL_CRLF, AlertManager.SMTP_RC_250, "SMTP_NOSENDER_ERROR");
				for (int i = 0; i < m_Recipients.size(); i++)
				{
					command(AlertManager.SMTP_TO + m_Recipients.elementAt(i) + AlertManager.MAIL_CRLF,
						AlertManager.SMTP_RC_250, "SMTP_INVALID_TOADDRESS_ERROR");
					to.append(m_Recipients.elementAt(i)).append(';');
				}
				command(AlertManager.SMTP_DATA + AlertManager.MAIL_CRLF, AlertManager.SMTP_RC_354, "SMTP_TRANSPORT_ERROR");
				String now = DateFormat.getDateTimeInstance().format(new Date());
				// The whole packaged message is sent in one write, and the 250 that follows means
				// the server accepted it.
				command(new SMTPMsgPackager().buildSMTPMsg(now, sender, to.toString(), m_Node.getName(), " ", " ", " ", now,
					SalsaResource.getString("ALERT_TEST_MESSAGE"), "", null), AlertManager.SMTP_RC_250, "SMTP_TRANSPORT_ERROR");
				// QUIT is written but its reply is not read; the test has passed once the message
				// was accepted.
				m_Out.write((AlertManager.SMTP_QUIT + AlertManager.MAIL_CRLF).getBytes(AlertManager.ISO_LATIN_STR));
			}
			catch (SocketTimeoutException e)
			{
				throw failure("SMTP_TIMEOUT_ERROR");
			}
			catch (IOException e)
			{
				throw failure("SMTP_SEND_IOERROR");
			}
			finally
			{
				socket.close();
			}
		}
	}
}
