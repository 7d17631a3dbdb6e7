/*
 * Shows per-device performance figures for one storage array in a sortable table and runs
 * monitoring sessions on it. Start zeroes the rows, starts a time counter, a new MonitorThread and
 * a repeating Swing Timer. Each tick wakes the waiting thread, which refreshes controller
 * statistics through the facade, recomputes each row in place and queues a table refresh on the
 * event thread. If a tick finds the thread still busy, monitoring is stopped and an error is
 * shown. The event thread and MonitorThread share m_Specifiers, m_CurrentSelection,
 * m_MonitorPoller and the time counter. A settings dialog can replace the interval, rows and
 * specifiers, and facade property-change events retitle the window.
 */
package zaltevo.v0830api00.sam.performancemonitor;

import zaltevo.trace.Trace;
import zaltevo.v0830api00.sam.MessageBox;
import zaltevo.v0830api00.sam.PreferenceStoreProvider;
import zaltevo.v0830api00.sam.SamResource;
import zaltevo.v0830api00.sam.SortableJTable;
import zaltevo.v0830api00.sam.jal.JALReturnCode;
import zaltevo.v0830api00.sam.jal.StorageArrayEvent;
import zaltevo.v0830api00.sam.jal.StorageArrayFacade;
import zaltevo.v0830api00.sam.jal.StorageArrayInfo;
import zaltevo.v0830api00.sam.jal.StorageArrayListener;
import zaltevo.v0830api00.symbol.ReturnCode;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Enumeration;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.table.TableColumn;

/**
 * Frame that displays performance data and controls the
 * performance monitoring of a storage array.
 *
 */

public class PerformanceMonitorJFrame extends JFrame implements StorageArrayListener {

	//==================================
	// Member Variables
	//==================================
	
  private static final int[] COL_WIDTHS = {170, 50, 60, 60, 60, 60, 60, 60};
	/**
	 * Polling interval in seconds; every Timer delay is this times MS_PER_SECOND, so the default
	 * of 5 gives 5000 ms.
	 */
	private static final int DEFAULT_POLL_INTERVAL = 5;
	private static final int TIME_COUNTER_BASE_INTERVALS = 1;
	private static final int MS_PER_SECOND = 1000;
	
	/**
	 * Reset and started on Start and stopped on Stop; its text is written to saved files as the
	 * total monitored time.
	 */
	private Counter m_TimeCounter;
	/**
	 * A new thread is created for each session; null until the first Start, and cleared again when
	 * the window closes during monitoring.
	 */
	private MonitorThread m_MonitorThread = null;
	/**
	 * Created stopped in the constructor and started only by Start; its running state is what the
	 * window listener uses to decide whether monitoring is active.
	 */
	private Timer m_MonitorPoller = null;
	/**
	 * The same array is handed to the table model and recomputed in place by MonitorThread, so
	 * replacing it must also go through setNewRowData on the model.
	 */
	private RowData[] m_CurrentSelection = null;
	private int m_PollingInterval = DEFAULT_POLL_INTERVAL;
	PerfMonTableModel m_DataTableModel;
	/**
	 * One entry per controller; MonitorThread walks this array on every poll, so it must stay
	 * consistent with m_CurrentSelection.
	 */
	private ControllerSpecifier[] m_Specifiers = null;
	/**
	 * Replaced on every Settings press and read by SettingsWindowListener when that dialog closes.
	 */
	private PerfMonSettingsJDialog m_SettingsDialog = null;
	private SortablePerfMonTableModel m_Sorter;
	private PreferenceStoreProvider m_PreferenceStoreProvider;
    private StorageArrayFacade m_Facade = null;
    private HelpBroker m_MainHelpBroker;
	
	// GUI Components
	private ButtonListener m_ButtonListener;
	private SortableJTable m_DataTable;
	private JScrollPane m_DataJScrollPane;
	private Box m_BottomBox;
	private JPanel m_ButtonJPanel;
	/**
	 * Package-private; its current text decides whether a press starts or stops monitoring, and
	 * the poll-overrun path stops a session with doClick on it.
	 */
	JButton m_StartButton;
	private JButton m_UpdateButton;
	private JButton m_SettingsButton;
	private JButton m_SaveButton;
	private JButton m_HelpButton;
	private JButton m_CloseButton;
	private JPanel m_StatusJPanel;
	private JLabel m_StartTimeLabel;
	private JLabel m_StartTime;
	private JLabel m_StopTimeLabel;
	private JLabel m_StopTime;
	private JLabel m_TotalTimeLabel;
	/**
	 * Short date and medium time, used for the start and stop labels.
	 */
	private DateFormat m_DateFormat;
	private ESCKeyListener m_ESCKeyListener;

	//==================================
	// Public methods
	//==================================

	public PerformanceMonitorJFrame(PreferenceStoreProvider psp, StorageArrayFacade facade, HelpBroker helpBroker) {

		// Variables which must be initialized upon construction
		m_Facade = facade;
		m_PreferenceStoreProvider = psp;
		m_MainHelpBroker = helpBroker;
		m_DateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
		// Uses the default calendar's time zone, so the start and stop times appear in local time.
		m_DateFormat.setTimeZone(Calendar.getInstance().getTimeZone());
		EscapeListener escapeListener = new EscapeListener();
		PerfMonWindowListener windowListener = new PerfMonWindowListener(this);
		m_ButtonListener = new ButtonListener();
		GridBagConstraints constraints;
		// The cast requires the global icon to be an ImageIcon whenever one is found.
		Icon icon = SamResource.getGlobalIcon("ICON_PERFORMANCE_MONITOR");
		if(icon != null) {
			setIconImage(((ImageIcon) icon).getImage());
		}

		Object[] arMessageArgs = new Object[1];
		arMessageArgs[0] = this.m_Facade.getStorageArrayInfo().getUserAssignedLabel();
		// An empty user label falls back to the UNKNOWN_ARRAY_NAME text, so the title never shows
		// a blank name.
		if (((String) arMessageArgs[0]).length () < 1) {
			arMessageArgs[0] = Resource.getString("UNKNOWN_ARRAY_NAME");
		}
		setTitle(MessageFormat.format(Resource.getString("PERFMON_WINDOW_TITLE"), arMessageArgs));
		// ESC anywhere in the focused window posts a closing event, so it gets the same
		// confirmation as the window's close button.
		getRootPane().registerKeyboardAction(escapeListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
											 JComponent.WHEN_IN_FOCUSED_WINDOW);
		setSize(675, 400);
		getContentPane().setLayout(new BorderLayout());
		// The frame must not close on its own, because PerfMonWindowListener first asks for
		// confirmation while monitoring is running.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(windowListener);


		m_BottomBox = Box.createVerticalBox();

		// Buttons
		m_BottomBox.add(Box.createVerticalStrut(10));
		m_ButtonJPanel = new JPanel();
		m_ButtonJPanel.setLayout(new GridBagLayout());
		// Help-key support is wired only when a help broker was supplied.
		if (m_MainHelpBroker != null) {
        	m_MainHelpBroker.enableHelpKey(getRootPane(), "perfmon_main", null);		
        }
		constraints = new GridBagConstraints();
		constraints.insets.right = 10;
		m_StartButton = new JButton(Resource.getString("START_BUTTON_TEXT"));
		m_StartButton.setMnemonic(Resource.getChar("START_BUTTON_MNEMONIC"));
		m_StartButton.addActionListener(m_ButtonListener);
		m_ButtonJPanel.add(m_StartButton, constraints);
		m_UpdateButton = new JButton(Resource.getString("UPDATE_BUTTON_TEXT"));
		m_UpdateButton.setMnemonic(Resource.getChar("UPDATE_BUTTON_MNEMONIC"));
		m_UpdateButton.addActionListener(m_ButtonListener);
		// Update is meaningful only while a session is running, so it starts disabled and Start
		// enables it.
		m_UpdateButton.setEnabled(false);
		m_ButtonJPanel.add(m_UpdateButton, constraints);
		m_SettingsButton = new JButton(Resource.getString("SETTINGS_BUTTON_TEXT"));
		m_SettingsButton.setMnemonic(Resource.getChar("SETTINGS_BUTTON_MNEMONIC"));
		m_SettingsButton.addActionListener(m_ButtonListener);
		m_ButtonJPanel.add(m_SettingsButton, constraints);
		m_SaveButton = new JButton(SamResource.getGlobalString("SAVE_AS"));
		m_SaveButton.setMnemonic(SamResource.getGlobalChar("SAVE_AS_MNEMONIC"));
		m_SaveButton.addActionListener(m_ButtonListener);
		m_ButtonJPanel.add(m_SaveButton, constraints);
		m_CloseButton = new JButton(SamResource.getGlobalString("CLOSE"));
		m_CloseButton.setMnemonic(SamResource.getGlobalChar("CLOSE_MNEMONIC"));
		m_CloseButton.addActionListener(m_ButtonListener);
		m_ButtonJPanel.add(m_CloseButton, constraints);
		m_HelpButton = new JButton(SamResource.getGlobalString("HELP"));
		m_HelpButton.setMnemonic(SamResource.getGlobalChar("HELP_MNEMONIC"));
		m_HelpButton.addActionListener(m_ButtonListener);
		// Added without the shared constraints, so this last button has no right inset.
		m_ButtonJPanel.add(m_HelpButton);
        if (m_MainHelpBroker != null) {
        	m_MainHelpBroker.enableHelpOnButton(m_HelpButton, "perfmon_main", null);
        }
        // The context-help ID is set even when no help broker exists.
        CSH.setHelpIDString(m_HelpButton, "perfmon_main");
		m_BottomBox.add(m_ButtonJPanel);
		m_BottomBox.add(Box.createVerticalStrut(10));

		//Status Bar
		m_StatusJPanel = new JPanel();
		m_StatusJPanel.setLayout(new BoxLayout(m_StatusJPanel, BoxLayout.X_AXIS));
		m_StartTimeLabel = new JLabel(Resource.getString("START_LABEL_TEXT"), SwingConstants.LEFT);
		m_StartTimeLabel.setBorder(new EmptyBorder(0,10,0,5));
		m_StatusJPanel.add(m_StartTimeLabel);
		m_StartTime = new JLabel();
		m_StatusJPanel.add(m_StartTime);
		m_StatusJPanel.add(Box.createGlue());
		m_StopTimeLabel = new JLabel(Resource.getString("STOP_LABEL_TEXT"), SwingConstants.RIGHT);
		m_StopTimeLabel.setBorder(new EmptyBorder(0,0,0,5));
		m_StatusJPanel.add(m_StopTimeLabel);
		m_StopTime = new JLabel();
		m_StatusJPanel.add(m_StopTime);
		m_StatusJPanel.add(Box.createGlue());
		m_TotalTimeLabel = new JLabel(Resource.getString("TIME_MONITORED_LABEL_TEXT"), SwingConstants.RIGHT);
		m_TotalTimeLabel.setBorder(new EmptyBorder(0,5,0,10));
		m_StatusJPanel.add(m_TotalTimeLabel);
		m_TimeCounter = new Counter(TIME_COUNTER_BASE_INTERVALS);
		m_StatusJPanel.add(m_TimeCounter);
		m_StatusJPanel.add(Box.createHorizontalStrut(10));
		m_BottomBox.add(m_StatusJPanel);


		// Lay out the content pane
		getContentPane().add(m_BottomBox, BorderLayout.SOUTH);
		getContentPane().add(Box.createHorizontalStrut(10), BorderLayout.EAST);
		getContentPane().add(Box.createHorizontalStrut(10), BorderLayout.WEST);
		getContentPane().add(Box.createVerticalStrut(10), BorderLayout.NORTH);
		// Matches the side struts to the status panel's color so the margins blend in.
		getContentPane().setBackground(m_StatusJPanel.getBackground());


		// Gather initial settings for both default device selection and polling interval.
		m_Specifiers = ControllerSpecifier.buildFullArray(m_Facade);
		displaySpecifierTraceData();
		m_CurrentSelection = RowData.buildDefaultRowData(m_Specifiers);
		displayDeviceSelectionTraceData();
		m_ESCKeyListener = new ESCKeyListener(this);

		//create table model
		m_DataTableModel = new PerfMonTableModel(m_CurrentSelection);
		m_DataTable = new SortableJTable();
		m_DataTable.setRowSelectionAllowed(false);
		m_DataTable.setShowGrid(false);
		m_DataTable.addKeyListener(m_ESCKeyListener);
		// The table displays the sorter, which wraps the real model.
		m_Sorter = new SortablePerfMonTableModel(m_DataTableModel);
		m_DataTable.setModel(m_Sorter);
		m_DataTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

		// Adjusting starting column widths and assigning header and cell renderers.
		int index = 0;
		// Columns are matched to COL_WIDTHS by position, so the model must expose no more than the
		// eight widths listed.
		Enumeration columns = m_DataTable.getColumnModel().getColumns();
		PerfTableHeaderRenderer headerRenderer = new PerfTableHeaderRenderer();
		PerfTableCellRenderer cellRenderer = new PerfTableCellRenderer();
		TableColumn column;
		while (columns.hasMoreElements()) {
			column = (TableColumn) columns.nextElement();
			column.setPreferredWidth(COL_WIDTHS[index]);
			column.sizeWidthToFit();
			column.setHeaderRenderer(headerRenderer);
			column.setCellRenderer(cellRenderer);
			index++;
		}

		// Put it all together
		m_DataJScrollPane = new JScrollPane(m_DataTable);
		m_DataJScrollPane.setBorder(new EtchedBorder(EtchedBorder.RAISED));
		getContentPane().add(m_DataJScrollPane, BorderLayout.CENTER);
		// Every close path removes this listener again.
		m_Facade.addStorageArrayListener(this);
		// The Timer is built here but only started by Start; with the default interval its delay
		// is 5 × 1000 = 5000 ms.
		m_MonitorPoller = new Timer(m_PollingInterval * MS_PER_SECOND, new MonitorActionListener());
		m_MonitorPoller.setRepeats(true);
	}

	/**
	 * Close is disabled while monitoring runs, so this path needs only to unregister from the
	 * facade and dispose without stopping the poller or thread.
	 */
	private void closeButtonPressed() {
		m_Facade.removeStorageArrayListener(this);
		setVisible(false);
		dispose();
	}

	/**
	 * Writes each selected row's device name at trace level 12.
	 */
	private void displayDeviceSelectionTraceData() {
		Trace.println(12, "Contents of RowData array: ");
		for (int i = 0; i < m_CurrentSelection.length; i++) {
			Trace.println(12, "  " + m_CurrentSelection[i].getDeviceName());
		}
	}

	/**
	 * Writes each controller's slot and raw reference bytes, then every volume's label and
	 * reference bytes, at trace level 12.
	 */
	private void displaySpecifierTraceData() {
		Trace.println(12, "Specifier array built as follows:");
		for (int i = 0; i < m_Specifiers.length; i++) {
			Trace.println(12, "  Controller in slot " +
							  m_Specifiers[i].getControllerInfo().getPhysicalLocation().getSlot());
			Trace.println(12, "    " +
							  Trace.bytesToString(
								  m_Specifiers[i].getControllerInfo().getReference().getRawRef()));
			for (int j = 0; j < m_Specifiers[i].getVolumeInfoCount(); j++) {
				Trace.println(12, "  Volume " +
								  m_Specifiers[i].getVolumeInfoAtIndex(j).getUserAssignedLabel());
				Trace.println(12, "    " +
								  Trace.bytesToString(
									  m_Specifiers[i].getVolumeInfoAtIndex(j).getReference().
									  getRawRef()));
			}
		}
	}

	/**
	 * Undoes the ESC registrations made in the constructor; the null check on m_DataTable makes
	 * that part run only once if dispose is called again.
	 */
	public void dispose() {
		JComponent rootPane = getRootPane();
		if (rootPane != null) {
			rootPane.unregisterKeyboardAction(
					KeyStroke.getKeyStroke(
							KeyEvent.VK_ESCAPE,
							0,
							false));
		}
		// The table's key listener is removed before the table reference is dropped, so ESC
		// handling does not outlive the frame.
		if (m_DataTable != null) {
			m_DataTable.removeKeyListener(this.m_ESCKeyListener);
			m_ESCKeyListener = null;
			m_DataTable = null;
		}
		super.dispose();
	}

	private void helpButtonPressed() {
	}

	/**
	 * Called only when the dialog reports a change, which can happen only while stopped because
	 * Settings is disabled during monitoring. Both the initial delay and the repeat delay are set,
	 * e.g. 10 s gives 10000 ms for each.
	 */
	private void monitorSettingsChanged() {
		m_PollingInterval = m_SettingsDialog.getPollingInterval();
		m_MonitorPoller.setInitialDelay(m_PollingInterval * MS_PER_SECOND);
		m_MonitorPoller.setDelay(m_PollingInterval * MS_PER_SECOND);
		m_CurrentSelection = m_SettingsDialog.getRowData();
		m_Specifiers = m_SettingsDialog.getControllerSpecifiers();
		// The model must be handed the new rows, or the table would keep showing the old
		// selection.
		m_DataTableModel.setNewRowData(m_CurrentSelection);
		m_SettingsDialog.dispose();
		Trace.println(12, "Monitor settings changed:");
		Trace.println(12, "New poll interval set to " + m_PollingInterval);
		displayDeviceSelectionTraceData();
	}

	/**
	 * May be called off the event thread, so the title update is queued onto it; only
	 * PROPERTIES_CHANGED events are handled.
	 */
	public void notify(final StorageArrayEvent event) {
		if(event.getEventType() == StorageArrayEvent.PROPERTIES_CHANGED) {
			javax.swing.SwingUtilities.invokeLater( new Runnable () {
			public void run () {
					updateWindowTitle(m_Facade.getStorageArrayInfo());
				}
			});
		}
	}

	/**
	 * Save is enabled only while stopped, so the start, stop and total texts describe one finished
	 * session; the interval is written in seconds, e.g. "5".
	 */
	private void saveButtonPressed() {
		SavePerformanceData fileWriter = new SavePerformanceData(
			m_DataTableModel, 
			this, 
			m_PreferenceStoreProvider);
		
		repaint();

		String startTimeText = m_StartTime.getText();
		String stopTimeText = m_StopTime.getText();
		String totalTimeText = m_TimeCounter.getText();
		String intervalText = Integer.toString(m_PollingInterval);
	    String arrayName = m_Facade.getStorageArrayInfo().getUserAssignedLabel();	
		fileWriter.writeDataToFile(startTimeText,
			stopTimeText,
			totalTimeText,
			intervalText,
			arrayName);		
	}

	/**
	 * The dialog gets the current rows, specifiers rebuilt fresh from the facade and the current
	 * interval. The wait cursor is restored once showDialog returns.
	 */
	private void settingsButtonPressed() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		m_SettingsDialog = new PerfMonSettingsJDialog(this, m_MainHelpBroker);
		// This listener applies the changed settings when the dialog closes.
		m_SettingsDialog.addWindowListener(new SettingsWindowListener(this));
		displaySpecifierTraceData();
		m_SettingsDialog.addWindowListener(new PerformanceMonitorJFrameClosure2(this));
		m_SettingsDialog.showDialog(m_CurrentSelection,
									ControllerSpecifier.buildFullArray(m_Facade),
									m_PollingInterval);
		setCursor(Cursor.getDefaultCursor());
	}

	private void startButtonPressed() {
		Calendar calendar;
		int arraySize;
		// The button's label is the session state: the start text means idle, anything else means
		// running.
		if (m_StartButton.getText().equals(Resource.getString("START_BUTTON_TEXT"))) {
			// Begin monitoring
			Trace.println(12, "Start button pressed. Starting MonitorPoller and MonitorThread...");
			arraySize = m_CurrentSelection.length;
			// Each row is cleared so the new session's figures do not carry over from the previous
			// one.
			for (int i = 0; i < arraySize; i++) {
				m_CurrentSelection[i].zeroData();
			}
			m_DataTableModel.fireTableDataChanged();
			m_StartButton.setText(Resource.getString("STOP_BUTTON_TEXT"));
			// Settings, Save and Close stay disabled for the whole session, which keeps
			// m_Specifiers and m_CurrentSelection unchanged while the thread reads them.
			m_SettingsButton.setEnabled(false);
			m_SaveButton.setEnabled(false);
			m_CloseButton.setEnabled(false);
			m_UpdateButton.setEnabled(true);
			m_TimeCounter.reset();
			m_TimeCounter.start();
			// Need to get the start time of this monitoring session.
			calendar = Calendar.getInstance();
			m_StartTime.setText(m_DateFormat.format(calendar.getTime()));
			m_StopTime.setText("");
			// Open the Monitor Thread.
			m_MonitorThread = new MonitorThread(this);
			m_MonitorThread.start();
			// Now open the Monitor Poller timer.
			m_MonitorPoller.setInitialDelay(m_PollingInterval * MS_PER_SECOND);
			m_MonitorPoller.start();
		} else {

			// End monitoring
			Trace.println(12, "Stop button pressed.");
			calendar = Calendar.getInstance();
			m_StopTime.setText(m_DateFormat.format(calendar.getTime()));
			m_TimeCounter.stop();
			m_StartButton.setText(Resource.getString("START_BUTTON_TEXT"));
			m_SettingsButton.setEnabled(true);
			m_SaveButton.setEnabled(true);
			m_CloseButton.setEnabled(true);
			m_UpdateButton.setEnabled(false);
			m_MonitorPoller.setInitialDelay(m_PollingInterval * MS_PER_SECOND);
			// The thread is asked to stop rather than killed; it finishes at its next flag check
			// or is woken from its wait.
			m_MonitorPoller.stop();
			if (m_MonitorThread != null) {
				m_MonitorThread.requestStop();
			}
		}
	}

	/**
	 * Update is enabled only while monitoring, so m_MonitorThread is set here.
	 */
	private synchronized void updateButtonPressed() {
		Trace.println(12, "Update button pressed. Restarting the Monitor Poller ...");
		// If the thread is idle, the timer fires at once; if it is still fetching, the first tick
		// is delayed 3000 ms so it is not flagged as an overrun. Later ticks return to the normal
		// interval.
		if (m_MonitorThread.isWaiting()) {
			m_MonitorPoller.setInitialDelay(0);  // Force the Monitor Poller to update now
		} else {
			Trace.println(12, "MonitorThread currently busy. Wait min delay before initial Timer update.");
			m_MonitorPoller.setInitialDelay(3000);
		}
		m_MonitorPoller.restart();
	}

	/**
	 * Same fallback as in the constructor: an empty label shows the UNKNOWN_ARRAY_NAME text.
	 */
	private void updateWindowTitle(StorageArrayInfo arrayInfo) {
		Object[] args = new Object[1];
		args[0] = arrayInfo.getUserAssignedLabel();
		if (((String) args[0]).length () < 1) {
			args[0] = Resource.getString("UNKNOWN_ARRAY_NAME");
		}
	    setTitle(MessageFormat.format(Resource.getString("PERFMON_WINDOW_TITLE"), args));		
	}
	//==================================
	// Inner classes
	//==================================

	static class PerfMonWindowListener extends WindowAdapter {
		/**
		 * Holds the frame so the static listener can reach its poller, thread and facade.
		 */
		private final PerformanceMonitorJFrame frame;
		
		PerfMonWindowListener( PerformanceMonitorJFrame frame ) {
			this.frame = frame;
		}
		
   				/**
   				 * While the poller runs, closing needs an OK in the confirmation box; OK stops the
   				 * timer and asks the thread to stop before the window goes away. Cancel leaves
   				 * everything running, and an idle monitor closes straight away.
   				 */
   				public void windowClosing(WindowEvent e) {
   				// Need to stop MonitorPoller and MonitorThread.
   				//if performance monitoring is active, ask for confirmation that the monitor and dialog should close
	   			boolean closingAllowed = false;   			
   				if (frame.m_MonitorPoller.isRunning()) {
					MessageBox messageBox = new MessageBox(frame,
						Resource.getString("TITLE_PERFMON_ACTIVE"),
						Resource.getString("MESSAGE_PERFMON_ACTIVE"),
						MessageBox.ICON_QUESTION,
						MessageBox.MB_OKCANCEL,
						MessageBox.DEF_BUTTON1,
						true);
					messageBox.setVisible(true);
					int response = messageBox.getResponse();
					if( response == MessageBox.ID_OK ) {
						closingAllowed = true;
						frame.m_MonitorPoller.stop();
						frame.m_MonitorPoller = null;
						if (frame.m_MonitorThread != null) {
							frame.m_MonitorThread.requestStop();
							frame.m_MonitorThread = null;
						}
					}
				//else no confirmation necessary, monitor is not active	   				
	   			} else {
					closingAllowed = true;
				}
			
				if (closingAllowed == true) {
					Window w = e.getWindow();
					// Unregisters from the facade before disposing, as closeButtonPressed does.
					frame.m_Facade.removeStorageArrayListener(frame);
					w.setVisible(false);
					w.dispose();			
	   		 	}
	    	}		
	}

	/**
	 * Turns ESC into a synthetic closing event so PerfMonWindowListener's confirmation logic
	 * applies.
	 */
	class EscapeListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
		    PerformanceMonitorJFrame.this.dispatchEvent(new WindowEvent(PerformanceMonitorJFrame.this, WindowEvent.WINDOW_CLOSING));
		}
	}

	static class SettingsWindowListener extends WindowAdapter {
		private final PerformanceMonitorJFrame frame;
		
		SettingsWindowListener( PerformanceMonitorJFrame frame ) {
			this.frame = frame;
		}
		
	   		/**
	   		 * Holds the dialog's changed-state flag between the read and the check below.
	   		 */
	   		private int m_Response;

   				public void windowClosing(WindowEvent e) {
   				// Apply the new settings if the dialog reports that they changed
   				if(frame.m_SettingsDialog != null) {
				m_Response = frame.m_SettingsDialog.getSettingsChangedState();
				// A state of 1 is the only value that applies the dialog's settings; any other
				// value leaves the current settings in place.
				if (m_Response == 1) {
					frame.monitorSettingsChanged();
					}
				}
	    		}

  		}


	/**
	 *
	 * This inner class receives events when a button is pressed.
	 */
	class ButtonListener implements ActionListener {

		/**
		 * Routes each press by comparing the event source with each button field in turn; a source
		 * matching none of them is ignored.
		 */
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			if (source.equals(m_StartButton)) {
				startButtonPressed();
			} else {
				if (source.equals(m_UpdateButton)) {
					updateButtonPressed();
				} else {
					if (source.equals(m_SettingsButton)) {
						settingsButtonPressed();
					} else {
						if (source.equals(m_SaveButton)) {
							saveButtonPressed();
						} else {
							if (source.equals(m_HelpButton)) {
								helpButtonPressed();
							} else {
								if (source.equals(m_CloseButton)) {
									closeButtonPressed();
								}
							}
						}
					}
				}
			}
		}
	}


	/**
	 *
	 * This inner class receives events from the MonitorPoller timer when
	 * the polling interval expires.
	 */
	class MonitorActionListener implements ActionListener {
		/**
		 * Runs on the event thread at each tick. Notifying the waiting thread requires holding its
		 * monitor, which the thread gives up only inside wait().
		 */
		public void actionPerformed(ActionEvent evt) {
			Trace.println(12, "Polling timer event");
	    if (m_MonitorThread != null) {
	      // A thread that is not waiting is still processing the previous poll. The session is
	      // then stopped by clicking Start, which is in its stop state, and an error box follows
	      // on the event thread.
	      if (m_MonitorThread.isWaiting()) {
	        synchronized (m_MonitorThread) {
	          Trace.println(12, "Timer Listener sending notify to MonitorThread...");
	          m_MonitorThread.notify();
	        }
	      } else {
	        Trace.println(12, "MonitorThread not waiting (getting data from prev poll). Display error.");
	        repaint();
			    Trace.println(12, "Monitor Thread to update table not completed before poll time expired.");
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							m_StartButton.doClick();
							new MessageBox(PerformanceMonitorJFrame.this,
								   Resource.getString("PERFMON_ERROR_POLL_TOO_SHORT_TITLE"),
								   Resource.getString("PERFMON_ERROR_POLL_TOO_SHORT_DESC"),
								   MessageBox.ICON_ERROR,
								   MessageBox.MB_OK,
								   MessageBox.DEF_BUTTON1).setVisible(true);
						}
					});
	        return;
	      }
	    }
	  }
	}


	/**
	 *
	 * This inner class is the thread for the Performance
	 * Monitoring function.  At set intervals (polling times), it
	 * fetches cumulative statistics on each controller and each
	 * volume from the controller base.
	 * Once these statistics are collected, it then feeds them to
	 * the table data model for performance value final calculations.
	 */
	static class MonitorThread extends Thread {
		/**
		 * Holds the frame so the static thread can reach its specifiers, rows, poller and facade.
		 */
		final PerformanceMonitorJFrame frame;
		/**
		 * Volatile because the event thread sets it in requestStop while this thread reads it.
		 */
		volatile boolean m_shutdownRequested;
		/**
		 * Volatile because the timer listener and Update button read it from the event thread.
		 */
		volatile boolean m_Waiting;

 	  public MonitorThread(PerformanceMonitorJFrame frame) {
 	  	this.frame = frame;
 	    m_shutdownRequested = false;
 	    m_Waiting = false;
 	  }

 	  /**
 	   * Sets each controller's starting values before the first poll. The first nonzero return
 	   * shows that controller's error, queues PerformanceMonitorJFrameClosure5 and sets the stop
 	   * flag so run's loop never starts.
 	   */
 	  private void fetchInitialValues() {
 	    MessageBox messageBox = null;
 	    int rc;

      for (int i = 0; i < frame.m_Specifiers.length; i++) {
        // Checked before each controller so a stop request ends the walk early.
        if (m_shutdownRequested) {
          return;
        }
        Trace.println(12, "Initializing values for controller in slot " +
         frame.m_Specifiers[i].getControllerInfo().getPhysicalLocation().getSlot());
        rc = frame.m_Specifiers[i].initializeStartingValues(frame.m_Facade);
        if (rc != 0) {
					JALReturnCode errorReturnCode =
						frame.m_Specifiers[i].getLastExceptionsReturnCode();
          messageBox = new MessageBox(frame,
            Resource.getString("ERROR_RETRIEVING_DATA_TITLE"),
            SamResource.getErrorString(errorReturnCode),
            MessageBox.ICON_ERROR,
            MessageBox.MB_OK,
            MessageBox.DEF_BUTTON1);
        messageBox.setVisible(true);
        frame.repaint();
        SwingUtilities.invokeLater(new PerformanceMonitorJFrameClosure5(this));
        m_shutdownRequested = true;
        return;
        }
      }
    }

    public boolean isWaiting() {
      return m_Waiting;
    }

    /**
     * Refreshes statistics for every controller, then recomputes every row. A return of 1 pauses
     * the timer and asks whether to continue: OK restarts the timer and carries on, Cancel queues
     * PerformanceMonitorJFrameClosure6. Returns 2 and 3 show fixed messages and end the update.
     * Other nonzero values are ignored.
     */
    private void performTableUpdate() {
			MessageBox messageBox = null;
			Object[] args = new Object[2];
			Object[] errorArgs = new Object[1];
			ReturnCode returnCode;
			String message = null;
	    int rc;
      for (int i = 0; i < frame.m_Specifiers.length; i++) {
				if (m_shutdownRequested) {
					return;
	    	}
				Trace.println(12, "Refreshing statistics for controller in slot " +
					frame.m_Specifiers[i].getControllerInfo().getPhysicalLocation().getSlot());
				rc = frame.m_Specifiers[i].refreshStatistics(frame.m_Facade);
				if (rc != 0) {
					switch (rc) {
					case 1:
						frame.m_MonitorPoller.stop();
						returnCode = frame.m_Specifiers[i].getLastExceptionsReturnCode();
						// args[0] is the numeric return code and args[1] the array label, falling
						// back to UNKNOWN_ARRAY_NAME when empty.
						args[0] = Integer.toString(returnCode.getValue());
						args[1] = frame.m_Facade.getStorageArrayInfo().getUserAssignedLabel();
						if (((String) args[1]).length () < 1) {
							args[1] = Resource.getString("UNKNOWN_ARRAY_NAME");
						}
						switch (returnCode.getValue()) {
						case JALReturnCode.CTLR_A_UNREACHABLE:
							message = MessageFormat.format(Resource.getString("PERFMON_ERROR_CTLRA_UNREACHABLE"), args);
							break;
						case JALReturnCode.CTLR_B_UNREACHABLE:
							message = MessageFormat.format(Resource.getString("PERFMON_ERROR_CTLRB_UNREACHABLE"), args);
							break;
						default:
					  	//show generic error
							errorArgs[0] = SamResource.getErrorString(returnCode);
							message = MessageFormat.format(Resource.getString("ERROR_WISH_TO_CONTINUE"), errorArgs);
						}
						messageBox = new MessageBox(frame,
							Resource.getString("ERROR_RETRIEVING_DATA_TITLE"),
							message,
							MessageBox.ICON_QUESTION,
							MessageBox.MB_OKCANCEL,
							MessageBox.DEF_BUTTON1,
							true);
						messageBox.setVisible(true);
						frame.repaint();
        		int response = messageBox.getResponse();
	        if( response == MessageBox.ID_CANCEL ) {
 	  					SwingUtilities.invokeLater(new PerformanceMonitorJFrameClosure6(this));
	        		return;
        		}
						frame.m_MonitorPoller.start();
						break;
					case 2:
						messageBox = new MessageBox(frame,
							Resource.getString("ERROR_RETRIEVING_DATA_TITLE"),
							Resource.getString("MISMATCHED_BOOT_TIMES_TEXT"),
							MessageBox.ICON_ERROR,
							MessageBox.MB_OK,
							MessageBox.DEF_BUTTON1,
							false);
						messageBox.setVisible(true);
						frame.repaint();
  					SwingUtilities.invokeLater(new PerformanceMonitorJFrameClosure7(this));
						return;
					case 3:
						messageBox = new MessageBox(frame,
							Resource.getString("ERROR_RETRIEVING_DATA_TITLE"),
							Resource.getString("MISMATCHED_OWNERSHIPS_TEXT"),
							MessageBox.ICON_ERROR,
							MessageBox.MB_OK,
							MessageBox.DEF_BUTTON1,
							false);
						// For return 3 the counter is stopped before the message appears.
						frame.m_TimeCounter.stop();
						messageBox.setVisible(true);
  					SwingUtilities.invokeLater(new PerformanceMonitorJFrameClosure8(this));
						return;
					default:
						break;
					}
				}
      }
      // Rows are computed only after every controller has been refreshed, into the same objects
      // the table model holds.
      if (frame.m_CurrentSelection != null) {
        for (int i = 0; i < frame.m_CurrentSelection.length; i++) {
	        Trace.println(12, "Computing data for device " + frame.m_CurrentSelection[i].getDeviceName());
	      	frame.m_CurrentSelection[i].computeData();
	       	Thread.yield();
        }
      }
    }

    /**
     * Sets the flag first, then wakes the thread if it is waiting. Because run sets m_Waiting
     * before it checks the flag, either this call sees the waiting state or the thread sees the
     * flag, so a stop cannot be lost.
     */
    public void requestStop() {
      m_shutdownRequested = true;
      if (m_Waiting) {
        synchronized (this) {
          notify();
        }
      }
    }

    /**
     * Synchronized so wait() and the timer's notify() share this thread's monitor; the lock is
     * released only while waiting.
     */
    public synchronized void run() {
      Trace.println(12, "Starting the MonitorThread...");
      fetchInitialValues();
      while (!m_shutdownRequested) {
      	performTableUpdate();
        if (!m_shutdownRequested) {
        	// A table refresh is queued after each completed update unless a stop was requested.
        	SwingUtilities.invokeLater(new PerformanceMonitorJFrameClosure4(this));
        }
        // Done gathering and processing data; wait for the next timer event.
        try {
  		    Trace.println(12, "MonitorThread done getting/processing data. Waiting for polling event...");
          m_Waiting = true;
          // Skipping wait() once a stop is requested lets the loop exit at once. A notify that
          // races ahead blocks on the monitor until wait() releases it.
          if (!m_shutdownRequested) {
            wait();
          }
        } catch (InterruptedException e) {
        }
        m_Waiting = false;
        Trace.println(12, "Notify received from Timer. Begin performance data processing for this interval.");
      }
    }
	}

	/**
	 * Attached to the table so ESC released there also posts a closing event through the same
	 * confirmation path.
	 */
	private static class ESCKeyListener extends KeyAdapter {
		private final PerformanceMonitorJFrame frame;
		
		ESCKeyListener( PerformanceMonitorJFrame frame ) {
			this.frame = frame;
		}
		
		public void keyReleased(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			}
		}
	}
	
}
