/*
 * Builds and runs the main management window: a tree and a table of the devices a NodeProvider
 * reports, a status line with progress bar and health panel, and menus whose items sit in an
 * action array that is enabled according to the selection and the busy state. Startup goes
 * setupGui then run, which opens the data store, preferences and provider before building menus
 * and components; provider events are queued to the event thread, where they rebuild or redraw
 * both views. Long operations run on threads or BackgroundTasks that bracket startBusy with a
 * decrement of m_BusyCount, and removal, discovery, rescan and settings dialogs then ask a running
 * persistent monitor to reload. Exit saves the window geometry, stops the model in the background
 * and then calls System.exit.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DataStore;
import zaltevo.dmv.internal.DataStoreException;
import zaltevo.dmv.internal.DomainChangeEvent;
import zaltevo.dmv.internal.DomainChangeListener;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.Edge;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeStateChangeEvent;
import zaltevo.dmv.internal.NodeStateChangeListener;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.internal.SAPathInfo;
import zaltevo.dmv.internal.SYMbolDeviceFactory;
import zaltevo.dmv.internal.ServerNode;
import zaltevo.dmv.pm.PMClient;
import zaltevo.dmv.scriptframe.ScriptEngineJFrame;
import zaltevo.dmv.util.BackgroundTask;
import zaltevo.dmv.util.BackgroundTaskComplete;
import zaltevo.dmv.util.BusyWindow;
import zaltevo.dmv.util.MessageBox;
import zaltevo.dmv.util.MessageBoxWithTraceHook;
import zaltevo.dmv.util.NoFocusJMenu;
import zaltevo.trace.Trace;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.help.HelpSet;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The Enterprise Management Window: the device tree and table of the storage
 * arrays this client manages, the overall health and the status line, and the
 * menus that add, discover, rescan, remove and manage them.
 */
public class MainScreen extends JApplet implements Runnable
{
	/** Selection and busy states of enableAction. */
	static final int STATE_ROOT = 1;
	static final int STATE_SERVER = 2;
	static final int STATE_UNIDENTIFIED = 3;
	static final int STATE_BUSY = 4;
	static final int STATE_STORAGE_ARRAY = 5;

	/** Actions; bit i of the mask of enableAction selects action i. */
	static final int ACTION_EXIT = 0;
	static final int ACTION_HELP = 1;
	static final int ACTION_ABOUT = 2;
	static final int ACTION_MANAGE = 3;
	static final int ACTION_ADD = 4;
	static final int ACTION_AUTO_DISCOVERY = 5;
	static final int ACTION_RESCAN = 6;
	static final int ACTION_REMOVE = 7;
	static final int ACTION_COMMENT = 8;
	static final int ACTION_ALERTS = 9;
	static final int ACTION_EXECUTE_SCRIPT = 10;
	static final int ACTION_LOAD_CONFIGURATION = 11;
	static final int ACTION_MAIL_SERVER = 12;

	/**
	 * Because this is true, load-configuration is allowed under the same test as execute-script in
	 * isActionAllowed: a storage-array selection with no script frame already open for that node.
	 */
	static final boolean ENABLE_LOAD_CONFIGURATION = true;

	private static final String HELP_SET = "zaltevo/dmv/help/DmvHelp.hs";
	private static final String LOCATION_KEY = "zaltevo.dmv.MainScreen_LOCATION";
	private static final String SIZE_KEY = "zaltevo.dmv.MainScreen_SIZE";
	/**
	 * Status column texts, indexed by the node status clamped to 0..5 in
	 * DeviceTableModel.getValueAt.
	 */
	private static final String[] STATUS_KEYS = { "STATUS_INITIALIZING", "STATUS_FIXING",
		"STATUS_NEEDS_ATTENTION", "STATUS_OPTIMAL", "STATUS_UNRESPONSIVE", "STATUS_UNKNOWN" };

	protected JFrame m_MainFrame;
	protected SplashScreen m_SplashScreen;
	/**
	 * Left true when the class runs as an applet; setupGui sets it false because it supplies its
	 * own frame.
	 */
	protected boolean m_IsApplet = true;
	protected JMenuBar m_MainMenuBar;
	BusyWindow m_BusyWindow;
	/**
	 * Set true when a finished task hands over to a monitor sync, so the busy window stays up
	 * through both; set false again once the window is closed.
	 */
	boolean m_KeepBusyWindowUp = false;
	DMVProgressLabel m_ProcessLabel;
	/**
	 * Maps each storage-array node to its open ScriptEngineJFrame; a key here blocks a second
	 * script frame for that node, and exit and shutdown close every frame held here.
	 */
	Map m_ScriptEngineForStorageArrayMap = new Hashtable();
	/**
	 * Row object chosen in the table, or null; getSelectedNode prefers it over the tree selection.
	 */
	Object m_SelectedTableNode;
	/**
	 * Tree node chosen in the tree; falls back to m_RootNode when the tree has no selection, so it
	 * is never null after buildComponents.
	 */
	DefaultMutableTreeNode m_SelectedTreeNode;

	DataStore m_DataStore;
	NodeProvider m_NodeProvider;
	AlertManager m_AlertManager;
	ModalSupportHelpBroker m_HelpBroker;
	MainLogListener m_MainLogListener;
	MainCouplerShutdownListener m_CouplerShutdownListener;
	DMVProgressBar m_ProgressBar;
	OverallHealthStatusPanel m_HealthPanel;
	JTree m_Tree;
	DefaultTreeModel m_TreeModel;
	DefaultMutableTreeNode m_RootNode = new DefaultMutableTreeNode();
	JTable m_Table;
	DeviceTableModel m_TableModel = new DeviceTableModel();
	/**
	 * Every node except the type-0 node, in the order refreshDevices adds them; index i is table
	 * row i, for the model and for the status icon renderer.
	 */
	Vector m_Devices = new Vector();
	/**
	 * One slot per ACTION_ constant, 0 to 12, filled by addItem; enableAction skips any slot still
	 * null.
	 */
	JMenuItem[] m_Actions = new JMenuItem[13];
	/**
	 * Number of operations under way; any value above zero makes enableAction treat the state as
	 * STATE_BUSY.
	 */
	int m_BusyCount = 0;
	/**
	 * Set once by exitDMV; it blocks a second exit and stops new monitor syncs from starting while
	 * shutting down.
	 */
	private boolean m_ExitRequested = false;
	/**
	 * Optimal-state icons cached by resource path, so each image file is loaded once.
	 */
	private Hashtable m_Icons = new Hashtable();

	public MainScreen()
	{
	}

	/**
	 * Starts the Enterprise Management Window as a program.
	 */
	public static void main(String[] args)
	{
		new MainScreen().setupGui();
	}

	/**
	 * Builds the main frame, with the splash screen showing, and launches the GUI.
	 */
	public void setupGui()
	{
		// The splash screen is shown first, before the slow model setup in run.
		m_MainFrame = new JFrame(SalsaResource.getString("DMV_MAIN_SCREEN_TITLE"));
		m_SplashScreen = new SplashScreen(m_MainFrame);
		m_SplashScreen.display();

		Icon minimizedImage = SalsaResource.getIcon(m_MainFrame.getClass(), "ICON_MINIMIZED_DMV_IMAGE");
		if (minimizedImage != null)
			m_MainFrame.setIconImage(((ImageIcon)minimizedImage).getImage());
		// Closing the frame does not dispose it; the close is handled by the listener registered
		// next.
		m_MainFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		m_MainFrame.addWindowListener(new MainScreenClosure(this));
		m_IsApplet = false;

		m_MainMenuBar = new JMenuBar();
		m_MainMenuBar.setBorder(BorderFactory.createEtchedBorder());
		setLookAndFeel();
		// The applet panel goes into the frame so the same component tree serves both the program
		// and the applet case.
		m_MainFrame.getContentPane().add("Center", this);

		// run must finish before the frame is shown, because it registers the windowOpened
		// listener that offers the start dialogs.
		run();

		m_MainFrame.setVisible(true);
	}

	protected void setLookAndFeel()
	{
		try
		{
			// Failure to set the system look and feel is only traced; the default look and feel
			// stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e)
		{
			Trace.printStackTrace(1, e);
		}
	}

	/**
	 * Sets up the model (data store, preferences, device provider, alert manager,
	 * log and coupler listeners) and the GUI components.
	 */
	public void run()
	{
		try
		{
			// The data store must exist before the preference store and the provider, which are
			// both built on it; if any of these fail, the program shows the error and exits with
			// status 1.
			m_DataStore = new DataStore(false);
			PreferenceStore.initializePreferenceStore(m_DataStore);
			m_NodeProvider = new NodeProvider(m_DataStore);
			m_NodeProvider.addDeviceFactory(new SYMbolDeviceFactory(m_NodeProvider));
		}
		catch (Exception e)
		{
			Trace.printStackTrace(1, e);
			new MessageBox(getMainWindow(), SalsaResource.getString("TITLE_DATASTORE_READ_ERROR"),
				(e instanceof DataStoreException) ? ((DataStoreException)e).getDisplayString() : e.toString(),
				MessageBox.ICON_ERROR, MessageBox.MB_OK, MessageBox.DEF_BUTTON1, true).setVisible(true);
			finalExitDMV(1);
			return;
		}
		// The help broker is created before buildMenus, which hooks help onto the contents item
		// and root pane when the broker is not null.
		m_HelpBroker = createHelpBroker();
		m_AlertManager = new AlertManager(m_DataStore, m_NodeProvider);
		m_MainLogListener = new MainLogListener(this, m_NodeProvider, m_AlertManager, m_HelpBroker);
		m_CouplerShutdownListener = new MainCouplerShutdownListener(this, m_NodeProvider);

		buildMenus();
		buildComponents();
		// Provider events may come from other threads, so the tree and table are only rebuilt on
		// the event thread via invokeLater.
		m_NodeProvider.addDomainChangeListener(new DomainChangeListener()
		{
			public void domainChanged(DomainChangeEvent evt)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						refreshDevices();
					}
				});
			}
		});
		m_NodeProvider.addNodeStateChangeListener(new NodeStateChangeListener()
		{
			public void nodeStateChanged(NodeStateChangeEvent evt)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						refreshStates();
					}
				});
			}
		});
		try
		{
			// A failed fast start is only traced; the window still opens, showing whatever nodes
			// the provider has.
			m_NodeProvider.fastStart();
		}
		catch (Exception e)
		{
			Trace.printStackTrace(1, e);
		}
		// First fill of the views, then the health panel is refreshed and its initialization label
		// removed.
		refreshDevices();
		m_HealthPanel.refreshOverallHealth(m_NodeProvider);
		m_HealthPanel.showInitializationLabel(false);
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				m_HealthPanel.updateOverallHealthStatusDisplay();
			}
		});

		Window frame = getMainWindow();
		PreferenceStore preferences = PreferenceStore.getInstance();
		Point location = (Point)preferences.get(LOCATION_KEY);
		Dimension size = (Dimension)preferences.get(SIZE_KEY);
		// Saved size and location come from the preference store, where exitDMV put them; with
		// nothing saved the window is 720 by 520 at its default place.
		frame.setSize((size != null) ? size : new Dimension(720, 520));
		if (location != null)
			frame.setLocation(location);
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				offerStartDialogs();
			}
		});
	}

	private Window getMainWindow()
	{
		// Run as a program this is the own frame; as an applet, the frame that holds the applet.
		return (m_MainFrame != null) ? m_MainFrame : javax.swing.JOptionPane.getFrameForComponent(this);
	}

	private ModalSupportHelpBroker createHelpBroker()
	{
		try
		{
			// Any failure to find or load the help set yields null, and the window runs without
			// help.
			URL url = HelpSet.findHelpSet(getClass().getClassLoader(), HELP_SET);
			return new ModalSupportHelpBroker(new HelpSet(getClass().getClassLoader(), url));
		}
		catch (Exception e)
		{
			Trace.println(1, "Help set not loaded: " + e);
			return null;
		}
	}

	private JMenuItem addItem(JMenu menu, int action, String key, ActionListener listener)
	{
		JMenuItem item = new JMenuItem(SalsaResource.getString(key));
		item.addActionListener(listener);
		menu.add(item);
		// Storing the item under its action index is what lets enableAction switch it later.
		m_Actions[action] = item;
		return item;
	}

	private NoFocusJMenu addMenu(String key)
	{
		NoFocusJMenu menu = new NoFocusJMenu(SalsaResource.getString(key));
		// The mnemonic is read from the resource under the menu key plus _MNEMONIC.
		menu.setMnemonic(SalsaResource.getChar(key + "_MNEMONIC"));
		m_MainMenuBar.add(menu);
		return menu;
	}

	private void buildMenus()
	{
		// setupGui creates the menu bar; this covers the applet case, where run is reached without
		// it.
		if (m_MainMenuBar == null)
			m_MainMenuBar = new JMenuBar();
		setJMenuBar(m_MainMenuBar);

		JMenu menu = addMenu("MENU_FILE");
		addItem(menu, ACTION_EXIT, "MENU_EXIT", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				exitDMV();
			}
		});

		menu = addMenu("MENU_EDIT");
		addItem(menu, ACTION_ADD, "MENU_ADD_DEVICE", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				AddDeviceDialog dialog = new AddDeviceDialog(m_HelpBroker, m_ProcessLabel, MainScreen.this, m_NodeProvider);
				dialog.addWindowListener(new SynchronizeOnClose());
				dialog.setVisible(true);
			}
		});
		addItem(menu, ACTION_REMOVE, "MENU_REMOVE_DEVICE", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				confirmRemove();
			}
		});
		addItem(menu, ACTION_COMMENT, "MENU_EDIT_COMMENT", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				EditCommentDialog dialog = new EditCommentDialog(m_HelpBroker, MainScreen.this, getSelectedNode(), m_NodeProvider);
				dialog.addWindowListener(new WindowAdapter()
				{
					public void windowClosed(WindowEvent we)
					{
						refreshStates();
					}
				});
				dialog.setVisible(true);
			}
		});
		menu.addSeparator();
		addItem(menu, ACTION_ALERTS, "MENU_CONFIGURE_ALERTS", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				AlertUIDialog dialog = new AlertUIDialog(m_HelpBroker, MainScreen.this, getSelectedNode(), m_NodeProvider, m_AlertManager);
				dialog.addWindowListener(new SynchronizeOnClose());
				dialog.setVisible(true);
			}
		});
		addItem(menu, ACTION_MAIL_SERVER, "MENU_MAIL_SERVER", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				AlertUIGlobal dialog = new AlertUIGlobal(m_HelpBroker, MainScreen.this, m_AlertManager);
				dialog.addWindowListener(new SynchronizeOnClose());
				dialog.setVisible(true);
			}
		});

		menu = addMenu("MENU_TOOLS");
		addItem(menu, ACTION_AUTO_DISCOVERY, "MENU_AUTO_DISCOVERY", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				confirmAutoDiscovery();
			}
		});
		addItem(menu, ACTION_RESCAN, "MENU_RESCAN", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				startBusy();
				new RescanThread(m_ProcessLabel, m_ProgressBar, MainScreen.this, (ServerNode)getSelectedNode(), m_NodeProvider).start();
			}
		});
		menu.addSeparator();
		addItem(menu, ACTION_MANAGE, "MENU_MANAGE_DEVICE", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				manageDevice(getSelectedNode());
			}
		});
		addItem(menu, ACTION_EXECUTE_SCRIPT, "MENU_EXECUTE_SCRIPT", new ExecuteScriptAction());
		addItem(menu, ACTION_LOAD_CONFIGURATION, "MENU_LOAD_CONFIGURATION", new LoadConfigAction());

		menu = addMenu("MENU_HELP");
		// Added without a listener; the help broker, when present, gives this item its behaviour.
		JMenuItem contents = addItem(menu, ACTION_HELP, "MENU_HELP_CONTENTS", null);
		addItem(menu, ACTION_ABOUT, "MENU_ABOUT", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showAbout();
			}
		});
		if (m_HelpBroker != null)
		{
			m_HelpBroker.enableHelpOnButton(contents, "emw_overview", null);
			m_HelpBroker.enableHelpKey(getRootPane(), "emw_overview", null);
		}
	}

	private void buildComponents()
	{
		m_TreeModel = new DefaultTreeModel(m_RootNode);
		m_Tree = new JTree(m_TreeModel);
		// Single selection, so the actions always have one node to work on.
		m_Tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		m_Tree.setCellRenderer(new DefaultTreeCellRenderer()
		{
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
					boolean expanded, boolean leaf, int row, boolean focus)
			{
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focus);
				Object node = ((DefaultMutableTreeNode)value).getUserObject();
				if (node instanceof DomainNode)
				{
					setText(((DomainNode)node).getName());
					setIcon(getStatusIcon((DomainNode)node));
				}
				return this;
			}
		});
		m_SelectedTreeNode = m_RootNode;
		m_Tree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener()
		{
			public void valueChanged(javax.swing.event.TreeSelectionEvent e)
			{
				TreePath path = m_Tree.getSelectionPath();
				// A null path means the tree selection was cleared, for example by a table click;
				// the table's own choice then takes precedence in getSelectedNode.
				m_SelectedTreeNode = (path != null) ? (DefaultMutableTreeNode)path.getLastPathComponent() : m_RootNode;
				if (path != null)
					m_Table.clearSelection();
				updateActions();
			}
		});

		m_Table = new JTable(m_TableModel);
		m_Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_Table.setShowGrid(false);
		// Column 1 is the status column; it shows the icon of the row's device, looked up by row
		// in m_Devices.
		m_Table.getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer()
		{
			public Component getTableCellRendererComponent(JTable table, Object value,
					boolean sel, boolean focus, int row, int column)
			{
				super.getTableCellRendererComponent(table, value, sel, focus, row, column);
				setIcon((row < m_Devices.size()) ? getStatusIcon((DomainNode)m_Devices.elementAt(row)) : null);
				return this;
			}
		});
		m_Table.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener()
		{
			public void valueChanged(javax.swing.event.ListSelectionEvent e)
			{
				int row = m_Table.getSelectedRow();
				// Selecting a row clears the tree selection, so at most one view shows a choice.
				m_SelectedTableNode = (row >= 0 && row < m_Devices.size()) ? m_Devices.elementAt(row) : null;
				if (m_SelectedTableNode != null)
					m_Tree.clearSelection();
				updateActions();
			}
		});
		MouseAdapter doubleClick = new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				DomainNode node = getSelectedNode();
				// A double click opens management only on a storage-array node and only while the
				// Manage item is enabled, so nothing opens while busy.
				if (e.getClickCount() == 2 && node.getNodeType() == DomainNode.NODE_TYPE_SADEVICE_NODE && m_Actions[ACTION_MANAGE].isEnabled())
					manageDevice(node);
			}
		};
		m_Tree.addMouseListener(doubleClick);
		m_Table.addMouseListener(doubleClick);

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(m_Tree), new JScrollPane(m_Table));
		// The tree pane starts 220 pixels wide.
		split.setDividerLocation(220);

		m_ProcessLabel = new DMVProgressLabel();
		m_ProcessLabel.setBorder(BorderFactory.createLoweredBevelBorder());
		m_ProcessLabel.addMouseListener(new MainScreenClosure2(this));
		m_ProgressBar = new DMVProgressBar();
		m_HealthPanel = new OverallHealthStatusPanel(m_MainFrame, m_NodeProvider);
		JPanel status = new JPanel(new BorderLayout(2, 0));
		status.add(m_ProcessLabel, BorderLayout.CENTER);
		status.add(m_ProgressBar, BorderLayout.EAST);
		JPanel south = new JPanel(new BorderLayout(2, 0));
		south.add(status, BorderLayout.CENTER);
		south.add(m_HealthPanel, BorderLayout.EAST);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(split, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
	}

	/**
	 * On a first start with nothing saved, offers automatic discovery; shows
	 * the paths to arrays that could not be reached.
	 */
	void offerStartDialogs()
	{
		// With no devices, as on a first start, automatic discovery is offered.
		if (m_Devices.isEmpty())
			confirmAutoDiscovery();
		SAPathInfo[] incomplete = m_NodeProvider.getIncompletePath();
		// Paths to arrays that could not be completed are listed in a dialog when there are any.
		if (incomplete != null && incomplete.length != 0)
			new IncompletePathDialog(m_HelpBroker, this, incomplete, false).setVisible(true);
	}

	void confirmAutoDiscovery()
	{
		MessageBox box = new MessageBox(this, SalsaResource.getString("TITLE_AUTO_DISCOVERY"),
			SalsaResource.getString("MESSAGE_AUTO_DISCOVERY_CONFIRM"), MessageBox.ICON_AUTO_DISCOVER_CONFIRM, MessageBox.MB_YESNO, MessageBox.DEF_BUTTON1, false);
		// The yes or no answer is acted on by this window listener when the box closes.
		box.addWindowListener(new MainScreenClosure11(this));
		box.setVisible(true);
	}

	void startAutoDiscoveryThread()
	{
		startBusy();
		new AutoDiscoveryThread(m_ProcessLabel, m_ProgressBar, this, m_NodeProvider).start();
	}

	/** Called on the discovery thread when it ends. */
	void autoDiscoveryCompleted()
	{
		SwingUtilities.invokeLater(new OperationEnd());
	}

	/** Called on the rescan thread when it ends. */
	void rescanCompleted()
	{
		SwingUtilities.invokeLater(new OperationEnd());
	}

	private void confirmRemove()
	{
		// The node is fixed now, so a change of selection while the box is open cannot change what
		// is removed.
		final DomainNode node = getSelectedNode();
		MessageBox box = new MessageBox(this, SalsaResource.getString("TITLE_REMOVE_DEVICE"),
			MessageFormat.format(SalsaResource.getString("MESSAGE_REMOVE_DEVICE"), new Object[] { node.getName() }),
			MessageBox.ICON_QUESTION, MessageBox.MB_YESNO, MessageBox.DEF_BUTTON2, false);
		box.addWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				// Only a yes answer removes; the removal runs in the background with the window
				// marked busy.
				if (((MessageBox)e.getSource()).getResponse() == MessageBox.ID_YES)
				{
					startBusy();
					new RemoveEdgeTask(node).start();
				}
			}
		});
		box.setVisible(true);
	}

	void manageDevice(DomainNode node)
	{
		try
		{
			// Any failure to start the management program is traced and shown with the node name
			// and the exception text.
			node.invokeManagementApp();
		}
		catch (Exception e)
		{
			Trace.printStackTrace(1, e);
			new MessageBox(this, SalsaResource.getString("TITLE_MANAGE_DEVICE_ERROR"),
				MessageFormat.format(SalsaResource.getString("MESSAGE_MANAGE_DEVICE_ERROR"), new Object[] { node.getName(), e.toString() }),
				MessageBox.ICON_ERROR, MessageBox.MB_OK, MessageBox.DEF_BUTTON1, false).setVisible(true);
		}
	}

	private void showAbout()
	{
		String text = MessageFormat.format(SalsaResource.getString("MESSAGE_ABOUT"),
			new Object[] { VersionStamp.getVersion(), VersionStamp.getBuildTime() });
		new MessageBoxWithTraceHook(getMainWindow(), SalsaResource.getString("TITLE_ABOUT"), text,
			SalsaResource.getIcon(getClass(), "ICON_DMV_CLIENT"), SalsaResource.getIcon(getClass(), "LOGO_IMAGE"),
			MessageBox.MB_OK, MessageBox.DEF_BUTTON1).setVisible(true);
	}

	/**
	 * The node the menu actions work on: the table's selection, else the tree's.
	 */
	DomainNode getSelectedNode()
	{
		// The table's choice wins; otherwise the user object of the tree node, which is the type-0
		// node when the root is selected.
		if (m_SelectedTableNode != null)
			return (DomainNode)m_SelectedTableNode;
		return (DomainNode)m_SelectedTreeNode.getUserObject();
	}

	Icon getStatusIcon(DomainNode node)
	{
		int status = node.getStatus();
		// The two problem states get a fixed icon; every other status uses the node's own optimal
		// icon.
		if (status == DomainNode.NODE_STATUS_NEEDATTENTION)
			return SalsaResource.getIcon(getClass(), "ICON_STORAGE_ARRAY_NEEDS_ATTENTION");
		if (status == DomainNode.NODE_STATUS_UNRESPONSIVE)
			return SalsaResource.getIcon(getClass(), "ICON_STORAGE_ARRAY_NO_RESPONSE");
		String path = node.getOptimalIconName();
		// A missing path gives no icon; a resource that cannot be found is not cached, so it is
		// looked up again on the next paint.
		Icon icon = (path == null) ? null : (Icon)m_Icons.get(path);
		URL url = (path == null || icon != null) ? null : SalsaResource.class.getResource(path);
		if (url != null)
			m_Icons.put(path, icon = new ImageIcon(url));
		return icon;
	}

	/**
	 * @return the host-agent server that manages the node, or null
	 */
	static DomainNode getServer(DomainNode node)
	{
		// Takes the target of the first out-edge that leads to a server node; no connectivity or
		// no such edge gives null.
		Edge[] edges = (node.getConnectivity() == null) ? null : node.getConnectivity().getOutEdges();
		for (int i = 0; edges != null && i < edges.length; i++)
			if (edges[i].getToNode().getNodeType() == DomainNode.NODE_TYPE_SERVER_NODE)
				return edges[i].getToNode();
		return null;
	}

	/**
	 * Rebuilds the tree and table from the device provider, keeping the selection.
	 */
	void refreshDevices()
	{
		// The selection is read before the lists are cleared so it can be found again in the new
		// tree.
		DomainNode selected = getSelectedNode();
		DomainNode[] nodes = m_NodeProvider.getNodes();
		Hashtable servers = new Hashtable();
		m_Devices.removeAllElements();
		m_RootNode.removeAllChildren();
		// Pass 0 adds only type-1 nodes and records their tree nodes in servers; pass 1 adds the
		// rest, which can then find their server's tree node as parent. A node whose server is not
		// in the map goes under the root. The type-0 node becomes the root's user object and is
		// not a row.
		for (int pass = 0; pass < 2; pass++)
			for (int i = 0; i < nodes.length; i++)
			{
				int type = nodes[i].getNodeType();
				if (type == 0)
					m_RootNode.setUserObject(nodes[i]);
				else if ((type == 1) == (pass == 0))
				{
					DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(nodes[i]);
					DomainNode server = getServer(nodes[i]);
					DefaultMutableTreeNode parent = (server == null) ? null : (DefaultMutableTreeNode)servers.get(server);
					((parent != null) ? parent : m_RootNode).add(treeNode);
					if (type == 1)
						servers.put(nodes[i], treeNode);
					m_Devices.addElement(nodes[i]);
				}
			}
		m_TreeModel.reload();
		m_TableModel.fireTableDataChanged();
		// The table's row objects were rebuilt, so the selection is moved to the tree only.
		m_SelectedTableNode = null;
		DefaultMutableTreeNode select = m_RootNode;
		// Depth-first search for the tree node holding the old selection; if none matches, the
		// root is selected.
		for (Enumeration e = m_RootNode.depthFirstEnumeration(); e.hasMoreElements();)
		{
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)e.nextElement();
			if (treeNode.getUserObject().equals(selected))
				select = treeNode;
		}
		// getRowCount grows as rows expand, so this loop also reaches the rows it has just made
		// visible and every level ends up expanded.
		for (int row = 0; row < m_Tree.getRowCount(); row++)
			m_Tree.expandRow(row);
		m_Tree.setSelectionPath(new TreePath(select.getPath()));
		m_SelectedTreeNode = select;
		updateActions();
	}

	/** Redraws names, states and comments. */
	void refreshStates()
	{
		// Only redraws; the nodes and their order stay the same, which is why no rebuild is
		// needed.
		for (Enumeration e = m_RootNode.depthFirstEnumeration(); e.hasMoreElements();)
			m_TreeModel.nodeChanged((DefaultMutableTreeNode)e.nextElement());
		if (!m_Devices.isEmpty())
			m_TableModel.fireTableRowsUpdated(0, m_Devices.size() - 1);
		updateActions();
	}

	void startBusy()
	{
		m_BusyCount++;
		// A mask of -1 has every bit set, so all 13 actions are recalculated for the busy state.
		enableAction(STATE_BUSY, -1);
	}

	void updateActions()
	{
		// Indexed by node type: type 0 gives STATE_ROOT, 1 STATE_SERVER, 2 STATE_STORAGE_ARRAY, 3
		// STATE_UNIDENTIFIED. While m_BusyCount is above zero enableAction still overrides this
		// with STATE_BUSY.
		int[] states = { STATE_ROOT, STATE_SERVER, STATE_STORAGE_ARRAY, STATE_UNIDENTIFIED };
		enableAction(states[getSelectedNode().getNodeType()], -1);
	}

	/**
	 * Enables the menu items to fit a state. Only the actions whose bit is set
	 * in the mask change.
	 *
	 * @param state STATE_ROOT, STATE_SERVER, STATE_UNIDENTIFIED, STATE_STORAGE_ARRAY
	 *              (of the selected node) or STATE_BUSY
	 * @param mask bit i set: action i (ACTION_*) follows the state
	 */
	void enableAction(int state, int mask)
	{
		// The busy override means a selection change in the middle of an operation cannot
		// re-enable actions.
		if (m_BusyCount > 0)
			state = STATE_BUSY;
		// Example: the mask 1024 + 2048 from openScriptFrame touches only actions 10 and 11 and
		// leaves the other items as they are.
		for (int i = 0; i < m_Actions.length; i++)
			if ((mask & (1 << i)) != 0 && m_Actions[i] != null)
				m_Actions[i].setEnabled(isActionAllowed(state, i));
	}

	private boolean isActionAllowed(int state, int action)
	{
		switch (action)
		{
			case ACTION_EXIT:
			case ACTION_HELP:
			case ACTION_ABOUT:
				return true;
			case ACTION_ADD:
			case ACTION_AUTO_DISCOVERY:
			case ACTION_MAIL_SERVER:
				return state != STATE_BUSY;
			case ACTION_RESCAN:
				return state == STATE_SERVER;
			case ACTION_REMOVE:
			case ACTION_COMMENT:
				return state == STATE_SERVER || state == STATE_UNIDENTIFIED || state == STATE_STORAGE_ARRAY;
			case ACTION_ALERTS:
				return state == STATE_ROOT || state == STATE_SERVER || state == STATE_STORAGE_ARRAY;
			case ACTION_MANAGE:
				return state == STATE_STORAGE_ARRAY;
			default:
				// Only actions 10 and 11 reach this default. With a storage array selected and no
				// script frame open for it both are allowed; once openScriptFrame has stored a
				// frame for the node, both are refused.
				return state == STATE_STORAGE_ARRAY && (action == ACTION_EXECUTE_SCRIPT || ENABLE_LOAD_CONFIGURATION)
					&& !m_ScriptEngineForStorageArrayMap.containsKey(getSelectedNode());
		}
	}

	/**
	 * Starts the exit: closes the script windows, then stores the preferences and
	 * stops the device provider in the background.
	 */
	public void exitDMV()
	{
		// A second call, for example a repeated close of the window, is ignored once the exit has
		// begun.
		if (m_ExitRequested)
			return;
		m_ExitRequested = true;
		// Each script frame receives a closing event, so its own close handling runs before the
		// model stops.
		Object[] frames = m_ScriptEngineForStorageArrayMap.values().toArray();
		for (int i = 0; i < frames.length; i++)
			((Window)frames[i]).dispatchEvent(new WindowEvent((Window)frames[i], WindowEvent.WINDOW_CLOSING));
		Window frame = getMainWindow();
		// Geometry is saved only when the provider was created; ExitDMVTask flushes the provider
		// afterwards.
		if (m_NodeProvider != null)
		{
			PreferenceStore.getInstance().put(LOCATION_KEY, frame.getLocation());
			PreferenceStore.getInstance().put(SIZE_KEY, frame.getSize());
		}
		// The busy state disables the menus while the exit task runs; that task ends the program
		// when it is done or fails.
		startBusy();
		new ExitDMVTask().start();
	}

	/**
	 * Ends the program.
	 */
	protected void finalExitDMV(int status)
	{
		// Frames and help are closed before System.exit ends the JVM.
		shutdownGUI();
		System.exit(status);
	}

	/**
	 * Closes the windows of the GUI without exiting.
	 */
	protected void shutdownGUI()
	{
		Object[] frames = m_ScriptEngineForStorageArrayMap.values().toArray();
		for (int i = 0; i < frames.length; i++)
			((Window)frames[i]).dispose();
		if (m_HelpBroker != null && m_HelpBroker.isDisplayed())
			m_HelpBroker.setDisplayed(false);
		if (m_MainFrame != null)
			m_MainFrame.dispose();
	}

	void closeBusyWindow()
	{
		// The busy window is sent a closing event rather than disposed directly, unless it is
		// already disposed; the reference is dropped in either case.
		if (m_BusyWindow != null && !m_BusyWindow.busyWindowDisposed())
			m_BusyWindow.dispatchEvent(new WindowEvent(m_BusyWindow, WindowEvent.WINDOW_CLOSING));
		m_BusyWindow = null;
	}

	/** Tells a running persistent monitor to reload, unless the program is ending. */
	void synchronizePM()
	{
		// Each sync is an operation of its own, with its own busy count that its TaskComplete
		// later decrements.
		if (!m_ExitRequested)
		{
			startBusy();
			new SynchronizePMTask().start();
		}
	}

	/** Ends a busy operation on the event thread. */
	private class OperationEnd implements Runnable
	{
		public void run()
		{
			// Matches the startBusy made before discovery or rescan began; then the views are
			// rebuilt and the monitor is told to reload.
			m_BusyCount--;
			refreshDevices();
			synchronizePM();
		}
	}

	/** Tells the monitor to reload when a settings dialog closes. */
	private class SynchronizeOnClose extends WindowAdapter
	{
		public void windowClosed(WindowEvent e)
		{
			synchronizePM();
		}
	}

	/** Closes the busy window when a task ends and reports its failure. */
	private class TaskComplete implements BackgroundTaskComplete
	{
		private final String m_TitleKey;
		private final boolean m_SynchronizeAfter;

		TaskComplete(String titleKey, boolean synchronizeAfter)
		{
			m_TitleKey = titleKey;
			m_SynchronizeAfter = synchronizeAfter;
		}

		public void done()
		{
			// Matches the startBusy of the task that just ended.
			m_BusyCount--;
			// A task that changed data hands over to a monitor sync and leaves the busy window up;
			// that sync's own TaskComplete has no follow-up and so closes the window and updates
			// the actions.
			if (m_SynchronizeAfter && !m_ExitRequested)
			{
				m_KeepBusyWindowUp = true;
				synchronizePM();
				return;
			}
			closeBusyWindow();
			m_KeepBusyWindowUp = false;
			updateActions();
		}

		public void handleException(Exception e)
		{
			// done runs first, so the busy count and busy window are settled before the error box
			// shows the text of the exception.
			done();
			Trace.printStackTrace(1, e);
			new MessageBox(MainScreen.this, SalsaResource.getString(m_TitleKey),
				(e instanceof DataStoreException) ? ((DataStoreException)e).getDisplayString() : e.toString(),
				MessageBox.ICON_ERROR, MessageBox.MB_OK, MessageBox.DEF_BUTTON1, false).setVisible(true);
		}
	}

	/**
	 * Opens the script editor on the selected storage array.
	 */
	class ExecuteScriptAction implements ActionListener
	{
		final MainScreen screen = MainScreen.this;

		public void actionPerformed(ActionEvent e)
		{
			ScriptEngineJFrame frame = openScriptFrame();
			frame.addWindowListener(new MainScreenClosure12(this));
			frame.setVisible(true);
		}
	}

	/**
	 * Opens the script editor on the selected storage array to load a configuration.
	 */
	class LoadConfigAction implements ActionListener
	{
		final MainScreen screen = MainScreen.this;

		public void actionPerformed(ActionEvent e)
		{
			ScriptEngineJFrame frame = openScriptFrame();
			frame.addWindowListener(new MainScreenClosure13(this));
			frame.loadConfiguration();
		}
	}

	ScriptEngineJFrame openScriptFrame()
	{
		SADeviceNode node = (SADeviceNode)getSelectedNode();
		ScriptEngineJFrame frame = new ScriptEngineJFrame(node, m_MainFrame, m_NodeProvider, m_HelpBroker);
		// Recording the frame before the next line is what makes isActionAllowed refuse both
		// script actions for this node.
		m_ScriptEngineForStorageArrayMap.put(node, frame);
		enableAction(STATE_STORAGE_ARRAY, (1 << ACTION_EXECUTE_SCRIPT) | (1 << ACTION_LOAD_CONFIGURATION));
		return frame;
	}

	/**
	 * Stops the log listener, the alert manager and the device provider and
	 * stores the data (preferences included), then ends the program.
	 */
	class ExitDMVTask extends BackgroundTask
	{
		final MainScreen screen = MainScreen.this;

		ExitDMVTask()
		{
			super(new BackgroundTaskComplete()
			{
				public void done()
				{
					// Success and failure both end here: the failure is traced, and the program
					// then exits with status 0 either way.
					closeBusyWindow();
					finalExitDMV(0);
				}

				public void handleException(Exception e)
				{
					Trace.printStackTrace(1, e);
					done();
				}
			});
		}

		public void performOp() throws Exception
		{
			SwingUtilities.invokeLater(new MainScreenClosure15(this));
			if (m_MainLogListener != null)
				m_MainLogListener.shutdown();
			if (m_NodeProvider != null)
			{
				// The alert manager and provider are stopped before flush, so the stored data is
				// written after they stop.
				m_AlertManager.stop();
				m_NodeProvider.stop();
				m_NodeProvider.flush();
			}
		}
	}

	/**
	 * Removes the selected device from the device provider, which stores the change.
	 */
	class RemoveEdgeTask extends BackgroundTask
	{
		final MainScreen screen = MainScreen.this;
		private DomainNode m_Node;

		RemoveEdgeTask(DomainNode node)
		{
			super(new TaskComplete("TITLE_REMOVE_DEVICE_ERROR", true));
			m_Node = node;
		}

		public void performOp() throws Exception
		{
			SwingUtilities.invokeLater(new MainScreenClosure16(this));
			// The provider stores the change itself; the TaskComplete passed above then starts a
			// monitor sync.
			m_NodeProvider.removeNode(m_Node);
		}
	}

	/**
	 * Tells a running persistent monitor to reload its configuration.
	 */
	class SynchronizePMTask extends BackgroundTask
	{
		final MainScreen screen = MainScreen.this;

		SynchronizePMTask()
		{
			super(new TaskComplete("TITLE_MONITOR_SYNC_ERROR", false));
		}

		public void performOp() throws Exception
		{
			SwingUtilities.invokeLater(new MainScreenClosure17(this));
			PMClient client;
			try
			{
				client = new PMClient();
				client.connectToPM();
			}
			catch (FileNotFoundException e)
			{
				// FileNotFoundException is a kind of IOException, so it must be caught first; it
				// ends the sync without a trace, while any other connect failure is traced and
				// also skipped.
				return;
			}
			catch (java.io.IOException e)
			{
				Trace.println(1, "No persistent monitor to synchronize: " + e);
				return;
			}
			// Only a failure of notifyUpdate goes on to TaskComplete.handleException; the
			// connection is closed in either case.
			try
			{
				client.notifyUpdate();
			}
			finally
			{
				client.closeConnectionSocket();
			}
		}
	}

	/**
	 * The device table: name, status, host and comment of every device.
	 */
	class DeviceTableModel extends AbstractTableModel
	{
		private final String[] m_Headings = { "COLUMN_HEADING_NAME", "COLUMN_HEADING_STATUS",
			"COLUMN_HEADING_HOST", "COLUMN_HEADING_COMMENT" };

		public int getColumnCount()
		{
			return m_Headings.length;
		}

		public String getColumnName(int column)
		{
			return SalsaResource.getString(m_Headings[column]);
		}

		public int getRowCount()
		{
			return m_Devices.size();
		}

		public Object getValueAt(int row, int column)
		{
			DomainNode node = (DomainNode)m_Devices.elementAt(row);
			switch (column)
			{
				case 0:
					return node.getName();
				case 1:
					// The status is clamped into 0..5 to index STATUS_KEYS: a status of 7 gives
					// index 5, and -1 gives index 0.
					return SalsaResource.getString(STATUS_KEYS[Math.min(Math.max(node.getStatus(), 0), 5)]);
				case 2:
					DomainNode server = getServer(node);
					if (server != null)
						return server.getName();
					// A device without a server shows the networked-attached text if it is a
					// storage array, otherwise its own host name.
					return (node.getNodeType() == DomainNode.NODE_TYPE_SADEVICE_NODE) ? SalsaResource.getString("NETWORKED_ATTACHED") : node.getHostName();
				default:
					return node.getDescription();
			}
		}
	}
}
