/*
 * Shows a table of incomplete paths and lets the user choose Add More or Close; the choice is read
 * back through getResult. Add More records ID_ADDMORE, while Close, Escape and the window-close
 * box all go through mExitButton_Action and record ID_EXIT. FocusRecoder remembers the last
 * focused button while m_Lock is 0, and each time the window is activated a queued task moves
 * focus to another button and back to that recorded one. The help button's action and the F1 key
 * are attached only when a help broker is given.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.SAPathInfo;
import zaltevo.dmv.util.ParentModalDialog;
import zaltevo.trace.Trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class IncompletePathDialog extends ParentModalDialog
    implements ActionListener
{
    public static final int ID_UNKNOWN = 0;
    public static final int ID_ADDMORE = 1;
    public static final int ID_EXIT = 2;

    /**
     * Stays ID_UNKNOWN until Add More or one of the exit paths sets it.
     */
    private int m_Result = ID_UNKNOWN;

    JButton m_AddMoreButton;
    JButton m_CloseButton;
    JButton m_HelpButton;
    private ModalSupportHelpBroker m_HelpBroker = null;
    HelpActionListener m_HelpListener;

	private EscapeKeyListener m_EscapeKeyListener =
		new EscapeKeyListener();

	/**
	 * The last button that gained focus while recording was on; it starts as Add More.
	 */
	JButton				m_CurrentFocusButton = null;
	private FocusRecoder m_FocusListener = new FocusRecoder(this);

	/**
	 * Focus gains are recorded only while this is 0; the activation task lowers it to -1 while it
	 * moves focus between buttons.
	 */
	int 				m_Lock = 0;


    /**
     * This constructor always makes the dialog modal; the applet constructor takes modality as an
     * argument.
     */
    public IncompletePathDialog(ModalSupportHelpBroker helpBroker, Window parent,SAPathInfo[] incompletePathInfo) {
        super(parent, true);

        createIncompletePathDialog(helpBroker, incompletePathInfo);
    }

    public IncompletePathDialog(ModalSupportHelpBroker helpBroker, JApplet parent,
    		SAPathInfo[] incompletePathInfo, boolean modal) {

        super(parent, modal);

        createIncompletePathDialog(helpBroker, incompletePathInfo);
    }

    /**
     * Only Add More and Close are handled here; the Help button has its own listener.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        if (actionEvent.getSource() == m_CloseButton) {
            mExitButton_Action();
        }
        else if (actionEvent.getSource() == m_AddMoreButton) {
            m_Result = ID_ADDMORE;
            super.closeWindow();
        }
    }

    private void createIncompletePathDialog(ModalSupportHelpBroker helpBroker, SAPathInfo[] incompletePathInfo) {

		m_HelpBroker = helpBroker;

        JTextArea      textArea;
        JTable         table;
        JScrollPane    scrollPane;
        JLabel         iconLabel;
		JPanel 		   tablePanel;
        JPanel         stageLabelPanel;
        JPanel         buttonPanel;

        IncompletePathTableModel model;

        int GLOBAL_SPACING = 15;
        int INNER_SPACING  = 5;

        Container container = this.getContentPane();
        container.setLayout(new BorderLayout(5, 5));

        // HP-UX gets a larger window
	        if (System.getProperty("os.name").indexOf("HP-UX") != -1) {
	         	setSize(485, 460);
	   		} else {
	    		setSize(445, 360);
	   		}

        setResizable(false);

        // Create an intermediate panel to hold the icon and text
        JPanel iconTextPanel = new JPanel(new BorderLayout(10,10));
        iconTextPanel.setBorder(new EmptyBorder(10, GLOBAL_SPACING, INNER_SPACING, GLOBAL_SPACING));

        // Create the icon for the Title Panel
        iconLabel = new JLabel(SalsaResource.
                               getIcon(getClass(), "ICON_INCOMPLETE_PATH"));
        iconLabel.setText("");

		// These bounds do not decide the final position, because the BorderLayout sets each
		// child's bounds when it lays out.
		iconLabel.setBounds(20, 30, 32, 32);
        iconTextPanel.add(iconLabel, BorderLayout.WEST);

        // Create the label for the Title Panel
        textArea = new JTextArea(SalsaResource.getString("LABEL_INCOMPLETE_PATH_DIALOG")) {
        	// With request focus disabled, clicking the message text does not take focus away from
        	// the buttons; the table below does the same.
        	public boolean isRequestFocusEnabled() { return false; }
        };
		// The "control" color and the missing highlighter make the read-only text area look like a
		// wrapped label.
		textArea.setBackground( UIManager.getColor("control") );


        textArea.setBounds(65, 0, 360, 145);
        textArea.setFont(iconTextPanel.getFont());
         textArea.setEditable(false);
         textArea.setHighlighter(null);

		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);


        iconTextPanel.add(textArea, BorderLayout.CENTER);

        container.add(iconTextPanel, BorderLayout.NORTH);


        // Create the  List
        //
	    model = new IncompletePathTableModel(incompletePathInfo);

	    table = new JTable(model) {
	    	public boolean isRequestFocusEnabled() { return false; }
	    };
		table.setBackground(Color.white);
		table.setShowGrid(false);
		// Rows cannot be selected, so the table only displays the paths; String cells use the
		// custom renderer.
		table.setRowSelectionAllowed(false);

        table.setDefaultRenderer(String.class,new IncompletePathTableCellRenderer());

        scrollPane = new JScrollPane(table);
        scrollPane.setBackground(Color.white);

		tablePanel = new JPanel(new BorderLayout(0,0));
        tablePanel.setBounds(20, 155, 400, 115);
        tablePanel.setBackground(Color.white);
		tablePanel.add(scrollPane, BorderLayout.CENTER);

		stageLabelPanel = new JPanel(new BorderLayout(0,0));
		stageLabelPanel.setBorder(new EmptyBorder(5, GLOBAL_SPACING, 0, GLOBAL_SPACING));
		stageLabelPanel.add(tablePanel, BorderLayout.CENTER);
		container.add(stageLabelPanel, BorderLayout.CENTER);

        // Create the buttons for use by user
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 5));
        buttonPanel.setBorder(new EmptyBorder(10, GLOBAL_SPACING, GLOBAL_SPACING, GLOBAL_SPACING));

        // Create the Add More Button
        m_AddMoreButton = new JButton(SalsaResource.getString("BUTTON_ADD_MORE"));
        m_AddMoreButton.setMnemonic(SalsaResource.getChar("BUTTON_ADD_MORE_MNEMONIC"));
        buttonPanel.add(m_AddMoreButton);
		m_CurrentFocusButton = m_AddMoreButton;

        // Create the Close Button
        m_CloseButton = new JButton(SalsaResource.getString("BUTTON_CLOSE"));
        m_CloseButton.setMnemonic(SalsaResource.getChar("BUTTON_CLOSE_MNEMONIC"));
        buttonPanel.add(m_CloseButton);

        // Create the Help Button
        m_HelpButton = new JButton(SalsaResource.getString("BUTTON_HELP"));
        m_HelpButton.setMnemonic(SalsaResource.getChar("BUTTON_HELP_MNEMONIC"));
        // Tab from Help wraps back to Add More.
        m_HelpButton.setNextFocusableComponent(m_AddMoreButton);
        // Without a broker the Help button is still shown but has no action, and F1 is not bound.
        if(m_HelpBroker != null){
            m_HelpListener = new HelpActionListener();
            m_HelpButton.addActionListener(m_HelpListener);
            getRootPane().registerKeyboardAction(m_HelpListener,
            		KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, false),
            		JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
        buttonPanel.add(m_HelpButton);

        container.add(buttonPanel, BorderLayout.SOUTH);

        // Set the title for this Stage
        //
        this.setTitle(SalsaResource.getString("TITLE_INCOMPLETE_PATH_DIALOG"));

		// Runs before this dialog registers its own Escape key and window listener below.
		removeAllListeners();

        // Escape works anywhere in the window and is treated as Close.
        getRootPane().registerKeyboardAction(m_EscapeKeyListener,
        		KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
        		JComponent.WHEN_IN_FOCUSED_WINDOW);

		addWindowListener(new WindowAdapter()
			{
				// Closing through the window frame also records ID_EXIT.
				public void windowClosing(WindowEvent unused)
				{
					Trace.println(35,
						"Incomplete path dialog closing event");
					mExitButton_Action();
				}

				public void windowActivated(WindowEvent event)
				{
					// Move focus away and back so the recorded button regains it
					SwingUtilities.invokeLater(new Runnable()
		                {
		                    public void run()
		                    {
								// The intermediate button is Help when Close was recorded and
								// Close otherwise, so focus always moves away and back. Example:
								// with Add More recorded, Close is focused, then Add More, and
								// m_Lock returns to 0.
								m_Lock--;

								if (m_CurrentFocusButton == m_CloseButton)
								{
									m_HelpButton.requestFocus();
								}
								else
								{
									m_CloseButton.requestFocus();
								}
								m_CurrentFocusButton.requestFocus();
								m_Lock++;
		                    }
		                });
				}
				public void windowOpened(WindowEvent unused)
				{
					// On first opening, Add More gets the focus.
					m_AddMoreButton.requestFocus();
				}
			} ); // win l

        m_AddMoreButton.addActionListener(this);
        m_CloseButton.addActionListener(this);

		m_AddMoreButton.addFocusListener(m_FocusListener);
		m_CloseButton.addFocusListener(m_FocusListener);
		m_HelpButton.addFocusListener(m_FocusListener);

        super.setInitialFocusTo(m_AddMoreButton);
    }

    /**
     * Removes the Escape and F1 bindings from the root pane before the dialog is disposed.
     */
    public void dispose() {
		JComponent	 rootPane = getRootPane();

		if (rootPane != null)
		{
			rootPane.unregisterKeyboardAction(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false));
			rootPane.unregisterKeyboardAction(
				KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, false));
		}

        super.dispose();
    }

    public int getResult()
    {
        return m_Result;
    }

    /**
     * The one exit path shared by the Close button, the Escape key and the window-close event.
     */
    final void mExitButton_Action()
    {
        m_Result = ID_EXIT;
        super.closeWindow();
    }


	private class EscapeKeyListener implements ActionListener
	{

		EscapeKeyListener()
		{
		}

		public void actionPerformed(ActionEvent ae)
		{
			mExitButton_Action();
		}

	} // end class EscapeKeyListener


    private class HelpActionListener implements ActionListener{

	HelpActionListener() {}
	/**
	 * Opens the "incomplete_path" help topic for this dialog, anchored to the Help button.
	 */
	public void actionPerformed(ActionEvent ae){
	    m_HelpBroker.setCurrentID("incomplete_path");
	    m_HelpBroker.initForDialog(m_HelpButton);
	    m_HelpBroker.setDisplayed(true);
	}

    } //end class HelpActionListener


	private static class FocusRecoder extends FocusAdapter
	{
		private final IncompletePathDialog dialog;
		FocusRecoder(IncompletePathDialog dialog)
		{
			super();
			this.dialog = dialog;
		}

		public void focusGained(FocusEvent e)
		{
			// Focus gains on components other than the three buttons are ignored, as are any gains
			// delivered while the lock is nonzero.
			if (dialog.m_Lock == 0)
			{
				if (e.getComponent().equals(dialog.m_AddMoreButton))
				{
					dialog.m_CurrentFocusButton = dialog.m_AddMoreButton;
				}
				else if (e.getComponent().equals(dialog.m_CloseButton))
				{
					dialog.m_CurrentFocusButton = dialog.m_CloseButton;
				}
				else if (e.getComponent().equals(dialog.m_HelpButton))
				{
					dialog.m_CurrentFocusButton = dialog.m_HelpButton;
				}
			}
		}
	} // end class FocusRecoder
}


/* End IncompletePathDialog */
