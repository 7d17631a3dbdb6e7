package zaltevo.dmv.scriptframe;

import zaltevo.dmv.ModalSupportHelpBroker;
import zaltevo.dmv.PreferenceStore;
import zaltevo.dmv.SalsaResource;
import zaltevo.dmv.VersionStamp;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeProviderException;
import zaltevo.dmv.internal.NodeStateChangeEvent;
import zaltevo.dmv.internal.NodeStateChangeListener;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.util.BackgroundTask;
import zaltevo.dmv.util.BackgroundTaskComplete;
import zaltevo.dmv.util.BusyWindow;
import zaltevo.dmv.util.DmvUtilities;
import zaltevo.dmv.util.ExtensionFileFilter;
import zaltevo.dmv.util.MessageBox;
import zaltevo.shared.ScriptEngineControl;
import zaltevo.shared.ScriptExceptionControl;
import zaltevo.trace.Trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import javax.help.CSH;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Frame for editing, verifying and executing scripts against a device node.
 */
public class ScriptEngineJFrame extends JFrame {

    /**
     * Selects which area saveFileAs writes; any value other than SCRIPT_AREA is treated as the
     * output area.
     */
    private static final int SCRIPT_AREA = 0;

    private static final int OUTPUT_AREA = 1;

    // member variables
    private ScriptEngineControl m_ScriptEngine = null; // script engine for execution

    private SADeviceNode m_DeviceNode = null; // the device node which this frame is associated

    private NodeProvider m_NodeProvider = null; // provider to listen for node changes

    private OutputAreaUpdater m_Updater = null; // responsible for updated the output area

    private ScriptParserThread m_ParserThread = null; // thread which runs parsing

    private File m_CurrentFile = null; // the current file being edited in the frame

    private Document m_ScriptEditorDoc;

    private BusyWindow m_BusyWindow = null; // window indicating negotiations in progress

    /**
     * Set by every document edit, including programmatic setText. Cleared only after a save, a
     * load or a new script. It decides whether New, Load, Exit, Escape and closing ask to keep
     * changes.
     */
    private boolean m_IsScriptModified = false; // flag as to whether the script has been modified

    // since last of type of operation

    private boolean m_SyntaxValid = false; // syntax has or has not been checked previously

    /**
     * Set by Execute Only and by restartScript. The parser thread clears it once it has decided
     * whether to run a syntax pass, so it covers one run only.
     */
    private boolean m_SkipSyntaxCheck = false; // when re-executing don't go back to syntax check

    /**
     * While this box is visible the frame refuses to close and raises the box instead.
     */
    MessageBox m_CancelMessageBox = null; // message box for dialog

    /**
     * Handed to the script engine. Each write blocks until its text has been appended on the event
     * thread.
     */
    private OutputAreaWriter m_OutputWriter = new OutputAreaWriter(this); // output writer for engine

    /**
     * Rebuilt from the script text before each syntax check and execution. It is null until the
     * first of these.
     */
    private BufferedReader m_BufferedScriptReader; // the reader for the script

    private MenuActionListener m_MenuListener = new MenuActionListener(); // menu listener

    private EscapeListener m_EscapeKeyListener = new EscapeListener(); // escape keystroke listener

    private ScriptWindowAdapter m_WindowAdapter = new ScriptWindowAdapter(this); // window adapter

    private NodeListener m_NodeListener = new NodeListener(); // node listener for device updates

    // components
    private JSplitPane m_DisplayJSplitPane;

    private JScrollPane m_TopPane;

    JTextArea m_EditTextArea;

    private JScrollPane m_BottomPane;

    private JTextArea m_OutputTextArea;

    private JMenuBar m_MenuBar;

    JMenu m_MenuFile;

    JMenu m_MenuEdit;

    JMenu m_MenuTools;

    JMenu m_MenuHelp;

    private JMenuItem m_MenuItemNew;

    private JMenuItem m_MenuItemSaveScript;

    private JMenuItem m_MenuItemSaveScriptAs;

    private JMenuItem m_MenuSaveOutput;

    private JMenuItem m_MenuItemLoad;

    private JMenuItem m_MenuExit;

    private JMenuItem m_MenuCut;

    private JMenuItem m_MenuCopy;

    private JMenuItem m_MenuPaste;

    private JMenuItem m_MenuClearScript;

    private JMenuItem m_MenuClearOutput;

    private JMenuItem m_MenuSelectAll;

    private JMenuItem m_MenuVerify;

    private JMenuItem m_MenuExecuteOnly;

    private JMenuItem m_MenuExecute;

    private JMenuItem m_MenuOverview;

    private JMenuItem m_MenuCommandReference;

    private Frame m_ParentFrame; // the parent jframe for this frame

    // the frame was opened as a script engine rather than for loading a configuration
    private boolean m_IsScriptEngine = true;

    /**
     * Limits the edit-or-execute prompt to the first successful load after loadConfiguration.
     */
    private boolean m_EditOrExecuteDialogShowed = false;

    // the help broker
    private ModalSupportHelpBroker m_HelpBroker;

    // text area listeners (the following members only needed so they can be removed)
    private OutputAreaCaretListener m_OutputAreaCaretListener;

    private ScriptAreaCaretListener m_ScriptAreaCaretListener;

    private OutputAreaMouseAdapter m_OutputAreaMouseAdapter;

    private ScriptEditorDocumentListener m_ScriptEditorDocumentListener;

    /**
     * ScriptEngineJFrame Constructs the ScriptEngineJFrame window.
     */
    public ScriptEngineJFrame(SADeviceNode startDeviceNode, Frame parentFrame, NodeProvider nodeProvider, ModalSupportHelpBroker helpBroker) {

        Trace.println(15, "Creating ScriptEngineJFrame.");

        // set up member variables
        m_DeviceNode = startDeviceNode;
        m_ParentFrame = parentFrame;
        m_NodeProvider = nodeProvider;
        m_HelpBroker = helpBroker;

        // set up the layout
        getContentPane().setLayout( new BorderLayout(0, 0) );

        // Goes through the overridden setVisible, which with false only hides the frame and starts
        // no engine request.
        setVisible(false);
        // Initial size; setVisible later centres a frame of this size on the parent.
        setSize(581, 444);

        // top pane
        m_TopPane = new JScrollPane();
        m_TopPane.setOpaque(true);
        m_TopPane.setBounds(12, 12, 538, 108);

        m_EditTextArea = new JTextArea();
        m_EditTextArea.setMargin( new Insets(3, 3, 3, 3) );
        m_EditTextArea.setBounds(12, 12, 517, 92);
        m_EditTextArea.setBackground(Color.white);
        m_EditTextArea.setLineWrap(true);
        m_EditTextArea.setWrapStyleWord(true);

        // registered a document listener with the editor
        m_ScriptEditorDoc = m_EditTextArea.getDocument();
        m_ScriptEditorDocumentListener = new ScriptEditorDocumentListener();
        m_ScriptEditorDoc.addDocumentListener(m_ScriptEditorDocumentListener);

        // register a listener with the script area
        m_ScriptAreaCaretListener = new ScriptAreaCaretListener();
        m_EditTextArea.addCaretListener(m_ScriptAreaCaretListener);

        m_TopPane.getViewport().setBackground(Color.white);
        m_TopPane.getViewport().add(m_EditTextArea);

        // bottom pane
        m_BottomPane = new JScrollPane();
        m_BottomPane.getViewport().setBackground(Color.white);
        m_BottomPane.setOpaque(true);
        m_BottomPane.setBounds(12, 156, 532, 125);

        m_OutputTextArea = new JTextArea();
        m_OutputTextArea.setBackground(Color.white);
        m_OutputTextArea.setMargin( new Insets(3, 3, 3, 3) );
        m_OutputTextArea.setBounds(12, 12, 515, 110);
        m_OutputTextArea.setLineWrap(true);
        m_OutputTextArea.setWrapStyleWord(true);

        // register a listener with the output area
        m_OutputAreaCaretListener = new OutputAreaCaretListener();
        m_OutputTextArea.addCaretListener(m_OutputAreaCaretListener);

        // register a mouse listener with the output area
        m_OutputAreaMouseAdapter = new OutputAreaMouseAdapter(this);
        m_OutputTextArea.addMouseListener(m_OutputAreaMouseAdapter);

        m_OutputTextArea.setEditable(false);
        m_OutputTextArea.setAutoscrolls(true);
        m_BottomPane.getViewport().add(m_OutputTextArea);

        // menu
        m_MenuBar = new JMenuBar();
        setJMenuBar(m_MenuBar);

        m_MenuFile = new JMenu( Resource.getString("SE_MENU_FILE") );
        m_MenuFile.setHorizontalTextPosition(SwingConstants.LEFT);
        m_MenuFile.setMnemonic( Resource.getChar("SE_MENU_FILE_MNEUMONIC") );
        m_MenuBar.add(m_MenuFile);

        m_MenuItemNew = new JMenuItem( Resource.getString("SE_MENU_NEW") );
        m_MenuItemNew.setHorizontalTextPosition(SwingConstants.LEFT);
        m_MenuItemNew.addActionListener(m_MenuListener);
        m_MenuFile.add(m_MenuItemNew);

        m_MenuItemSaveScript = new JMenuItem( Resource.getString("SE_MENU_SAVE") );
        m_MenuItemSaveScript.setHorizontalTextPosition(SwingConstants.LEFT);
        m_MenuItemSaveScript.addActionListener(m_MenuListener);
        // Save stays disabled until the script is tied to a file by Load or Save As.
        m_MenuItemSaveScript.setEnabled(false);
        m_MenuFile.add(m_MenuItemSaveScript);

        m_MenuItemSaveScriptAs = new JMenuItem( Resource.getString("SE_MENU_SAVE_SCRIPT_AS") );
        m_MenuItemSaveScriptAs.setHorizontalTextPosition(SwingConstants.LEFT);
        m_MenuItemSaveScriptAs.addActionListener(m_MenuListener);
        m_MenuFile.add(m_MenuItemSaveScriptAs);

        m_MenuSaveOutput = new JMenuItem( Resource.getString("SE_MENU_SAVE_OUTPUT_AS") );
        m_MenuSaveOutput.setHorizontalTextPosition(SwingConstants.LEFT);
        m_MenuFile.add(m_MenuSaveOutput);
        m_MenuSaveOutput.addActionListener(m_MenuListener);

        m_MenuFile.addSeparator();

        m_MenuItemLoad = new JMenuItem( Resource.getString("SE_MENU_LOAD_SCRIPT") );
        m_MenuItemLoad.setHorizontalTextPosition(SwingConstants.LEFT);
        m_MenuItemLoad.addActionListener(m_MenuListener);
        m_MenuFile.add(m_MenuItemLoad);

        m_MenuFile.addSeparator();

        m_MenuExit = new JMenuItem( Resource.getString("SE_MENU_EXIT") );
        m_MenuExit.setHorizontalTextPosition(SwingConstants.LEFT);
        m_MenuExit.addActionListener(m_MenuListener);
        m_MenuFile.add(m_MenuExit);

        m_MenuEdit = new JMenu( Resource.getString("SE_MENU_EDIT") );
        m_MenuEdit.setHorizontalTextPosition(SwingConstants.LEFT);
        m_MenuEdit.setMnemonic( Resource.getChar("SE_MENU_EDIT_MNEUMONIC") );
        m_MenuBar.add(m_MenuEdit);

        m_MenuCut = new JMenuItem( Resource.getString("SE_MENU_CUT") );
        m_MenuCut.setHorizontalTextPosition(SwingConstants.LEFT);
        m_MenuCut.addActionListener(m_MenuListener);
        m_MenuCut.setEnabled(false);
        m_MenuEdit.add(m_MenuCut);

        m_MenuCopy = new JMenuItem( Resource.getString("SE_MENU_COPY") );
        m_MenuCopy.setHorizontalTextPosition(SwingConstants.LEFT);
        m_MenuCopy.addActionListener(m_MenuListener);
        m_MenuCopy.setEnabled(false);
        m_MenuEdit.add(m_MenuCopy);

        m_MenuPaste = new JMenuItem( Resource.getString("SE_MENU_PASTE") );
        m_MenuPaste.setHorizontalTextPosition(SwingConstants.LEFT);
        m_MenuPaste.addActionListener(m_MenuListener);
        m_MenuEdit.add(m_MenuPaste);

        m_MenuEdit.addSeparator();

        m_MenuClearScript = new JMenuItem( Resource.getString("SE_MENU_CLEAR_SCRIPT") );
        m_MenuClearScript.setHorizontalTextPosition(SwingConstants.LEFT);
        m_MenuClearScript.addActionListener(m_MenuListener);
        m_MenuEdit.add(m_MenuClearScript);

        m_MenuClearOutput = new JMenuItem( Resource.getString("SE_MENU_CLEAR_OUTPUT") );
        m_MenuClearOutput.setHorizontalTextPosition(SwingConstants.LEFT);
        m_MenuClearOutput.addActionListener(m_MenuListener);
        m_MenuEdit.add(m_MenuClearOutput);

        m_MenuEdit.addSeparator();

        m_MenuSelectAll = new JMenuItem( Resource.getString("SE_MENU_SELECT_ALL") );
        m_MenuSelectAll.setHorizontalTextPosition(SwingConstants.LEFT);
        m_MenuSelectAll.addActionListener(m_MenuListener);
        m_MenuEdit.add(m_MenuSelectAll);

        m_MenuTools = new JMenu( Resource.getString("SE_MENU_TOOLS") );
        m_MenuTools.setHorizontalTextPosition(SwingConstants.LEFT);
        m_MenuTools.setMnemonic( Resource.getChar("SE_MENU_TOOLS_MNEUMONIC") );
        m_MenuBar.add(m_MenuTools);

        m_MenuVerify = new JMenuItem( Resource.getString("SE_MENU_VERIFY") );
        m_MenuVerify.setHorizontalTextPosition(SwingConstants.LEFT);
        m_MenuVerify.addActionListener(m_MenuListener);
        // Verify and both Execute items start disabled. The document listener enables them once
        // the script area holds text.
        m_MenuVerify.setEnabled(false);
        m_MenuTools.add(m_MenuVerify);

        m_MenuExecute = new JMenuItem( Resource.getString("SE_MENU_EXECUTE") );
        m_MenuExecute.setHorizontalTextPosition(SwingConstants.LEFT);
        m_MenuExecute.addActionListener(m_MenuListener);
        m_MenuExecute.setEnabled(false);
        m_MenuTools.add(m_MenuExecute);

        m_MenuExecuteOnly = new JMenuItem ( Resource.getString("SE_MENU_EXECUTE_ONLY") );
        m_MenuExecuteOnly.setHorizontalTextPosition(SwingConstants.LEFT);
        m_MenuExecuteOnly.addActionListener(m_MenuListener);
        m_MenuExecuteOnly.setEnabled(false);
        m_MenuTools.add(m_MenuExecuteOnly);

        m_MenuHelp = new JMenu( Resource.getString("SE_MENU_HELP") );
        m_MenuHelp.setHorizontalTextPosition(SwingConstants.LEFT);
        m_MenuHelp.setMnemonic( Resource.getChar("SE_MENU_HELP_MNEUMONIC") );
        m_MenuBar.add(m_MenuHelp);

        m_MenuOverview = new JMenuItem( Resource.getString("SE_MENU_OVERVIEW") );
        m_MenuOverview.setHorizontalTextPosition(SwingConstants.LEFT);
        m_MenuOverview.addActionListener(m_MenuListener);
        m_MenuHelp.add(m_MenuOverview);

        m_MenuCommandReference = new JMenuItem( Resource.getString("SE_MENU_COMMAND_REFERENCE") );
        m_MenuCommandReference.setHorizontalTextPosition(SwingConstants.LEFT);
        m_MenuCommandReference.addActionListener(m_MenuListener);
        m_MenuHelp.add(m_MenuCommandReference);

        // The help broker is optional; the CSH help ids below are set either way.
        if (m_HelpBroker != null) { // make sure there is a help broker object available
            m_HelpBroker.enableHelpOnButton(m_MenuOverview, "script_engine", null); // make menu item context-sensitive
            m_HelpBroker.enableHelpOnButton(m_MenuCommandReference, "use_script_commands", null); // make menu item context-sensitive
            m_HelpBroker.enableHelpKey(getRootPane(), "script_engine", null); // make help key also context-sensitive
        }
        CSH.setHelpIDString(m_MenuOverview, "script_engine");
        CSH.setHelpIDString(m_MenuCommandReference, "use_script_commands");

        // split pane
        m_DisplayJSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, m_TopPane, m_BottomPane);
        m_DisplayJSplitPane.setDividerLocation(225);
        m_DisplayJSplitPane.setBounds(0, 24, 550, 350);

        // panels and split panes in jframe
        getContentPane().add(m_DisplayJSplitPane, BorderLayout.CENTER);

        // The default close does nothing, so closing is routed through ScriptWindowAdapter. There,
        // unsaved changes can be saved first, or the close cancelled.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        // add a window listener for closing the window
        addWindowListener(m_WindowAdapter);

        // register the ESCAPE key as a keyboard action for closing the frame
        getRootPane().registerKeyboardAction(m_EscapeKeyListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);

    } // Constructor

    /**
     * dispose Overridden so we can do any housekeeping before the window is destroyed.
     */
    public void dispose() {

        // start with top level window
        JRootPane rpane = getRootPane();
        // Detaches every listener this frame registered, then empties the content pane
        // recursively. super.dispose must stay last.
        Container tlc = null;

        // remove node listener
        m_NodeProvider.removeNodeStateChangeListener(m_NodeListener);
        m_NodeListener = null;

        // remove text area listeners
        m_OutputTextArea.removeCaretListener(m_OutputAreaCaretListener);
        m_OutputAreaCaretListener = null;

        // remove output area mouse listener
        m_OutputTextArea.removeMouseListener(m_OutputAreaMouseAdapter);
        m_OutputAreaMouseAdapter = null;

        m_EditTextArea.removeCaretListener(m_ScriptAreaCaretListener);
        m_ScriptAreaCaretListener = null;

        // remove document listener
        m_ScriptEditorDoc.removeDocumentListener(m_ScriptEditorDocumentListener);
        m_ScriptEditorDocumentListener = null;

        // remove the window listener
        removeWindowListener(m_WindowAdapter);
        m_WindowAdapter = null;

        if (rpane != null) { // there is a site - clean it up

            rpane.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false));
            m_EscapeKeyListener = null;

            tlc = rpane.getContentPane(); // get top level container
            if (tlc != null) // if a container exists
                removeComponents(tlc); // make sure all child components get cleaned up
        }
        super.dispose();

    } // dispose()

    /**
     * enableDisableToolItems Enable or disable the verify and execute items on the tool menu
     */
    private void enableDisableToolItems(boolean value) {

        // enable or diable the verify and execute items on the tool menu
        m_MenuVerify.setEnabled(value);
        m_MenuExecute.setEnabled(value);
        m_MenuExecuteOnly.setEnabled(value);

    } // enableDisableToolItems

    /**
     * executeScript Executes the current contents of the script area
     */
    final void executeScript() {

        // A fresh thread for each run, since a Thread can be started only once.
        m_ParserThread = new ScriptParserThread(this);

        // set member variables for the parsing thread
        m_ParserThread.setSyntaxCheckOnly(false);

        // initialize the script reader with the script text
        initializeScriptReader();

        // make sure the engine is initialized to read the script
        m_ScriptEngine.initialize(m_BufferedScriptReader);

        // start the parsing thread
        Trace.println(15, "Starting parser thread from executeScript().");
        // The engine was initialized with a fresh reader just above. The thread may still run a
        // syntax pass first, unless the script is already verified or the skip flag is set.
        m_ParserThread.start();

    } // executeScript

    /**
     * getDeviceNode Returns the device node that this frame is currently associated with.
     */
    public SADeviceNode getDeviceNode() {
        return m_DeviceNode;

    } // getDeviceNode

    /**
     * getSubWindowTitle Returns the default window title.
     */
    final String getSubWindowTitle() {

        Object[] sub = new Object[1];
        // The device name fills {0} of SE_DEFAULT_WINDOW_TITLE.
        sub[0] = m_DeviceNode.getName();

        return MessageFormat.format(Resource.getString("SE_DEFAULT_WINDOW_TITLE"), sub);

    } // getSubWindowTitle

    /**
     * initializeScriptReader Loads a new script reader from the text of the script area.
     */
    private void initializeScriptReader() {

        // make sure the StringReader has the new script
        StringReader reader = new StringReader(m_EditTextArea.getText()); // source for script

        // make sure the buffered reader is loaded from the string reader
        m_BufferedScriptReader = new BufferedReader(reader);

    } // initializeScriptReader

    /**
     * isScriptEngineFrame Gives indication as to whether the parent window is a true script engine.
     */
    public boolean isScriptEngineFrame() {
        return m_IsScriptEngine;

    } // isScriptEngineFrame

    /**
     * loadConfiguration Initiates loading the configuration file using file >> load command.
     */
    public void loadConfiguration() {

        // indicate that the script engine isn't being used
        m_IsScriptEngine = false;
        addNotify(); // displayable, so that closing it before it shows still tells its windowClosed listeners

        // The frame stays hidden here. Clearing m_IsScriptEngine makes a cancelled chooser close
        // the frame, and makes a finished load show the edit-or-execute prompt.
        MessageBox loadInitialScriptNow = new MessageBox(m_ParentFrame, Resource.getString("INITIAL_DIALOG_TITLE"), Resource.getString("INITIAL_DIALOG_MESSAGE"), MessageBox.ICON_INFORMATION, MessageBox.MB_YES_NO_HELP, MessageBox.DEF_BUTTON1);
        loadInitialScriptNow.setHelpID(m_HelpBroker, "load_config");
        // The user's answer is handled by this listener, not by the caller of loadConfiguration.
        loadInitialScriptNow.addWindowListener(new ScriptEngineJFrameClosure(this));

        loadInitialScriptNow.setVisible(true);

    } // loadConfiguration

    /**
     * Prompts user for a file to load and loads it
     */
    public void loadFile(ExtensionFileFilter inFilter) {

        JFileChooser fileChooser = null;
        Frame parent = null;

        // Get the parent frame for the file chooser
        Frame visParent = this; // put focus on the subwindow

        // store the old cursor and assign a wait cursor
        Cursor savedCursor = getCursor();

        // When the frame is hidden, as during loadConfiguration, the chooser is parented to the
        // main window.
        if ( !visParent.isVisible() ) visParent = m_ParentFrame; // put focus on main window

        // assign parent frame for dialog
        parent = visParent;

        // set the cursor to the wait cursor
        setCursor( new Cursor(Cursor.WAIT_CURSOR) );

        // Create a file chooser and set its properties
        PreferenceStore pstore = PreferenceStore.getInstance();

        // Last directory used by Load, kept apart from the save directory. A null value leaves
        // JFileChooser at its default directory.
        File default_dir = (File)pstore.get( "zaltevo.dmv.scriptframe.ScriptEngineJFrameLoad_DIR" );

        fileChooser = new JFileChooser( default_dir );

        fileChooser.setDialogTitle( Resource.getString("SE_LOAD_SCRIPT_TITLE") );

        ExtensionFileFilter sefFilter = inFilter;

        fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
        fileChooser.addChoosableFileFilter(sefFilter);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        // set the script engine file as the default
        fileChooser.setFileFilter(sefFilter);

        // show the dialog, block until something is picked
        int retval = fileChooser.showOpenDialog(parent);

        // Approving loads the file. Cancelling while the frame is hidden, as after
        // loadConfiguration, sends WINDOW_CLOSING so the frame goes through its normal close path.
        if (retval == JFileChooser.APPROVE_OPTION)
        {
            parent.repaint(); // force repaint

            // retrieve the file selected
            File newScript = fileChooser.getSelectedFile();
            // Remembered only when a file is approved.
            pstore.put( "zaltevo.dmv.scriptframe.ScriptEngineJFrameLoad_DIR", fileChooser.getCurrentDirectory() );

            if (newScript != null) // user selected a file
            {
                // display the busy window
                m_BusyWindow = new BusyWindow(this);
                m_BusyWindow.setVisible(true);
                m_BusyWindow.toFront();
                parent.repaint();

                // Background tasks
                LoadFileTaskComplete bg = new LoadFileTaskComplete();

                // Instantiate and perform the main task in the background.
                BackgroundTask loadFileTask = new LoadFileTask(this, bg, newScript);
                // The read runs on a background thread. LoadFileTaskComplete closes the busy
                // window and reports any failure.
                loadFileTask.start();

                // Cleared at once rather than when the load finishes, and it stays cleared if the
                // load fails.
                m_IsScriptModified = false;
            }
            else
            {
                MessageBox mb = new MessageBox(
                    parent,
                    getSubWindowTitle(),
                    Resource.getString("ERROR_OPENING_FILE"),
                    MessageBox.ICON_WARNING,
                    MessageBox.MB_OK,
                    MessageBox.DEF_BUTTON1,
                    true
                );
                mb.setVisible(true);
            }
        }
        else if ( !isVisible() ) // cancelled the Load Configuration chooser
            dispatchEvent( new WindowEvent(this, WindowEvent.WINDOW_CLOSING) );

        // restore the saved cursor
        setCursor(savedCursor);

    } // loadFile

    /**
     * Loads the given script file into the script area.
     *
     * @param newScript the file to load
     * @exception Exception thrown if anything goes wrong
     */
    public void loadFileAction(File newScript) throws Exception
    {
        // Runs on the LoadFileTask thread, not the event thread.
        InputStreamReader fReader = new FileReader(newScript); // Reader for the script file
        BufferedReader bReader = new BufferedReader(fReader); // used for efficient character reading
        try {
            // read installs a new Document, so the listener on the old one stops seeing edits and
            // is attached to the new one below. The loaded text itself raises no insert events.
            m_EditTextArea.read(bReader, null);
        }
        finally {
            // Releases the file even when read throws.
            fReader.close();
        }

        // update member for current file
        m_CurrentFile = newScript;

        // update the title bar
        updateTitleBar();

        // reassign the document to the script file
        m_ScriptEditorDoc = m_EditTextArea.getDocument();

        // add listener to document
        m_ScriptEditorDoc.addDocumentListener(new ScriptEditorDocumentListener() );

        // enable the save script menu item
        m_MenuItemSaveScript.setEnabled(true);

        // in case there is no script in the editor regardless of the method used
        // to read the script, disable the tools
        if ( m_ScriptEditorDoc.getLength() > 0 )
        {
            // The tools are set from the length here because loading raised no document events to
            // do it.
            m_MenuVerify.setEnabled(true);
            m_MenuExecute.setEnabled(true);
            m_MenuExecuteOnly.setEnabled(true);
        }
        else
        {
            // disable tools verify and execute a script
            m_MenuVerify.setEnabled(false);
            m_MenuExecute.setEnabled(false);
            m_MenuExecuteOnly.setEnabled(false);
        }
    }

    /**
     * loseChanges Displays a dialog allowing the user to choose whether to save the changes to the
     * current file or to lose them.
     */
    private boolean loseChanges() {

        // Returns true when the caller may go on, meaning the script was saved or the changes
        // discarded. Returns false on Cancel, or when the save failed or was cancelled. Yes always
        // asks for a file name, even when the script already has one.
        MessageBox loseChanges = null;
        int response;

        String fileName = null;
        Object inserts[] = new Object[1];

        // setup default name
        fileName = Resource.getString("SE_DEFAULT_SCRIPT_NAME");

        if (m_CurrentFile != null) // use the actual file name if the user already saved
            fileName = m_CurrentFile.getName();

        // setup the message
        inserts[0] = fileName;

        // setup and display the message box
        loseChanges = new MessageBox(
            this,
            getSubWindowTitle(),
            MessageFormat.format(
                Resource.getString("SE_LOSE_CHANGES"),
                inserts
            ),
            MessageBox.ICON_INFORMATION,
            MessageBox.MB_YESNOCANCEL,
            MessageBox.DEF_BUTTON1,
            true
        );

        loseChanges.setVisible(true);
        response = loseChanges.getResponse();

        if (response == MessageBox.ID_YES)
        {
            boolean saved = saveFileAs(SCRIPT_AREA); // save the file and specify a file name

            toFront(); // put the focus on the script engine window again

            if (saved) // if the file was saved then return true
                return true;
            else // if the file was not saved then return false
                return false;
        }
        else if (response == MessageBox.ID_NO)
        {
            toFront(); // put the focus on the script engine window again
            return true; // it's all good - user doesn't want to save script
        }
        else {
            // the user cancelled
            return false;
        }
    } // loseChanges

    /**
     * newScript Clears the script area and the output area to allow the user to create a new
     * script.
     */
    private void newScript() {

        m_CurrentFile = null;
        updateTitleBar(); // set the title bar back to the base name

        // disable the save script menu item
        m_MenuItemSaveScript.setEnabled(false);

        // clear the script and output areas
        m_EditTextArea.setText("");
        m_OutputTextArea.setText("");

        // Must follow the setText calls, whose document events mark the script modified.
        m_IsScriptModified = false;

    } // newScript

    /**
     * removeComponents Recursively removes all child components from the container.
     */
    private void removeComponents(Container cont) {

        // Each child is removed from its container before its own children are emptied, depth
        // first.
        Component[] comps = cont.getComponents();

        for (int i = 0; i < comps.length; i++) {
            Component comp = comps[i];

            if (comp != null) { // this component isn't null so remove it
                cont.remove(comp);

                if (comp instanceof Container) {
                    removeComponents((Container) comp);
                }
            }
        }
    } // removeComponents

    /**
     * restartScript Restarts the script parsing thread after a rollback in the engine.
     */
    private void restartScript() {

        // avoid another syntax check from occuring
        m_SkipSyntaxCheck = true;

        // initialize the parser thread
        m_ParserThread = new ScriptParserThread(this);

        // Called from the parser thread after the engine was reinitialized at the resume position.
        // The reader is not rebuilt here. The skip flag set above avoids the syntax branch, which
        // would rebuild reader and engine from the start of the script and lose that position.
        m_ParserThread.setSyntaxCheckOnly(false);

        // start the thread
        Trace.println(15, "Starting parser thread from restartScript().");
        m_ParserThread.start();

    } // restartScript

    /**
     * saveFile Saves to the script file specified by the argument.
     */
    private boolean saveFile(File saveFile) {

        // Writes the script to the given file without prompting. Returns true only when the write
        // and the close both succeed.
        OutputStreamWriter fWriter = null; // Writer for the script file
        BufferedWriter bWriter = null; // used for efficient writing to a file

        try {
            fWriter = new FileWriter(saveFile); // create a writer to send characters to this file
            bWriter = new BufferedWriter(fWriter); // writes to this file efficiently

            m_EditTextArea.write(bWriter); // write the text to the file
            m_IsScriptModified = false;

            fWriter.close();
            return true; // the file was properly saved
        }
        catch (IOException e) {
            if (fWriter != null) {
                // Close errors here are ignored; the write error is the one reported.
                try { fWriter.close(); } catch (IOException closeError) {} // release the file
            }

            MessageBox mb = new MessageBox(
                this,
                getSubWindowTitle(),
                Resource.getString("ERROR_WRITING_FILE"),
                MessageBox.ICON_WARNING,
                MessageBox.MB_OK,
                MessageBox.DEF_BUTTON1,
                true
            );

            mb.setVisible(true);
        }
        return false; // the file was not able to be written to

    } // saveFile

    /**
     * saveFileAs Saves the current file in the edit area into a new script file specified by the
     * user.
     */
    private boolean saveFileAs(int typeOfSave) {

        // Prompts until the user approves a new name or agrees to overwrite, cancels, or the
        // chooser gives no file. Returns true only when the chosen area was fully written.
        JFileChooser fileChooser = null;
        OutputStreamWriter fWriter = null; // Writer for the script file
        BufferedWriter bWriter = null; // used for efficient writing to a file
        MessageBox mb = null; // message box for user information
        boolean continueFlag = true; // stops the repeated prompting
        boolean returnValue = false; // saved the file properly and was not cancelled
        String saveFileExtension; // extension of the file being saved
        int userChoice; // option chosen in the save dialog
        File saveFile; // the file to save to

        // store the old cursor and assign a wait cursor
        Cursor savedCursor = getCursor();

        // extensions for the script and output files
        String scriptExtension = Resource.getString("SE_SCRIPT_FILE_FILTER_EXT");
        String outputExtension = Resource.getString("SE_OUTPUT_FILE_FILTER_EXT");

        // set the cursor to the wait cursor
        setCursor( new Cursor(Cursor.WAIT_CURSOR) );

        // Create a file chooser and set its properties
        PreferenceStore pstore = PreferenceStore.getInstance();
        // One remembered directory serves both script and output saves.
        File default_dir = (File)pstore.get( "zaltevo.dmv.scriptframe.ScriptEngineJFrameSave_DIR" );
        fileChooser = new JFileChooser(default_dir);

        if (typeOfSave == SCRIPT_AREA) { // this is the scripting area
            saveFileExtension = scriptExtension;

            // A script with no file proposes the default script name; otherwise its current file
            // is preselected.
            if (m_CurrentFile == null) {
                // ensure that the file chooser is set to a default file name
                fileChooser.setSelectedFile( new File( Resource.getString(
                    "SE_DEFAULT_SCRIPT_NAME") ) );
            } else
                fileChooser.setSelectedFile(m_CurrentFile);
            fileChooser.setDialogTitle( Resource.getString("SE_SAVE_SCRIPT_TITLE") );
            ExtensionFileFilter sefFilter = new ExtensionFileFilter(
                saveFileExtension,
                Resource.getString("SE_SCRIPT_FILE_FILTER_DESCRIPTION")
            );
            fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
            fileChooser.addChoosableFileFilter(sefFilter);
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.setFileFilter(sefFilter);
        }
        else // typeOfSave == OUTPUT_AREA
        {
            saveFileExtension = outputExtension;
            fileChooser.setDialogTitle(Resource.getString("SE_SAVE_OUTPUT_TITLE"));
            ExtensionFileFilter ofFilter = new ExtensionFileFilter(
                saveFileExtension,
                Resource.getString("SE_OUTPUT_FILE_FILTER_DESCRIPTION")
            );
            fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
            fileChooser.addChoosableFileFilter(ofFilter);
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.setFileFilter(ofFilter);
        }

        // show the save dialog, block until something is picked
        userChoice = fileChooser.showSaveDialog(this);

        // Each pass writes, gives up, or re-shows the chooser after a declined overwrite. Cancel
        // ends the loop with false.
        while (continueFlag && (userChoice == JFileChooser.APPROVE_OPTION)) {

            // retrieve the file selected
            File newFile = fileChooser.getSelectedFile();
            // Stored even when the overwrite is then declined.
            pstore.put( "zaltevo.dmv.scriptframe.ScriptEngineJFrameSave_DIR", fileChooser.getCurrentDirectory() );

            if (newFile == null) {
                // display the error message
                mb = new MessageBox(this, getSubWindowTitle(), Resource.getString(
                    "ERROR_OPENING_FILE"), MessageBox.ICON_WARNING, MessageBox.MB_OK, MessageBox.DEF_BUTTON1, true);
                mb.setVisible(true);

                // stop the while loop
                continueFlag = false;
            }
            else {
                // add the extension if not there when saving
                String path = DmvUtilities.addExtensionIfNeeded( fileChooser.getSelectedFile().getAbsolutePath(),
                    saveFileExtension );

                // The path already carries the filter's extension, so the existence check and the
                // overwrite prompt use the final name.
                saveFile = new File(path); // retrieve file from fileChooser
                boolean fileExists = saveFile.exists();

                if ( fileExists ) { // the file already exists so prompt overwrite
                    mb = new MessageBox(this, getSubWindowTitle(), Resource.getGlobalString(
                        "FILE_OVERWRITE_CONFIRM"), MessageBox.ICON_INFORMATION, MessageBox.MB_YESNO,
                        MessageBox.DEF_BUTTON1, true);
                    mb.setVisible(true);
                }

                // mb is the overwrite box only when the file exists. The short-circuit keeps an
                // earlier or null mb from being read otherwise.
                if (!fileExists || mb.getResponse() == MessageBox.ID_YES) {
                    // stop the while loop
                    continueFlag = false;

                    try {
                        fWriter = new FileWriter(saveFile); // create a writer to send
                        // characters to this file

                        bWriter = new BufferedWriter(fWriter); // writes to this file efficiently
                        // Only script saves retarget the frame's file, title and Save item. Output
                        // saves leave them and the modified flag unchanged.
                        if (typeOfSave == SCRIPT_AREA) {
                            m_EditTextArea.write(bWriter); // write the text to the file
                            m_CurrentFile = saveFile; // update member for current file
                            updateTitleBar(); // update the title bar
                            m_MenuItemSaveScript.setEnabled(true); // enable the save script menu
                            // item
                            m_IsScriptModified = false;
                        }
                        else {
                            m_OutputTextArea.write(bWriter); // write the text to the file
                        }

                        // flush the buffer
                        bWriter.flush();

                        // close the file stream
                        fWriter.close();

                        // The flush before the close is required: closing fWriter directly would
                        // leave bWriter's buffered text unwritten.
                        returnValue = true;
                    }
                    catch (IOException e) {
                        if (fWriter != null) {
                            try { fWriter.close(); } catch (IOException closeError) {} // release the file
                        }
                        // A failed write also ends the loop; the user is not asked for another
                        // file.
                        mb = new MessageBox(this, getSubWindowTitle(), Resource.getString(
                            "ERROR_WRITING_FILE"), MessageBox.ICON_WARNING, MessageBox.MB_OK,
                            MessageBox.DEF_BUTTON1, true);
                        mb.setVisible(true);
                    }
                }
                else // file was not to be overwritten so prompt user again for file to save to
                {
                    // display the save dialog box again since overwriting didn't occur
                    userChoice = fileChooser.showSaveDialog(this);
                }
            }
        }

        // restore the saved cursor
        setCursor(savedCursor);

        // successful save - no cancel options chosen
        return returnValue;

    } // saveFileAs

    /**
     * scriptEngineWindowClosing Allows the script engine subwindow to execute its exit methods once
     * the toplevel window chooses to exit.
     */
    void scriptEngineWindowClosing() {

        // Closes without asking about unsaved changes; callers that need that prompt call
        // loseChanges first.
        if ( (m_CancelMessageBox != null) && m_CancelMessageBox.isVisible() ) {
            // doesn't force exit with this window open
            m_CancelMessageBox.toFront();
            return;
        }
        Trace.println(15, "ScriptEngineJFrame closing.");

        if (m_BusyWindow != null) // if a busy window exists, then dispose of it
            m_BusyWindow.dispatchEvent( new WindowEvent(m_BusyWindow, WindowEvent.WINDOW_CLOSING) );
        // Goes through the override with false, which only hides the frame.
        setVisible(false);

        dispose();

    } // scriptEngineWindowClosing

    /**
     * setScriptModificationEnabled Allows setting whether the script in the editor can be modified
     */
    final void setScriptModificationEnabled(boolean value) {

        // Passing true also makes the output area editable, although it starts read-only.
        m_EditTextArea.setEditable(value);
        m_OutputTextArea.setEditable(value);
        m_MenuBar.setEnabled(value);
        m_MenuFile.setEnabled(value);
        m_MenuEdit.setEnabled(value);
        m_MenuTools.setEnabled(value);
        m_MenuHelp.setEnabled(value);

    } // setScriptModificationEnabled

    /**
     * setVisible When shown, requests the script engine in the background and centers the frame on
     * the parent frame.
     */
    public void setVisible(boolean value) {
        // Every call with true creates a busy window and starts a new engine request. This
        // includes the re-show in showEditOrExecuteDialog.
        if (value == true) {
            // display the busy window for background query of engine
            m_BusyWindow = new BusyWindow(this);
            m_BusyWindow.setVisible(true);
            m_BusyWindow.toFront();

            // Background threads
            BackgroundTaskComplete bg = new GetScriptEngineComplete();
            BackgroundTask getScriptEngine = new GetScriptEngineTask(this, bg);
            getScriptEngine.start();

            if (m_ParentFrame != null) {
                Rectangle parentBound = m_ParentFrame.getBounds();
                Dimension childDimension;
                int midParentWidth, midParentHeight;
                int x, y;

                // Centres on the parent. For example, a parent at (100, 50) sized 800x600 with
                // this frame at 581x444 gives x = 500 - 290 = 210 and y = 350 - 222 = 128.
                midParentWidth = parentBound.x + (parentBound.width / 2);
                midParentHeight = parentBound.y + (parentBound.height / 2);

                childDimension = getSize();

                // Only the left and top edges are guarded. A negative result falls back to the
                // parent's own corner; nothing keeps the right or bottom edge on screen.
                x = midParentWidth - (childDimension.width / 2);
                y = midParentHeight - (childDimension.height / 2);

                // make sure the subwindow is never off the screen
                if (x < 0) // too far to the left
                    x = parentBound.x;
                if (y < 0) // too far to the top
                    y = parentBound.y;

                setLocation(x, y);
            }
        }
        // The frame shows before the engine arrives. The title, icon and node listener are set
        // later in GetScriptEngineComplete.done.
        super.setVisible(value);

    } // setVisible

    /**
     * showDialogNoScriptEngine Reports that no script engine could be obtained and offers to save a
     * modified script.
     */
    private void showDialogNoScriptEngine(NodeProviderException e) {

        // Affirmative response
        int response = MessageBox.ID_YES;

        // Messages and messages inserts
        Object errorSubs[] = new Object[5];
        Object subs[] = new Object[1];
        String fileName = null;
        String errorMessage;

        fileName = Resource.getString("SE_DEFAULT_SCRIPT_NAME");

        // Inserts {0} to {4} are the version stamp, node name, firmware version, application
        // version and management class name.
        errorSubs[0] = VersionStamp.getVersion();
        errorSubs[1] = m_DeviceNode.getName();
        errorSubs[2] = m_DeviceNode.getFWVersion();
        errorSubs[3] = m_DeviceNode.getAppVersion();
        errorSubs[4] = m_DeviceNode.getManagementClassName();
        errorMessage = MessageFormat.format(
            Resource.getString("SE_ERROR_OBTAINING_ENGINE2"),
            errorSubs
        );

        // show the system profile
        MessageBox mb = new MessageBox(
            this,
            Resource.getString("SE_DEFAULT_WINDOW_TITLE"),
            errorMessage,
            MessageBox.ICON_ERROR,
            MessageBox.MB_OK,
            MessageBox.DEF_BUTTON1,
            true
        );

        mb.setVisible(true);

        // This prompt offers only Yes and No, with no Cancel. Yes saves to the current file, or
        // asks for a name when there is none, and the result is not checked.
        if (m_IsScriptModified == true)
        {
            // setup loss of current script as in loseChanges()
            MessageBox loseChanges;

            if (m_CurrentFile != null) // use the actual file name if the user already saved
                fileName = m_CurrentFile.getName();

            // setup the message
            subs[0] = fileName;

            // setup and display the message box
            loseChanges = new MessageBox(
                this,
                getSubWindowTitle(),
                MessageFormat.format(
                    Resource.getString("SE_LOSE_CHANGES"),
                    subs
                ),
                MessageBox.ICON_INFORMATION,
                MessageBox.MB_YESNO,
                MessageBox.DEF_BUTTON1,
                true
            );

            loseChanges.setVisible(true);
            response = loseChanges.getResponse();

            if (response == MessageBox.ID_YES)
            {
                if (m_CurrentFile != null)
                    saveFile(m_CurrentFile);
                else
                    saveFileAs(SCRIPT_AREA);
            }
        }

    } // showDialogNoScriptEngine

    /**
     * showEditOrExecuteDialog Asks the user whether to edit or execute the loaded script, with the
     * menus disabled until the dialog is closed.
     */
    private void showEditOrExecuteDialog()
    {
        // Showing the frame also starts a new engine request through setVisible.
        setVisible(true);
        MessageBox editOrExecute = new MessageBox(this, Resource.getString("EDIT_OR_EXECUTE_DIALOG_TITLE"), Resource.getString("EDIT_OR_EXECUTE_DIALOG_MESSAGE"), MessageBox.ICON_INFORMATION, MessageBox.MB_EDIT_EXECUTE, MessageBox.DEF_BUTTON1);
        editOrExecute.addWindowListener(new ScriptEngineJFrameClosure2(this));

        // The menus stay disabled until the dialog's listener handles the answer.
        m_MenuFile.setEnabled(false);
        m_MenuEdit.setEnabled(false);
        m_MenuTools.setEnabled(false);
        m_MenuHelp.setEnabled(false);

        editOrExecute.setVisible(true);
        editOrExecute.toFront(); // ensure focus is on the message box
    } // showEditOrExecuteDialog

    /**
     * showScriptEngineJFrame Registers the node listener and sets up the title bar and icon.
     */
    private void showScriptEngineJFrame() {
        // listen for node state changes
        m_NodeProvider.addNodeStateChangeListener(m_NodeListener);

        // update the title bar with the device node name
        updateTitleBar();

        // set the icon
        Icon iconImage = SalsaResource.getIcon(getClass(), "ICON_MINIMIZED_DMV_IMAGE");

        // Runs after each successful engine request. The icon must be an ImageIcon; any other Icon
        // type would fail the cast.
        if (iconImage != null)
            setIconImage( ( (ImageIcon) iconImage).getImage());

    } // showScriptEngineJFrame

    /**
     * syntaxCheck Performs an syntax and format check on the current contents of the script area
     */
    private void syntaxCheck() {

        // Same steps as executeScript, but the thread always runs the syntax pass and stops after
        // it.
        m_ParserThread = new ScriptParserThread(this);

        // set member variables for the parsing thread
        m_ParserThread.setSyntaxCheckOnly(true);

        // initialize the script reader with the script text
        initializeScriptReader();

        // make sure the engine is initialized to read the script
        m_ScriptEngine.initialize(m_BufferedScriptReader);

        // start the parsing thread
        Trace.println(15, "Starting parser thread from syntaxCheck().");
        m_ParserThread.start();

    } // syntaxCheck

    /**
     * updateTitleBar Updates the title bar with the current file information.
     */
    private void updateTitleBar() {

        Object subs[] = new Object[2];

        // SE_TITLE_BAR takes the node name as {0}. {1} is the file name, or the default script
        // name before the first save or load.
        subs[0] = m_DeviceNode.getName();

        if (m_CurrentFile == null)
            subs[1] = Resource.getString("SE_DEFAULT_SCRIPT_NAME");
        else
            subs[1] = m_CurrentFile.getName();

        setTitle(MessageFormat.format(Resource.getString("SE_TITLE_BAR"), subs));

    } // updateTitleBar

    /**
     * Handles the menu item actions.
     */
    private class MenuActionListener implements ActionListener {

        MenuActionListener() {
            super();
        }

        public void actionPerformed(ActionEvent event) {

            // Items are matched by identity of the event source; every item registers this one
            // listener.
            Object source = event.getSource();

            // First, determine which menu item was chosen and take appropriate action.
            if ( source.equals(m_MenuItemNew) ) { // create a new script
                // ask user whether to lose changes to current script
                if (m_IsScriptModified == false || loseChanges() )
                    newScript();

            }
            else if ( source.equals(m_MenuItemSaveScript) ) { // check if the file exists
                // Falls back to Save As when the script has no file yet or its file no longer
                // exists.
                if (m_CurrentFile == null || m_CurrentFile.exists() == false) {
                    saveFileAs(SCRIPT_AREA);

                }
                else { // the file does exist
                    saveFile(m_CurrentFile);
                }
            }
            else if ( source.equals(m_MenuItemSaveScriptAs) ) {
                saveFileAs(SCRIPT_AREA); // save the script file

            }
            else if ( source.equals(m_MenuSaveOutput) ) {
                saveFileAs(OUTPUT_AREA); // save the output file

            }
            else if ( source.equals(m_MenuItemLoad) ) {
                // ask user whether to lose changes if they exist with current script
                // if they don't exist don't ask user to prevent duplicate loading
                if (m_IsScriptModified == false || loseChanges() )
                    loadFile( new ExtensionFileFilter(Resource.getString("SE_SCRIPT_FILE_FILTER_EXT"), Resource.getString("SE_SCRIPT_FILE_FILTER_DESCRIPTION")) );
            }
            else if ( source.equals(m_MenuExit) ) { // exit the script engine window
                // ask user whether to lose changes to current script
                if ( (m_IsScriptModified == false) || loseChanges() )
                    scriptEngineWindowClosing();

            }
            else if ( source.equals(m_MenuCut) ) { // cut script text from scrip area
                // Cut and Paste act only on the script area. Copy and Select All fall through to
                // the output area whenever the script area lacks focus.
                if ( m_EditTextArea.hasFocus() ) // has focus so do cut function
                    m_EditTextArea.cut();

            }
            else if ( source.equals(m_MenuCopy) ) { // copy text from script or output area
                if ( m_EditTextArea.hasFocus() ) // script area has focus so do copy function
                    m_EditTextArea.copy();
                else
                    // output area has focus so do copy function
                    m_OutputTextArea.copy();

            }
            else if ( source.equals(m_MenuPaste) ) { // paste text to script area
                if ( m_EditTextArea.hasFocus() ) // script area has the focus
                    m_EditTextArea.paste();

            }
            else if ( source.equals(m_MenuClearScript) ) // clear the script area
                m_EditTextArea.setText("");

            else if ( source.equals(m_MenuClearOutput) ) // clear the output area
                m_OutputTextArea.setText("");

            else if ( source.equals(m_MenuSelectAll) ) { // select all from script or output area
                if ( m_EditTextArea.hasFocus() ) // script area has focus so do selectAll function
                    m_EditTextArea.selectAll();
                else
                    // output area has focus so do selectAll function
                    m_OutputTextArea.selectAll();

            }
            else if ( source.equals(m_MenuVerify) ) { // check the syntax
                syntaxCheck();

            }
            else if ( source.equals(m_MenuExecute) ) { // execute the script
                executeScript();

            }
            else if ( source.equals(m_MenuExecuteOnly) ) { // re-execute the script
                // The next parser thread consumes the flag, so only this run skips the syntax
                // pass.
                m_SkipSyntaxCheck = true;
                executeScript();

            }
            else
                Trace.println(15, "Action performed on unknown object in ScriptEngineJFrame.");

        }
    }

    /**
     * Thread that syntax checks and executes the script.
     */
    static class ScriptParserThread extends Thread {

        final ScriptEngineJFrame scriptEngineFrame;

        // data members
        boolean m_SyntaxCheckOnly;

        boolean m_StopOnError; // script in chain has the stop-on-error directive

        String m_Password; // password for later rollback if used

        ScriptParserThread(ScriptEngineJFrame frame) {
            super();

            scriptEngineFrame = frame;

            // Defaults to check-only; callers set the mode before start.
            m_SyntaxCheckOnly = true;

            // initialize other members
            m_StopOnError = false;
            m_Password = null;

        } // Constructor

        /**
         * run Executes the script contents in the window.
         */
        public void run() {

            boolean engineObtained = true;

            SwingUtilities.invokeLater( new ScriptEngineJFrameClosure3(this) );

            setName("ScriptParserThread");

            try
            {
                Trace.printf( 15, "m_SyntaxCheckOnly = %b", new Boolean(m_SyntaxCheckOnly) );
                Trace.printf( 15, "m_SyntaxValid = %b", new Boolean(scriptEngineFrame.m_SyntaxValid) );
                Trace.printf( 15, "m_SkipSyntaxCheck = %b", new Boolean(scriptEngineFrame.m_SkipSyntaxCheck) );

                // The syntax pass runs for Verify. For Execute it runs unless the script was
                // verified since its last edit or the skip flag is set.
                if (m_SyntaxCheckOnly || (scriptEngineFrame.m_SyntaxValid == false &&
                    scriptEngineFrame.m_SkipSyntaxCheck == false) ) // perform a syntax check
                {
                    // show the busy window
                    SwingUtilities.invokeLater(this.scriptEngineFrame.new ShowBusyWindow() );

                    // pause briefly before starting the syntax check
                    try
                    {
                        // An interrupt only shortens the pause; the check still runs.
                        Thread.sleep(800L);
                    }
                    catch (InterruptedException e) {/* Nothing to do here since can't recover */}

                    // write a message to update
                    scriptEngineFrame.m_OutputWriter.write(Resource.getString("SE_PERFORMING_SYNTAX_CHECK") );

                    // Start checking script
                    Trace.println( 15, "Beginning syntax check." );

                    // execute the parser (syntax check only)
                    scriptEngineFrame.m_ScriptEngine.execute(true);

                    // Reached only when execute(true) returned without a syntax exception.
                    scriptEngineFrame.m_SyntaxValid = true; // set member var for syntaxCheck

                    SwingUtilities.invokeLater( this.scriptEngineFrame.new CloseBusyWindow() );
                    scriptEngineFrame.m_OutputWriter.write(Resource.getString("SE_SYNTAX_CHECK_COMPLETE") );

                    // make sure the Reader and Engine are reinitialized since never executed
                    Trace.println( 15, "Reinitializing script reader." );
                    // The syntax pass read through the script, so execution needs a fresh reader
                    // and engine state from its start.
                    scriptEngineFrame.initializeScriptReader();
                    scriptEngineFrame.m_ScriptEngine.initialize(scriptEngineFrame.m_BufferedScriptReader);
                } // perform a syntax check

                // Cleared even for a check-only run, so a pending skip never outlives one thread.
                scriptEngineFrame.m_SkipSyntaxCheck = false; // reset skip syntax check to false

                if ( !m_SyntaxCheckOnly ) // perform execution
                {
                    SwingUtilities.invokeLater( new ScriptEngineJFrameClosure4(this) );

                    // update a message for the user
                    scriptEngineFrame.m_OutputWriter.write(Resource.getString("SE_EXECUTING_SCRIPT") );

                    // Start checking script
                    Trace.println( 15, "Beginning script execution." );

                    // execute the parser (execute)
                    int executeFlag = scriptEngineFrame.m_ScriptEngine.execute(false);

                    // update member data variables
                    Trace.printf( 15, "Script execution return code = %d", new Integer(executeFlag) );

                    // notify user of successful completion
                    if (executeFlag == 0) {
                        // Return code 0 means completed and 1 cancelled; any other code writes
                        // nothing here.
                        scriptEngineFrame.m_OutputWriter.write(Resource.getString("SE_EXECUTING_SCRIPT_COMPLETE") );
                    }
                    else if (executeFlag == 1) {
                        scriptEngineFrame.m_OutputWriter.write(Resource.getString("SE_EXECUTING_SCRIPT_CANCELED") );
                    }
                    // no additional information for an error being passed here
                } // perform execution
            }
            catch (ScriptExceptionControl se)
            {
                Trace.printf( 15, "Caught script exception type = %d", new Integer(se.getType()) );

                // remove busy window
                SwingUtilities.invokeLater( this.scriptEngineFrame.new CloseBusyWindow() );

                // if a script error display it in the output area
                if (se.getType() == ScriptExceptionControl.SYNTAX_ERROR) {
                    // A syntax error forces a full check on the next Execute.
                    scriptEngineFrame.m_SyntaxValid = false;
                    scriptEngineFrame.m_OutputWriter.write( se.getMessage() + "\n" ); // the engine's message has no line break
                }
                else if (se.getType() == ScriptExceptionControl.RESTART_REQUIRED) {
                    // automatic rollback occuring
                    // retrieve password if available and use old Buffered Reader in new execute
                    m_Password = se.getPassword();
                    m_StopOnError = se.isStopOnErrorSet(); // store stop on error state locally
                    scriptEngineFrame.m_OutputWriter.write(Resource.getString("SE_DOWNLOAD_ENCOUNTERED") );
                    try
                    {
                        // get a new script engine
                        Trace.println( 15, "Attempting to obtain new script engine." );
                        // The new engine replaces the old one for every later run of this frame.
                        scriptEngineFrame.m_ScriptEngine = scriptEngineFrame.m_DeviceNode.getScriptEngine(scriptEngineFrame.m_BufferedScriptReader, scriptEngineFrame.m_OutputWriter, true);
                    }
                    catch (NodeProviderException npe)
                    {
                        Trace.printf( 15, "NodeProviderException obtaining script engine, type = %d", new Integer(npe.getErrorCode() ) );
                        engineObtained = false;
                        SwingUtilities.invokeLater( this.scriptEngineFrame.new HandleNodeException(npe) );
                    }
                    if (engineObtained)
                    {
                        Trace.println( 15, "Script engine obtained restarting script." );

                        // initialize the Engine with the appropriate line number to resume at
                        scriptEngineFrame.m_ScriptEngine.setStopOnError(m_StopOnError); // reinitialize stop on error state
                        if (m_Password != null)
                            scriptEngineFrame.m_ScriptEngine.usePassword(m_Password);
                        // Resumes at the line and column carried by the exception rather than at
                        // the start of the script.
                        scriptEngineFrame.m_ScriptEngine.reinitialize(scriptEngineFrame.m_BufferedScriptReader, se.getLine(), se.getColumn());

                        // write a message to restart at the appropriate place
                        scriptEngineFrame.m_OutputWriter.write(Resource.getString("SE_RESTARTING_SCRIPT") );

                        // restart the script parsing thread
                        scriptEngineFrame.restartScript();
                        return; // the new thread ends the run and its cancel message box
                    }
                    else {
                        // Runs on the parser thread, while the error dialog was queued separately
                        // for the event thread.
                        scriptEngineFrame.scriptEngineWindowClosing(); // unable to obtain engine so exit
                    }
                }
                else {
                    scriptEngineFrame.m_OutputWriter.write(Resource.getString("SE_EXECUTING_SCRIPT_HALTED") );
                }
            }

            // Queued on every path except a restart, including syntax errors and halted runs.
            SwingUtilities.invokeLater( new ScriptEngineJFrameClosure5(this) );

        } // run

        /**
         * setSyntaxCheckOnly Sets whether only a syntax check should be performed.
         */
        public void setSyntaxCheckOnly(boolean value) {
            m_SyntaxCheckOnly = value;

        } // setSyntaxCheckOnly

    }

    /**
     * Closes the editor when the frame or its parent frame is closing.
     */
    static class ScriptWindowAdapter extends WindowAdapter {

        private final ScriptEngineJFrame scriptEngineFrame;

        ScriptWindowAdapter(ScriptEngineJFrame frame) {
            super();

            scriptEngineFrame = frame;
        }

        public void windowClosing(WindowEvent event) {

            Object source = event.getSource();

            // A closing event from the parent frame gets the same unsaved-changes prompt as one
            // from this frame.
            if ( (source == scriptEngineFrame) || (source == scriptEngineFrame.m_ParentFrame) ) {
                if ( scriptEngineFrame.m_IsScriptModified == false ||
                    scriptEngineFrame.loseChanges() )
                    scriptEngineFrame.scriptEngineWindowClosing(); // close down editor
            }
        }
    }

    /**
     * Cancels the script engine when the cancel dialog is closed.
     */
    static class CancelDialogListener extends WindowAdapter {

        private final ScriptEngineJFrame scriptEngineFrame;

        CancelDialogListener(ScriptEngineJFrame frame) {
            super();

            scriptEngineFrame = frame;
        }

        public void windowClosed(WindowEvent event) {
            // Any close of the dialog cancels the run, so m_ScriptEngine must already be set.
            scriptEngineFrame.m_ScriptEngine.cancel();

        }
    }

    /**
     * Forwards window events to the default parent listener, except closing, which keeps the cancel
     * dialog in front while it is shown.
     */
    class CancelDialogParentListener implements WindowListener {

        /**
         * Must not be null; every event except windowClosing is passed to it.
         */
        private WindowListener m_DefaultParentListener = null;

        public CancelDialogParentListener(WindowListener defaultListener) {
            m_DefaultParentListener = defaultListener;
        }

        public void windowActivated(WindowEvent event) {
            m_DefaultParentListener.windowActivated(event);
        }

        public void windowClosed(WindowEvent event) {
            m_DefaultParentListener.windowClosed(event);
        }

        public void windowClosing(WindowEvent event) {
            // Closing is never forwarded. The window stays open, and when no cancel box is showing
            // only the busy window is closed.
            if ( (m_CancelMessageBox != null) && m_CancelMessageBox.isVisible() )
                m_CancelMessageBox.toFront();
            else {
                Trace.println( 15, "ScriptEngineJFrame closing." );

                if (m_BusyWindow != null) // if a busy window exists, then dispose of it
                    m_BusyWindow.dispatchEvent(new WindowEvent(m_BusyWindow, WindowEvent.WINDOW_CLOSING) );
            }
        } // windowClosing

        public void windowDeactivated(WindowEvent event) {
            m_DefaultParentListener.windowDeactivated(event);
        }

        public void windowDeiconified(WindowEvent event) {
            m_DefaultParentListener.windowDeiconified(event);
        }

        public void windowIconified(WindowEvent event) {
            m_DefaultParentListener.windowIconified(event);
        }

        public void windowOpened(WindowEvent event) {
            m_DefaultParentListener.windowOpened(event);
        }
    }

    /**
     * SEDL class keeps track of when changes occur to the script document
     */
    class ScriptEditorDocumentListener implements DocumentListener {

        public void changedUpdate(DocumentEvent event) {
            // Attribute changes also invalidate the syntax check, without touching the tool items.
            m_SyntaxValid = false;
            m_IsScriptModified = true;
        }

        public void insertUpdate(DocumentEvent event) {
            // The tools follow the text: an empty script area disables Verify and both Execute
            // items.
            if (event.getDocument().getLength() > 0) { // enable tools verify and execute a script
                enableDisableToolItems(true);
            }
            else { // disable tools verify and execute a script
                enableDisableToolItems(false);
            }
            m_SyntaxValid = false;
            m_IsScriptModified = true;
        }

        public void removeUpdate(DocumentEvent event) {
            if (event.getDocument().getLength() > 0) { // enable tools verify and execute a script
                enableDisableToolItems(true);
            }
            else { // disable tools verify and execute a script
                enableDisableToolItems(false);
            }
            m_SyntaxValid = false;
            m_IsScriptModified = true;
        }

    }

    /**
     * Updates the edit menu items for the output area.
     */
    private class OutputAreaCaretListener implements CaretListener {

        /**
         * OutputAreaCaretListener Constructs the caret listener. Can be used to remove
         * selection highlight in Script Area when OutputArea is selected
         */
        OutputAreaCaretListener() {
            super();
        }

        public void caretUpdate(CaretEvent event) {

            int dotNum;

            // Acts only while the output area has focus. That area is read-only, so Cut and Paste
            // are turned off and Copy depends on a selection.
            if ( m_OutputTextArea.hasFocus() ) {
                m_MenuCut.setEnabled(false);
                m_MenuPaste.setEnabled(false);

                dotNum = event.getDot();
                // Dot equal to mark means nothing is selected; for example, both at 12 disables
                // Copy.
                if (dotNum == event.getMark() )
                    m_MenuCopy.setEnabled(false);
                else
                    m_MenuCopy.setEnabled(true);

                // Clears the script area's highlights so only one area shows a selection.
                m_EditTextArea.getHighlighter().removeAllHighlights();
            }
        }

    }

    /**
     * Updates the edit menu items for the script area.
     */
    private class ScriptAreaCaretListener implements CaretListener {

        /**
         * ScriptAreaCaretListener Constructs the caret listener. Can be used to remove
         * selection highlight in Output Area when ScriptArea is selected
         */
        ScriptAreaCaretListener() {
            super();
        }

        public void caretUpdate(CaretEvent event) {

            int dotNum;

            // Paste is re-enabled on any caret move in the script area, even without focus, which
            // undoes the output listener's disabling.
            m_MenuPaste.setEnabled(true);

            if ( m_EditTextArea.hasFocus() ) {
                dotNum = event.getDot();
                if (dotNum == event.getMark() ) {
                    m_MenuCopy.setEnabled(false);
                    m_MenuCut.setEnabled(false);
                }
                else {
                    m_MenuCopy.setEnabled(true);
                    m_MenuCut.setEnabled(true);
                }

                m_OutputTextArea.getHighlighter().removeAllHighlights();
            }
        }

    }

    /**
     * Selects the script line named in an output error line on double-click.
     */
    private static class OutputAreaMouseAdapter extends MouseAdapter {

        private final ScriptEngineJFrame scriptEngineFrame;

        OutputAreaMouseAdapter(ScriptEngineJFrame frame) {
            super();

            scriptEngineFrame = frame;
        }

        public void mouseClicked(MouseEvent event) {

            String errorString = Resource.getString("SE_ERROR_LINE_LOCATOR_STRING");
            int stringLength = errorString.length();
            int caretPos = 0;
            int startLine = 0;
            int endLine = 0;
            int start = 0;
            int end = 0;
            int outputLineNumber = 0;
            String line = null;
            char[] lineNumChars = null;
            int rawLineNumber = -1;
            int position = 0;
            int scriptLineNumber = 0;
            String scriptLine = null;

            // Only double-clicks are handled.
            if (event.getClickCount() == 2) {
                // Attempt to retrieve line # from output area
                // First get the caret position
                caretPos = scriptEngineFrame.m_OutputTextArea.getCaretPosition();

                try {
                    // now get the line number from output area
                    outputLineNumber = scriptEngineFrame.m_OutputTextArea.getLineOfOffset(caretPos);

                    // now get the start and end character positions for this position
                    startLine = scriptEngineFrame.m_OutputTextArea.getLineStartOffset(outputLineNumber);
                    endLine = scriptEngineFrame.m_OutputTextArea.getLineEndOffset(outputLineNumber);

                    // length to the end of the line
                    end = endLine - startLine;

                    // retrieve a line of text including the <error on line XX>
                    line = scriptEngineFrame.m_OutputTextArea.getText(startLine, end);

                    // check to see if it's a valid line number
                    if ( (position = line.indexOf(errorString) ) >= 0) {
                        // Digits right after the locator text form the script line number, and
                        // parsing stops at the first non-digit. A locator followed by "12>" gives
                        // 12; one followed by a space gives 0, which selects nothing.
                        lineNumChars = line.substring(position + stringLength).toCharArray();

                        // determine the line number from the array
                        scriptLineNumber = 0;
                        for (int i = 0; i < lineNumChars.length; i++) {
                            if ( Character.isDigit(lineNumChars[i]) ) { // it's a digit so determine number
                                scriptLineNumber *= 10;
                                scriptLineNumber += Character.getNumericValue(lineNumChars[i]);
                            }
                            else
                                // it's not a digit so exit
                                break;
                        }

                        // ensure a valid line number exists and there are lines on script
                        if (scriptLineNumber > 0) {
                            // highlight the line in the edit area with this line number
                            rawLineNumber = scriptLineNumber - 1; // humans use 1-n and machines 0-(n-1)

                            // now get the start and end character positions for this position
                            startLine = scriptEngineFrame.m_EditTextArea.getLineStartOffset(rawLineNumber);
                            // A number past the last script line makes these offset calls throw
                            // BadLocationException, which is caught and leaves the selection
                            // unchanged. The end offset includes the line's newline, so the
                            // selection runs to the start of the next line.
                            endLine = scriptEngineFrame.m_EditTextArea.getLineEndOffset(rawLineNumber);

                            // Select the text
                            scriptEngineFrame.m_EditTextArea.setSelectionStart(startLine);
                            scriptEngineFrame.m_EditTextArea.setSelectionEnd(endLine);
                        }
                    }
                }
                catch (BadLocationException bl) {/* if can't find the line number nothing to highlight in script area */}
            }
        }

    }

    /**
     * Appends a string to the output area.
     */
    private class OutputAreaUpdater implements Runnable {

        String displayString = null;

        public OutputAreaUpdater(String updateThis) {
            super();

            displayString = updateThis;

        } // Constructor

        public void run() {
            // Runs on the event thread through OutputAreaWriter.invoke.
            m_OutputTextArea.append(displayString);

        } // run

    }

    /**
     * OutputAreaWriter Writer that sends the output of the script engine to the output area.
     */
    static class OutputAreaWriter extends Writer {

        private final ScriptEngineJFrame scriptEngineFrame;

        /**
         * Replaced on every write; only the latest updater is kept.
         */
        OutputAreaUpdater m_TextAreaUpdater;

        /**
         * OutputAreaWriter Constructs a new output area writer for the given frame.
         */
        OutputAreaWriter(ScriptEngineJFrame frame) {
            super();

            scriptEngineFrame = frame;

            // initialize the JTextArea updater
            m_TextAreaUpdater = null;

        }

        /**
         * close Closes down the data transfer to JTextArea.
         */
        public void close() throws IOException {

        } // close

        /**
         * flush Needed to comply with writer properties.
         */
        public void flush() throws IOException {

        } // flush

        /**
         * invoke Encapsulates the call structure to use invokeAndWait regardless of operation.
         */
        private void invoke(OutputAreaUpdater runnable) {

            try
            {
                // invokeAndWait blocks the writing thread until the text is appended. It throws an
                // Error when called on the event thread, so writes must come from worker threads.
                // Interruptions and failures in the append are swallowed, and that text is lost.
                SwingUtilities.invokeAndWait(runnable);
            }
            catch (InvocationTargetException it)
            {}
            catch (InterruptedException ie)
            {}

        } // invoke

        /**
         * write Writes a single character to the output area.
         */
        public void write(int c) throws IOException {

            // make character array for String constructor
            char[] strcontent = new char[1];
            // Only the low 16 bits of c are kept, as the Writer contract allows.
            strcontent[0] = (char) c;

            // create a new updater each time this method is called
            m_TextAreaUpdater = scriptEngineFrame.new OutputAreaUpdater( new String(strcontent) );

            // Write the character
            invoke(m_TextAreaUpdater);

        } // write

        /**
         * write Writes a string to the output area.
         */
        public void write(String str) {

            // create an updater to display the line
            m_TextAreaUpdater = scriptEngineFrame.new OutputAreaUpdater(str);

            // Write the line
            invoke(m_TextAreaUpdater);

        } // write

        /**
         * write Writes a portion of the string into the output area.
         */
        public void write(String str, int offset, int length) throws IOException {

            // create an updater to display the line
            m_TextAreaUpdater = scriptEngineFrame.new OutputAreaUpdater( str.substring(offset, offset + length) );

            // Write the line
            invoke(m_TextAreaUpdater);

        } // write

        /**
         * write Writes a string of characters into the output area.
         */
        public void write(char[] cbuf) throws IOException {

            // create an updater to display the line
            m_TextAreaUpdater = scriptEngineFrame.new OutputAreaUpdater( new String(cbuf) );

            // Write the line
            invoke(m_TextAreaUpdater);

        } // write

        /**
         * write Writes a portion of the array to the output area.
         */
        public void write(char[] cbuf, int off, int len) throws IOException {

            // create an updater to display the line
            m_TextAreaUpdater = scriptEngineFrame.new OutputAreaUpdater( new String(cbuf, off, len) );

            // Write the line
            invoke(m_TextAreaUpdater);

        } // write

    }

    /**
     * Closes the editor when the ESCAPE key is pressed.
     */
    class EscapeListener implements ActionListener {

        /**
         * Gives the same unsaved-changes prompt as closing the window.
         */
        public void actionPerformed(ActionEvent event) {

            // ask user whether to lose changes to current script
            if (m_IsScriptModified == false || loseChanges() )
                scriptEngineWindowClosing(); // close down editor

        }

    }

    /**
     * Updates the title bar when the state of this device node changes.
     */
    private class NodeListener implements NodeStateChangeListener {

        NodeListener() {

            super();
        }

        /**
         * Only state changes of this frame's own node update the title; other event types and
         * nodes are ignored.
         */
        public void nodeStateChanged(NodeStateChangeEvent event) {

            // UPDATE STATE EVENT
            if ( event.getEventType() == NodeStateChangeEvent.STATE_CHANGED_EVENT ) {

                // the node that had its state changed was this device
                if ( m_DeviceNode.equals( event.getSource() ) )
                    updateTitleBar();
            }

        } // nodeStateChanged

    }

    /**
     * Background task that obtains the script engine.
     */
    private static class GetScriptEngineTask extends BackgroundTask {

        private final ScriptEngineJFrame scriptEngineFrame;

        /**
         * GetScriptEngineTask Constructs a GetScriptEngineTask extending BackgroundTask
         */
        public GetScriptEngineTask(ScriptEngineJFrame frame, BackgroundTaskComplete bg) {

            super(bg);
            scriptEngineFrame = frame;
        }

        /**
         * performOp Obtains the script engine for the device node.
         */
        public void performOp() throws Exception {
            // try to obtain the script engine

            Trace.println( 15, "In background thread requesting script engine." );
            // Runs off the event thread. m_BufferedScriptReader is still null here when the frame
            // is first shown, because only Verify or Execute builds it.
            scriptEngineFrame.m_ScriptEngine = scriptEngineFrame.m_DeviceNode.getScriptEngine(scriptEngineFrame.m_BufferedScriptReader, scriptEngineFrame.m_OutputWriter, false);
            Trace.println( 15, "In background thread requesting node provider." );
        }
    }

    /**
     * Completion handler for GetScriptEngineTask.
     */
    private class GetScriptEngineComplete implements BackgroundTaskComplete {

        GetScriptEngineComplete() {
            super();
        }

        /**
         * done Remove busy window and make the ScriptEngineJFrame visible.
         */
        public void done() {

            Trace.println(15, "Script engine obtained displaying ScriptEngineJFrame.");

            if (m_BusyWindow != null)
                m_BusyWindow.dispatchEvent( new WindowEvent(m_BusyWindow, WindowEvent.WINDOW_CLOSING) );

            // display the frame and registers listener
            showScriptEngineJFrame();

            repaint();

        }

        /**
         * handleException Handles any exceptions thrown while getting script engine.
         */
        public void handleException(Exception whatHappened) {

            String errorMessage;
            Object subs[] = new Object[5];

            if (m_BusyWindow != null)
                m_BusyWindow.dispatchEvent( new WindowEvent(m_BusyWindow, WindowEvent.WINDOW_CLOSING) );

            // pop up a message box with appropriate message
            if (whatHappened instanceof NodeProviderException) {
                // Node errors fill the same five inserts as showDialogNoScriptEngine; any other
                // failure gets a fixed text.
                subs[0] = VersionStamp.getVersion();
                subs[1] = m_DeviceNode.getName();
                subs[2] = m_DeviceNode.getFWVersion();
                subs[3] = m_DeviceNode.getAppVersion();
                subs[4] = m_DeviceNode.getManagementClassName();
                errorMessage = MessageFormat.format(
                    Resource.getString("SE_ERROR_OBTAINING_ENGINE"),
                    subs
                );
            }
            else
                errorMessage = Resource.getString("SE_ERROR_OBTAINING_ENGINE3");

            MessageBox mb = new MessageBox(
                m_ParentFrame,
                getSubWindowTitle(),
                errorMessage,
                MessageBox.ICON_ERROR,
                MessageBox.MB_OK,
                MessageBox.DEF_BUTTON1,
                true
            );

            mb.setVisible(true);

            // Closes the frame without an unsaved-changes prompt.
            scriptEngineWindowClosing();

        }
    }

    /**
     * Shows the busy window.
     */
    private class ShowBusyWindow implements Runnable {

        ShowBusyWindow() {
            super();
        }

        /**
         * run Show the busy window to the user.
         */
        public void run() {

            // Replaces the m_BusyWindow reference; an earlier busy window is not closed here.
            m_BusyWindow = new BusyWindow(ScriptEngineJFrame.this);
            m_BusyWindow.setVisible(true);
            m_BusyWindow.toFront();

        } // run

    }

    /**
     * Closes the busy window and brings the frame to the front.
     */
    private class CloseBusyWindow implements Runnable {

        CloseBusyWindow() {
            super();
        }

        public void run() {
            // Does nothing when no busy window was ever created; otherwise the frame is raised
            // after the window closes.
            if (m_BusyWindow != null) {
                m_BusyWindow.dispatchEvent( new WindowEvent(m_BusyWindow, WindowEvent.WINDOW_CLOSING) );
                toFront();
                repaint();
            }
        }
    }

    /**
     * Reports a failure to obtain a new script engine.
     */
    private class HandleNodeException implements Runnable {

        NodeProviderException m_NodeException = null;

        public HandleNodeException(NodeProviderException exObj) {
            m_NodeException = exObj;

        }

        public void run() {
            // Disposed first so it no longer counts as visible and cannot block
            // scriptEngineWindowClosing.
            if (m_CancelMessageBox != null)
                m_CancelMessageBox.dispose();

            toFront();

            showDialogNoScriptEngine(m_NodeException);

        }
    }

    /**
     * LoadFileTask Loads a script file in the background.
     */
    private static class LoadFileTask extends BackgroundTask {

        private final ScriptEngineJFrame scriptEngineFrame;

        private File m_File = null;

        public LoadFileTask(ScriptEngineJFrame frame, LoadFileTaskComplete bg, File file) {

            super(bg);

            scriptEngineFrame = frame;

            m_File = file;
        }

        public void performOp() throws Exception {
            // Runs off the event thread; any exception goes to
            // LoadFileTaskComplete.handleException.
            scriptEngineFrame.loadFileAction(m_File);
        }
    }

    /**
     * Completion handler for LoadFileTask.
     */
    private class LoadFileTaskComplete implements BackgroundTaskComplete {

        LoadFileTaskComplete() {
            super();
        }

        public void done() {
            if (m_BusyWindow != null)
                m_BusyWindow.dispatchEvent( new WindowEvent(m_BusyWindow, WindowEvent.WINDOW_CLOSING) );

            // Only configuration loads prompt to edit or execute, and only once per frame.
            if ( (m_IsScriptEngine == false) && (m_EditOrExecuteDialogShowed == false) ) {
                m_EditOrExecuteDialogShowed = true;
                showEditOrExecuteDialog();
            }
        }

        public void handleException(Exception whatHappened) {

            Frame activeFrame = null;

            // provide focus to whatever frame is active
            activeFrame = isVisible() ? ScriptEngineJFrame.this : m_ParentFrame;

            // Drops the file association so Save cannot write back to the file that failed to
            // load.
            m_CurrentFile = null; // discard the file

            updateTitleBar(); // set the title bar back to the base name
            m_MenuItemSaveScript.setEnabled(false); // disable the save script

            // menu item

            if (m_BusyWindow != null)
                m_BusyWindow.dispatchEvent( new WindowEvent(m_BusyWindow, WindowEvent.WINDOW_CLOSING) );

            // set up the message box
            MessageBox mb = new MessageBox(
                activeFrame,
                getSubWindowTitle(),
                Resource.getString("ERROR_OPENING_FILE"),
                MessageBox.ICON_WARNING,
                MessageBox.MB_OK,
                MessageBox.DEF_BUTTON1,
                true
            );

            // display the message box
            mb.setVisible(true);

            // A failed configuration load, with the frame never shown, closes the frame after the
            // message.
            if ( (m_IsScriptEngine == false) && (isVisible() == false) )
                dispatchEvent( new WindowEvent(ScriptEngineJFrame.this, WindowEvent.WINDOW_CLOSING) );
        }
    }

}
