/*
 * Builds its content anew on each showDialog call from every controller and volume, ticks the
 * devices already monitored, and stays in that call because the dialog is modal. Once it returns,
 * the caller reads the OK state, the chosen rows and the polling interval. The rows come from a
 * fresh RowData build, so their figures start at zero.
 */
package zaltevo.v0830api00.sam.performancemonitor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;

/**
 * Modal dialog choosing the devices to monitor and the polling interval. It finishes by closing
 * itself (WINDOW_CLOSING), with getSettingsChangedState() 1 when OK was pressed.
 */
class PerfMonSettingsJDialog extends JDialog
{
	private static final int MAX_POLL_INTERVAL = 3600;

	/**
	 * 1 after OK, 0 after Cancel; only the two buttons set it.
	 */
	private int m_SettingsChangedState = 0;
	private RowData[] m_AllRows;
	private JCheckBox[] m_CheckBoxes;
	private ControllerSpecifier[] m_Specifiers;
	private JSpinner m_IntervalSpinner;

	PerfMonSettingsJDialog(PerformanceMonitorJFrame owner, HelpBroker helpBroker)
	{
		super(owner, Resource.getString("SETTINGS_DIALOG_TITLE"), true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		if (helpBroker != null) {
			helpBroker.enableHelpKey(getRootPane(), "perfmon_main", null);
		}
	}

	void showDialog(RowData[] currentSelection, ControllerSpecifier[] allControllers, int pollSeconds)
	{
		m_Specifiers = allControllers;
		m_AllRows = RowData.buildDefaultRowData(allControllers);
		m_CheckBoxes = new JCheckBox[m_AllRows.length];
		JPanel devices = new JPanel(new GridLayout(0, 1));
		for (int i = 0; i < m_AllRows.length; i++) {
			boolean selected = false;
			// Matches by device name, so two rows with the same label are ticked together.
			for (int j = 0; j < currentSelection.length; j++) {
				selected |= currentSelection[j].getDeviceName().equals(m_AllRows[i].getDeviceName());
			}
			m_CheckBoxes[i] = new JCheckBox(m_AllRows[i].getDeviceName(), selected);
			devices.add(m_CheckBoxes[i]);
		}
		JPanel center = new JPanel(new BorderLayout(0, 5));
		center.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		center.add(new JLabel(Resource.getString("DEVICES_LABEL_TEXT")), BorderLayout.NORTH);
		center.add(new JScrollPane(devices), BorderLayout.CENTER);
		JPanel interval = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		interval.add(new JLabel(Resource.getString("POLLING_INTERVAL_LABEL_TEXT") + " "));
		// Clamps the current interval into the model's range of 1 to 3600 seconds, so 0 opens as 1
		// and 5000 as 3600; SpinnerNumberModel throws on a starting value outside its range.
		m_IntervalSpinner = new JSpinner(new SpinnerNumberModel(Math.min(Math.max(pollSeconds, 1), MAX_POLL_INTERVAL),
																1, MAX_POLL_INTERVAL, 1));
		interval.add(m_IntervalSpinner);
		center.add(interval, BorderLayout.SOUTH);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
		JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel sets no action command, so its command is its button text and it yields
				// 0.
				m_SettingsChangedState = e.getActionCommand().equals("OK") ? 1 : 0;
				// Closing through a window event rather than dispose() lets DISPOSE_ON_CLOSE
				// dispose the dialog, which ends the modal setVisible call and reaches window
				// listeners such as the one that refocuses Start.
				dispatchEvent(new WindowEvent(PerfMonSettingsJDialog.this, WindowEvent.WINDOW_CLOSING));
			}
		};
		ok.setActionCommand("OK");
		ok.addActionListener(listener);
		cancel.addActionListener(listener);
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);
		pack();
		// Keeps the packed size but makes it at least 320 pixels wide and at most 420 high; the
		// scroll pane takes up a long device list.
		setSize(Math.max(getWidth(), 320), Math.min(getHeight(), 420));
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	/**
	 * @return 1 when the dialog was closed with OK, else 0
	 */
	int getSettingsChangedState()
	{
		return m_SettingsChangedState;
	}

	int getPollingInterval()
	{
		return ((Number) m_IntervalSpinner.getValue()).intValue();
	}

	RowData[] getRowData()
	{
		// Keeps the order of the built rows: each controller, then its volumes, then the totals.
		Vector rows = new Vector();
		for (int i = 0; i < m_AllRows.length; i++) {
			if (m_CheckBoxes[i].isSelected()) {
				rows.addElement(m_AllRows[i]);
			}
		}
		RowData[] result = new RowData[rows.size()];
		rows.copyInto(result);
		return result;
	}

	ControllerSpecifier[] getControllerSpecifiers()
	{
		return m_Specifiers;
	}
}
