/*
 * A dialog where the user types a host name or address and adds the device found there. Add shows
 * a connecting dialog and starts a background task that resolves the address and asks the node
 * provider to discover devices. The dialog listens to the provider's domain change events and, on
 * the Swing event thread, updates a feedback line and icon to say what was added. Failures return
 * through handleException; a node-provider failure offers a yes/no box, and a second background
 * task, behind a busy window, can then create an unidentified node for the address. Close, Escape
 * and the window's close box first check for incomplete paths, and the dialog only unregisters
 * from the provider and closes if the user does not choose to add more.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DataStoreException;
import zaltevo.dmv.internal.DomainChangeEvent;
import zaltevo.dmv.internal.DomainChangeListener;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.Edge;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeProviderException;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.internal.SAPathInfo;
import zaltevo.dmv.util.BackgroundTask;
import zaltevo.dmv.util.BackgroundTaskComplete;
import zaltevo.dmv.util.BusyWindow;
import zaltevo.dmv.util.ConfirmationBox;
import zaltevo.dmv.util.MessageBox;
import zaltevo.dmv.util.ParentModalDialog;
import zaltevo.trace.Trace;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Serves as its own domain change listener and as the completion callback of CreateDeviceThread,
 * so done and handleException run when a discovery finishes or fails.
 */
class AddDeviceDialog extends ParentModalDialog
    implements DomainChangeListener, BackgroundTaskComplete
{
    private javax.swing.JLabel m_IconLabel;
    private javax.swing.JTextField m_AddressTextField;
    private javax.swing.JButton m_AddButton;
    private javax.swing.JButton m_CloseButton;
    private javax.swing.JButton m_HelpButton;

    private javax.swing.JTextField m_FeedbackTextField;

    /**
     * Trimmed address taken from the text field in addButton_Action; the discovery thread and the
     * error handlers read it later, so it must be set before the thread starts.
     */
    private String m_UserEnteredAddress;
    private DomainNode[] m_Devices;
    private NodeProvider m_NodeProvider;
    private DMVProgressLabel m_PLabel = null;
    private ModalSupportHelpBroker m_Broker = null;
    /**
     * Discovery task for the current address; its liveness stops Enter from starting a second
     * discovery, and ConnectingDialogListener interrupts it.
     */
    private CreateDeviceThread m_CreateDeviceThread;
    private ConnectingDialog m_ConnectingDialog;
    private EscapeKeyListener m_EscapeKeyListener = new EscapeKeyListener();
    /**
     * Component to focus the next time the window is activated; AddDeviceDialogWindowAdapter uses
     * it once and then clears it.
     */
    private JComponent m_FocusOnActivate = null;
    private int m_Lock = 0;
    private ConfirmationBox m_ConnectionErrorDialog = null;
    /**
     * Package-visible because the static CreateUnidentifiedDeviceNodeTask assigns it through its
     * dialog reference.
     */
    BusyWindow m_BusyWindow = null;

    private SymKeyListener m_AddressTextFieldKeyListener;
    /**
     * Becomes true at the end of dispose so that imageUpdate stops asking for repaints.
     */
    private boolean m_AddDeviceDialogDisposed;

    /**
     * Last domain change event; it is set on the event thread just before
     * updateDialogOnDomainChange reads it.
     */
    private DomainChangeEvent m_EventReceived;

    public AddDeviceDialog(ModalSupportHelpBroker broker, DMVProgressLabel pLabel,
        java.applet.Applet applet, NodeProvider nodeProvider)
    {
        super (applet);

        javax.swing.JTextArea label;
        Object[] args = new Object[1];

        m_Broker = broker;
        m_PLabel = pLabel;
        m_NodeProvider = nodeProvider;
        m_UserEnteredAddress = "";
        // The listener stays registered until cancelButton_Action removes it, so events keep
        // arriving across several adds.
        m_NodeProvider.addDomainChangeListener(this);

        m_AddDeviceDialogDisposed = false;

        getContentPane().setLayout(new java.awt.BorderLayout());
        setTitle(SalsaResource.getString("TITLE_ADD_DEVICE_DIALOG"));
        BorderJPanel iconJPanel = new BorderJPanel(this);
        iconJPanel.setLayout(new java.awt.BorderLayout());

        m_IconLabel = new javax.swing.JLabel(SalsaResource.getIcon(getClass(),"ICON_ADD_CONFIRM"));

        iconJPanel.add(m_IconLabel, "West");

        BorderJPanel dialogJPanel = new BorderJPanel(this);
        dialogJPanel.setInsets(new java.awt.Insets(10, 20, 0, 10));
        dialogJPanel.setLayout(new java.awt.BorderLayout());
        label = new javax.swing.JTextArea(SalsaResource.getString("LABEL_ADD_DEVICE_DIALOG")){
            public boolean isRequestFocusEnabled(){
                return false;
            }
        };
        label.setBackground(UIManager.getColor("control"));
        // A 30-letter sample name, used only to measure how wide a partial-discovery message would
        // be.
        args[0] = new String("abcdefghijklmnopqrstuvwxyzabcd");

        javax.swing.JTextField tempTextField =
            new javax.swing.JTextField (MessageFormat.format(SalsaResource.getString("GUI_DISCOVERY_ADDED_PARTIALY"),args));
        //The label width follows the width of a sample partial discovery message
        int preferredWidth = tempTextField.getPreferredSize().width;

        // The label starts 30 pixels narrower than the sample message field; with line wrap on,
        // this width decides where the instruction text breaks.
        label.setBounds(0,0,preferredWidth-30,10);
        label.setFont(dialogJPanel.getFont());
        label.setEditable(false);
        label.setHighlighter(null);
        label.setLineWrap(true);
        label.setWrapStyleWord(true);
        dialogJPanel.add(label, "Center");
        m_AddressTextField = new javax.swing.JTextField();
        // The document drops control characters from typed or pasted text.
        m_AddressTextField.setDocument(new ReplacingDocument(this));
        m_AddressTextField.setMargin(new java.awt.Insets(0, 5, 0, 5));
        m_AddressTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                // Enter with text starts an add unless a discovery thread is still alive; Enter in
                // an empty field acts like Close.
                if (m_AddressTextField.getText() != null
                    && !m_AddressTextField.getText().equals("")) {
                    if ((m_CreateDeviceThread == null)
                        || !m_CreateDeviceThread.isAlive())
                        addButton_Action();
                } else {
                    cancelButton_Action();
                }
            }
        });
        // The focus request waits for window activation, because the window is not yet shown here.
        setFocusOnNextActivate(m_AddressTextField);
        dialogJPanel.add(m_AddressTextField, "South");
        iconJPanel.add(dialogJPanel, "Center");
        getContentPane().add(iconJPanel, "Center");
        javax.swing.JPanel panel = new javax.swing.JPanel();
        panel.setLayout(new java.awt.FlowLayout(
                            java.awt.FlowLayout.CENTER, 20, 5));
        javax.swing.Box box = javax.swing.Box.createVerticalBox();
        box.add(panel);
        
        javax.swing.Box fBox = javax.swing.Box.createHorizontalBox();
        // The strut is the icon's width plus 25 pixels, so the feedback text lines up under the
        // address field rather than under the icon.
        fBox.add(javax.swing.Box.createHorizontalStrut(25 + m_IconLabel.getPreferredSize().width));
        m_FeedbackTextField = new javax.swing.JTextField();
        m_FeedbackTextField.setEditable(false);
        m_FeedbackTextField.setBackground(UIManager.getColor("control"));
        m_FeedbackTextField.setFont(dialogJPanel.getFont());
        m_FeedbackTextField.setBorder(new EmptyBorder(0, 0, 5, 0));
        fBox.add(m_FeedbackTextField);
        box.add(fBox);

        m_AddButton = new javax.swing.JButton();
        m_AddButton.setText(SalsaResource.getString("BUTTON_ADD"));
        m_AddButton.setMnemonic(SalsaResource
                                .getChar("BUTTON_ADD_MNEMONIC"));
        panel.add(m_AddButton);
        m_CloseButton = new javax.swing.JButton();
        m_CloseButton.setText(SalsaResource.getString("BUTTON_CLOSE"));
        m_CloseButton.setMnemonic(SalsaResource.getChar(
                                      "BUTTON_CLOSE_MNEMONIC"));
        panel.add(m_CloseButton);
        m_HelpButton = new javax.swing.JButton();
        m_HelpButton.setText(SalsaResource.getString("BUTTON_HELP"));
        m_HelpButton.setMnemonic(SalsaResource.getChar("BUTTON_HELP_MNEMONIC"));
        // Tabbing past Help wraps back to the address field.
        m_HelpButton.setNextFocusableComponent(m_AddressTextField);
        // Help on the button and on the help key is wired only when a broker was given.
        if (m_Broker != null) {
            m_Broker.enableHelpOnButton(m_HelpButton, "add_device", null);
            m_Broker.enableHelpKey(getRootPane(), "add_device", null);
        }
        panel.add(m_HelpButton);
        getContentPane().add(box, "South");

        super.setInitialFocusTo(m_AddressTextField);
        // The window system does not close the dialog; the close box goes through
        // AddDeviceDialogWindowAdapter.windowClosing to cancelButton_Action, which may keep the
        // dialog open.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        removeAllListeners();
        // Escape anywhere in the window runs the same path as Close; dispose unregisters this same
        // keystroke.
        getRootPane().registerKeyboardAction(m_EscapeKeyListener,
                                             KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0,false),
                                             JComponent.WHEN_IN_FOCUSED_WINDOW);
        addWindowListener(new AddDeviceDialogWindowAdapter(this));
        m_AddButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                addButton_Action();
            }
        });
        
        m_CloseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                cancelButton_Action();
            }
        });
        
        m_AddressTextFieldKeyListener = new SymKeyListener(this);
        // On each key release the Add button's enabled state is recomputed from the field's text.
        m_AddressTextField.addKeyListener(m_AddressTextFieldKeyListener);
        // Sizes the dialog to its preferred size and keeps its current position.
        java.awt.Rectangle bounds = getBounds();
        Dimension size = getPreferredSize();
        bounds.width = size.width;
        bounds.height = size.height;
        setBounds(bounds);
        
        return;

    }//constructor

    /**
     * Trims the field's text, for example "  host1 " to "host1", and when it is non-empty shows
     * the connecting dialog and starts CreateDeviceThread with this dialog as its completion
     * callback. Text that is empty or only whitespace clears the field, puts focus back on it and
     * disables Add.
     */
    private void addButton_Action() {
        setFocusOnNextActivate(m_AddressTextField);
        m_FeedbackTextField.setText("");
        m_UserEnteredAddress = m_AddressTextField.getText().trim();
        if (m_UserEnteredAddress != null) {
            m_UserEnteredAddress = m_UserEnteredAddress.trim();
            if (!m_UserEnteredAddress.equals("")) {
                m_ConnectingDialog = new ConnectingDialog(this,
                    m_UserEnteredAddress, m_NodeProvider);

                // If the user closes the connecting dialog, its listener interrupts the discovery
                // thread.
                m_ConnectingDialog.addWindowListener(new ConnectingDialogListener(this));
                m_ConnectingDialog.setVisible(true);

                // This dialog is passed both as the source of the address and provider and as the
                // object told of success (done) or failure (handleException).
                m_CreateDeviceThread = new CreateDeviceThread(this, this);
                m_CreateDeviceThread.setName("CreateDeviceThread");
                m_CreateDeviceThread.start();
            } else {
                //empty address, but add button was not disabled
                m_AddressTextField.setText("");
                m_AddressTextField.requestFocus();
                handleButtonEnables();
                return;
            }
        }

        return;
    } //addButton_Action

    /**
     * When the provider reports incomplete paths, IncompletePathDialog asks the user about them;
     * ID_ADDMORE leaves this dialog open for another address. In every other case, including when
     * there are no incomplete paths, the dialog unregisters from the provider and closes.
     */
    private void cancelButton_Action() {
        SAPathInfo[] infoArray =
            m_NodeProvider.getIncompletePath();
        if (infoArray != null && infoArray.length != 0) {
            setFocusOnNextActivate(m_AddressTextField);
            IncompletePathDialog dialog =
                new IncompletePathDialog(m_Broker, this, infoArray);
            
            dialog.setVisible(true);
            
            if (dialog.getResult() == IncompletePathDialog.ID_ADDMORE) {
                return;
            }
        } 
        // Unregistering before closing keeps later domain events from updating a dialog that is
        // gone.
        m_NodeProvider.removeDomainChangeListener(this);
        closeWindow();
        return;
    } //cancelButton_Action 

    /**
     * Calling it again does nothing, because the reference is cleared; done and handleException
     * both rely on this.
     */
    private void dismissConnectingDialog() {
        if (m_ConnectingDialog != null) {
            if (m_ConnectingDialog.isVisible()) {
                Trace.println(35, "&-> Dismissing ConnectingDialog from AddDeviceDialog.");
                m_ConnectingDialog.dismissDialog();
            }
            m_ConnectingDialog = null;
        }
    } //dismissConnectingDialog

    /**
     * Removes the key listener and the Escape binding, then empties the content pane recursively
     * before the superclass disposes the window. The disposed flag is set last, after which
     * imageUpdate returns false.
     */
    public void dispose() {
        javax.swing.JRootPane rootPane = getRootPane();

        m_AddressTextField.removeKeyListener(m_AddressTextFieldKeyListener);
        m_AddressTextFieldKeyListener = null;
        if (rootPane != null) {
            rootPane.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0,false));

            Container contentPane = rootPane.getContentPane();
            if (contentPane != null) {
                removeComponents(contentPane);
            }
            m_EscapeKeyListener = null;
        }
        super.dispose();

        m_AddDeviceDialogDisposed = true;
    } //dispose

    /**
     * The provider may call this from any thread; storing the event and reading it both happen in
     * the same posted task, so each event is processed before the next task can overwrite the
     * field.
     */
    public void domainChanged(final DomainChangeEvent evt) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                m_EventReceived = evt;
                updateDialogOnDomainChange();
            }
        });
    } // domainChanged

    /**
     * Called when discovery succeeds; it only closes the connecting dialog, because what was found
     * is reported through domain change events.
     */
    public void done() {
        dismissConnectingDialog();
    }

    /**
     * Add is enabled whenever the field holds at least one character. Typing "a" enables it and
     * deleting that character disables it; disabling only happens while the field itself is
     * enabled.
     */
    public void handleButtonEnables() {
        boolean enable;
        enable = (m_AddressTextField.getText().length() > 0);
        if (enable) {
            if (!m_AddButton.isEnabled()) {
                m_AddButton.setEnabled(true);
            }
        } else {
            if (m_AddressTextField.isEnabled())  {
                m_AddButton.setEnabled(false);
            }
        }
    } //handleButtonEnables

    /**
     * Closes the connecting dialog first, then shows one of three reports according to the type of
     * failure.
     */
    public void handleException (Exception e)
    {
        dismissConnectingDialog();

        // InetAddress.getByName throws this when the name cannot be resolved to an address.
        if (e instanceof UnknownHostException) {
            Trace.println(35, "UnknownHostException connecting to " + m_UserEnteredAddress);

            new MessageBox(this,
                           SalsaResource.getString("TITLE_CONNECTION_ERROR"),  //Title
                           SalsaResource.getString("MESSAGE_CONNECTION_ERROR"),//Message
                           MessageBox.ICON_WARNING,
                           MessageBox.MB_OK,
                           MessageBox.DEF_BUTTON1,
                           false).setVisible(true);
        } else if (e instanceof NodeProviderException) {
            // A provider failure leads to an offer to add the address anyway as an unidentified
            // node.
            showConnectErrorDialog(m_UserEnteredAddress);
        } else {
            // Any other failure shows the exception's own text.
            new MessageBox(this,
                           SalsaResource.getString("TITLE_CONNECTION_ERROR"),
                           e.toString(),
                           MessageBox.ICON_WARNING,
                           MessageBox.MB_OK,
                           MessageBox.DEF_BUTTON1,
                           false).setVisible(true);
        }
        return;

    } // handleException

    /**
     * Under the ImageObserver contract, returning false tells the image producer that this
     * component wants no more updates, which ends repaints after dispose.
     */
    public boolean imageUpdate (Image img, int infoflags, int x, int y,
                                  int width, int height)
    {
        if (m_AddDeviceDialogDisposed) {
            return false;
        } else {
            return super.imageUpdate(img, infoflags, x, y, width, height);
        }
    }

    /**
     * Works depth first on the array taken before the loop, so removing children does not shift
     * the indices being walked.
     */
    private void removeComponents (Container container)
    {
        Component[] component = container.getComponents();
        for (int i = 0; i < component.length; i++) {
            Component tempComponent = component[i];
            if (tempComponent != null) {
                container.remove(tempComponent);
                if (tempComponent instanceof Container) {
                    removeComponents((Container)tempComponent);
                }
            }
        }
    } // removeComponents

    public void setFocusOnNextActivate(JComponent component) {
        m_FocusOnActivate = component;
    }

    /**
     * Default button is the second of the yes/no pair; the address is handed to the listener now,
     * so it is the address from the failed attempt that gets used.
     */
    private void showConnectErrorDialog (String userEnteredAddress)
    {
        m_ConnectionErrorDialog =
            new ConfirmationBox(this,
                                SalsaResource.getString("TITLE_CONNECTION_FAILED"),         // Title
                                SalsaResource.getString("MESSAGE_CONNECTION_FAILED"),       // Message
                                MessageBox.ICON_WARNING,
                                MessageBox.MB_YESNO,
                                MessageBox.DEF_BUTTON2);
        ConnectionErrorActionListener l = new ConnectionErrorActionListener(userEnteredAddress);
        m_ConnectionErrorDialog.setActionListener(l);
        m_ConnectionErrorDialog.setVisible(true);
    }

    /**
     * Handles only two event types and ignores the rest. When no new node was discovered, it
     * clears the field and shows the success message. When discovery has finished, it reports each
     * discovered edge by its from-node. Each reported node overwrites the feedback text, so with a
     * server edge followed by a device edge the device message is the one left showing.
     */
    public void updateDialogOnDomainChange(){
        DomainNode nodeAdded = null;
        DomainNode parent = null;
        int nodeType = 0;
        DomainNode[] m_DiscoveredNodes;

        if(m_EventReceived.getEventType() == DomainChangeEvent.NO_NEW_NODE_DISCOVERED_EVENT){

            m_AddressTextField.setText("");
            m_FeedbackTextField.setText(SalsaResource.getString("GUI_DISCOVERY_ADDED_SUCCESSFULLY"));
            m_IconLabel.setIcon(SalsaResource.getIcon(getClass(),"ICON_ADD_CONFIRM"));
        
            m_FeedbackTextField.invalidate();
            validate();
            pack();
            return;
        }

        if (m_EventReceived.getEventType() != DomainChangeEvent.NODE_DISCOVERED_FINISHED_EVENT) {
            // If it is not a new device added event ignore
            return;
        } //if

        //Event receieved is of discovered nodes added type
        Edge connectorsAdded[] = m_EventReceived.getDiscoveredEdges();
        // Each discovered edge gives one candidate node, so the loop runs once per edge.
        int numConnectors = connectorsAdded.length;

        Trace.println(35, "***Add device counter is :" + numConnectors);
        m_DiscoveredNodes = new DomainNode[numConnectors];

        for (int i=0; i < numConnectors; i++) {
            m_DiscoveredNodes[i] = connectorsAdded[i].getFromNode();
            //Node added could be a server/device
            switch (m_DiscoveredNodes[i].getNodeType()) {
            case DomainNode.NODE_TYPE_SERVER_NODE:
              nodeType = m_DiscoveredNodes[i].getNodeType();

              {
                    // a server was added, set it on the progress label
                    Object[]args = new Object[1];
                    args[0] = m_DiscoveredNodes[i].getName();
                    String s = MessageFormat.format(SalsaResource.getString("GUI_DISCOVERY_ADDED_SERVER"), args);
                    m_PLabel.setMessage(s);
                    m_FeedbackTextField.setText(s);
                    m_IconLabel.setIcon(SalsaResource.getIcon(getClass(),"ICON_ADD_CONFIRM"));
                }
                break;

            // A device is reported only when its edge leads to the DMV host node; other device
            // edges leave the feedback line unchanged.
            case DomainNode.NODE_TYPE_SADEVICE_NODE:
                // a device was added, set it on the progress label
                if (connectorsAdded[i].getToNode().getNodeType()
                    == DomainNode.NODE_TYPE_DMVHOST_NODE) {
                    Object[] args = new Object[1];
                    args[0] = m_DiscoveredNodes[i].getName();
                    String s = MessageFormat.format(SalsaResource.getString("GUI_DISCOVERY_ADDED_DEVICE"), args);
                    m_PLabel.setMessage(s);
                    // The cast holds because this case is reached only for nodes of the SA device
                    // type.
                    if (((SADeviceNode)m_DiscoveredNodes[i])
                        .hasIncompletePath()) {
                        // A device with an incomplete path gets the partial message and a
                        // different icon, so the user knows some paths were not found.
                        m_FeedbackTextField.setText(
                            MessageFormat.format(SalsaResource.getString
                                                 ("GUI_DISCOVERY_ADDED_PARTIALY"), args));
                        m_IconLabel.setIcon(SalsaResource.getIcon(getClass(),
                                                                  "ICON_INCOMPLETE_PATH"));
                    } else {
                        m_FeedbackTextField.setText(s);     
                        m_IconLabel.setIcon(SalsaResource.getIcon(getClass(),
                                                                  "ICON_ADD_CONFIRM"));
                    }
                }

                break;

            }//switch
            // The dialog is repacked after every edge so that it grows to fit a longer feedback
            // message.
            m_FeedbackTextField.invalidate();
            validate();
            pack();
        }//for
        // clear the text field
        m_AddressTextField.setText("");
    }//updateDialogOnDomainChange

    /**
     * Keeps its own copy of the address given at construction, so edits to the field after the
     * error do not change what gets created.
     */
    private class ConnectionErrorActionListener implements ActionListener {
        private String m_UserEnteredAddress = null;

        public ConnectionErrorActionListener(String userEnteredAddress) {
            m_UserEnteredAddress = userEnteredAddress;
        }
        public void actionPerformed(ActionEvent event) {
            // The new task captures the outer dialog, the provider and the confirmation box, so it
            // can close the box and show a busy window from its background work.
            CreateUnidentifiedDeviceNodeTask createTask =
                new CreateUnidentifiedDeviceNodeTask(
                    AddDeviceDialog.this, 
                    new CreateUnidentifiedDeviceNodeTaskComplete(),
                    m_NodeProvider,
                    m_ConnectionErrorDialog,
                    m_UserEnteredAddress);
            createTask.start();
        }
    } //class ConnectionErrorActionListener

    /**
     * Escape is treated exactly like the Close button.
     */
    class EscapeKeyListener implements ActionListener{
        public void actionPerformed(java.awt.event.ActionEvent event) {
            cancelButton_Action();
        }//actionPerformed
    }//class EscapeKeyListener

    /**
     * Static task that keeps explicit references to the dialog, provider, confirmation box and
     * address.
     */
    static class CreateUnidentifiedDeviceNodeTask extends zaltevo.dmv.util.BackgroundTask {
        final AddDeviceDialog dialog;
        private NodeProvider m_NodeProvider;
        ConfirmationBox m_ConnectionErrorDialog;
        private String m_UserEnteredAddress;

        public CreateUnidentifiedDeviceNodeTask(AddDeviceDialog dialog,
                                                CreateUnidentifiedDeviceNodeTaskComplete notifyComplete, 
                                                NodeProvider nodeProvider,
                                                ConfirmationBox connectionErrorDialog,
                                                String userEnteredAddress) {
            super(notifyComplete);
            this.dialog = dialog;
            m_NodeProvider = nodeProvider;
            m_ConnectionErrorDialog = connectionErrorDialog;
            m_UserEnteredAddress = userEnteredAddress;
        }   //CreateUnidentifiedDeviceNodeTask

        /**
         * Posts closing the confirmation box and showing the busy window to the event thread, then
         * creates the node on the calling thread. The posted task may run after creation has
         * begun, so the busy window can appear late.
         */
        public void performOp() throws Exception {
            
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    m_ConnectionErrorDialog.done();
                    dialog.m_BusyWindow = new BusyWindow(dialog);
                    dialog.m_BusyWindow.setVisible(true);
                    dialog.m_BusyWindow.toFront();
                }
            });
            // Any exception thrown here leaves performOp; how failures are reported is set by the
            // completion object passed to the constructor.
            m_NodeProvider.createUnidentifiedNode (m_UserEnteredAddress);
        } //performOp
    }//class CreateUnidentifiedDeviceNodeTask

    /**
     * Both outcomes close the busy window by dispatching WINDOW_CLOSING to it, so its own closing
     * handling runs; nothing happens if no busy window was created.
     */
    private class CreateUnidentifiedDeviceNodeTaskComplete implements zaltevo.dmv.util.BackgroundTaskComplete {
        CreateUnidentifiedDeviceNodeTaskComplete() {
        }

        public void done() {
            if (AddDeviceDialog.this.m_BusyWindow != null) {
                AddDeviceDialog.this.m_BusyWindow.dispatchEvent(new WindowEvent(AddDeviceDialog.this.m_BusyWindow,
                                                                  WindowEvent.WINDOW_CLOSING));
            }
        }  
        public void handleException(Exception error) {
            if (AddDeviceDialog.this.m_BusyWindow != null) {
                AddDeviceDialog.this.m_BusyWindow.dispatchEvent(new WindowEvent(AddDeviceDialog.this.m_BusyWindow,
                                                                  WindowEvent.WINDOW_CLOSING));
            }

            // Provider failures, data store failures and everything else each map to a different
            // message key under the same title.
            if (error instanceof NodeProviderException) {
                new MessageBox(AddDeviceDialog.this,
                    SalsaResource.getString("TITLE_NODE_CREATION_ERROR_DIALOG"),
                    SalsaResource.getString("MESSAGE_NODE_CREATION_DIALOG_NODE_PROVIDER_EXCEPTION"),
                    MessageBox.ICON_WARNING,
                    MessageBox.MB_OK,
                    MessageBox.DEF_BUTTON1,
                    false).setVisible(true);
            } else if (error instanceof DataStoreException) {
                new MessageBox(AddDeviceDialog.this,
                    SalsaResource.getString("TITLE_NODE_CREATION_ERROR_DIALOG"),
                    SalsaResource.getString("MESSAGE_NODE_CREATION_DIALOG_DATA_STORE_EXCEPTION"),
                    MessageBox.ICON_WARNING,
                    MessageBox.MB_OK,
                    MessageBox.DEF_BUTTON1,
                    false).setVisible(true);
            } else {
                new MessageBox(AddDeviceDialog.this,
                    SalsaResource.getString("TITLE_NODE_CREATION_ERROR_DIALOG"),
                    SalsaResource.getString("MESSAGE_NODE_CREATION_DIALOG_UNKNOWN_EXCEPTION"),
                    MessageBox.ICON_WARNING,
                    MessageBox.MB_OK,
                    MessageBox.DEF_BUTTON1,
                    false).setVisible(true);
            }
        }
    }//class CreateUnidentifiedDeviceNodeTaskComplete

    /**
     * Panel whose insets are set by this class rather than by a border; they default to 10 on each
     * side, and the text panel uses 10, 20, 0, 10.
     */
    private static class BorderJPanel extends JPanel {

        private Insets m_pInsets = null;
        private final AddDeviceDialog dialog;

        BorderJPanel(AddDeviceDialog adddevicedialog)
        {
            super();
            dialog = adddevicedialog;
            m_pInsets = new Insets(10, 10, 10, 10);
        }

        /**
         * Returns the stored Insets object itself, so a caller that changes it also changes this
         * panel's insets.
         */
        public Insets getInsets() {
            return m_pInsets;
        }

        public void setInsets(Insets newInset) {
            m_pInsets = newInset;
        }

    } //internal class

    private static class ConnectingDialogListener extends WindowAdapter
    {

        private final AddDeviceDialog dialog;

        ConnectingDialogListener(AddDeviceDialog adddevicedialog)
        {
            super();
            dialog = adddevicedialog;
        }

        /**
         * The thread is interrupted only while alive; whether discovery actually stops depends on
         * how the provider responds to the interrupt.
         */
        public void windowClosing(WindowEvent windowevent)
        {
            if (dialog.m_CreateDeviceThread != null) {
                if (dialog.m_CreateDeviceThread.isAlive()) {
                    Trace.println(35,
                                  "&-> Stopping add thread...");
                    dialog.m_CreateDeviceThread.interrupt();
                }
            }
            return;

        } //windowClosing

    }

    private static class SymKeyListener extends KeyAdapter
    {

        private final AddDeviceDialog dialog;

        SymKeyListener(AddDeviceDialog adddevicedialog)
        {
            super();
            dialog = adddevicedialog;
        }

        /**
         * Runs on release, after the field has already applied the keystroke, so the length check
         * sees the new text.
         */
        public void keyReleased(KeyEvent event)
        {
            dialog.handleButtonEnables();
            return;

        } //keyReleased

    }

    private static class AddDeviceDialogWindowAdapter extends WindowAdapter
    {

        private final AddDeviceDialog dialog;

        AddDeviceDialogWindowAdapter(AddDeviceDialog adddevicedialog)
        {
            super();
            dialog = adddevicedialog;
        }

        /**
         * Applies the pending focus request once and clears it, then brings the Add button's state
         * up to date with the field.
         */
        public void windowActivated(WindowEvent windowevent)
        {
            if (dialog.m_FocusOnActivate != null) {
                dialog.m_FocusOnActivate.requestFocus();
                dialog.m_FocusOnActivate = null;
            }

            dialog.handleButtonEnables();
            return;

        }

        /**
         * Closing the window goes through the same incomplete-path check as Close and may leave
         * the dialog open.
         */
        public void windowClosing(WindowEvent windowevent)
        {
            dialog.cancelButton_Action();
            return;
        }

    }

    private static class CreateDeviceThread extends BackgroundTask
    {

        private final AddDeviceDialog dialog;
        private InetAddress m_Ip;

        public CreateDeviceThread(AddDeviceDialog adddevicedialog, BackgroundTaskComplete backgroundtaskcomplete)
        {
            super(backgroundtaskcomplete);
            dialog = adddevicedialog;
        }

        /**
         * Reads the dialog's address when it runs, not when it is built; getByName accepts a host
         * name or a literal address and throws UnknownHostException if it cannot resolve it, and
         * that failure ends the task before discovery starts.
         */
        public void performOp()
            throws Exception
        {
            m_Ip = InetAddress.getByName(dialog.m_UserEnteredAddress);
            dialog.m_NodeProvider.discoverDevices(m_Ip);
            return;
        }

    }
    private static class ReplacingDocument extends javax.swing.text.PlainDocument
    {

        private final AddDeviceDialog dialog;

        ReplacingDocument(AddDeviceDialog adddevicedialog)
        {
            super();
            dialog = adddevicedialog;
        }

        /**
         * Keeps every character that is not an ISO control character and beeps once for each one
         * dropped. For example, "ab", a tab and "c" inserts "abc" with one beep. A null string
         * inserts nothing.
         */
        public void insertString(int offset, String str, javax.swing.text.AttributeSet attributeset)
            throws javax.swing.text.BadLocationException
        {
            // Control characters are dropped with a beep
            String filtered = "";
            if (str != null) {
                for (int k = 0; k < str.length(); k++) {
                    char c = str.charAt(k);
                    if (!Character.isISOControl(c)) {
                        filtered += str.charAt(k);
                    }
                    else {
                        java.awt.Toolkit.getDefaultToolkit().beep();
                    }
                }

                super.insertString(offset, filtered, attributeset);
            }
            return;

        } //insertString
    }

}//class AddDeviceDialog
