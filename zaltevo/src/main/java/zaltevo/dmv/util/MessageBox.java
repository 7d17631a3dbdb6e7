package zaltevo.dmv.util;

import zaltevo.dmv.ModalSupportHelpBroker;
import zaltevo.dmv.SalsaResource;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * Dialog showing an icon, a wrapped read-only message and a row of buttons chosen by an MB_ code.
 * The pressed button is recorded as an ID_ code and read back with getResponse().
 */
public class MessageBox extends ParentModalDialog
{
	public static final int ICON_NONE = 0;

	public static final int ICON_QUESTION = 1;
	public static final int ICON_WARNING = 2;
	public static final int ICON_INFORMATION = 3;
	public static final int ICON_RESCAN = 4;
	public static final int ICON_AUTO_DISCOVER_CONFIRM = 5;
	/**
	 * The ICON_, MB_, DEF_ and ID_ values are all distinct. A value passed to the wrong parameter
	 * therefore falls into a default branch rather than matching some other case.
	 */
	public static final int ICON_ERROR = 19;

	public static final int MB_OK = 6;
	public static final int MB_OK_HELP = 7;
	public static final int MB_OKCANCEL = 8;
	public static final int MB_YESNO = 9;
	public static final int MB_YESDOTNO = 10;
	public static final int MB_YESNOCANCEL = 20;
	public static final int MB_CANCEL = 21;
	public static final int MB_RETRY_CANCEL = 22;
	public static final int MB_YES_NO_HELP = 24;
	public static final int MB_EDIT_EXECUTE = 25;

	public static final int DEF_BUTTON1 = 11;
	public static final int DEF_BUTTON2 = 12;
	public static final int DEF_BUTTON3 = 13;

	public static final int ID_OK = 14;
	public static final int ID_YES = 15;
	public static final int ID_CANCEL = 16;
	public static final int ID_NO = 17;
	public static final int ID_HELP = 18;
	public static final int ID_RETRY = 23;
	public static final int ID_EDIT = 26;
	public static final int ID_EXECUTE = 27;

	/**
	 * setButtons() overwrites this with the response reported when the box is closed without
	 * pressing a button.
	 */
	int m_Response = ID_CANCEL;
	int m_buttonConfig = -1;
	int m_defaultButton = -1;
	boolean m_firstFocus = true;

	GridBagLayout m_IconTextPanelLayout = new GridBagLayout();
	Insets m_IconLabelInsets = new Insets( 15, 15, 0, 5 );
	Insets m_LogoLabelInsets = new Insets( 15, 15, 0, 5 );
	Insets m_TextAreaInsets = new Insets( 15, 15, 0, 15 );
	JPanel m_IconTextPanel;

	protected JLabel m_IconLabel;
	protected JLabel m_LogoLabel;
	JTextArea m_Text;
	JPanel m_ButtonPanel;

	ButtonListener m_ButtonListener = new ButtonListener();

	JButton m_OkButton;
	JButton m_CancelButton;
	JButton m_YesButton;
	JButton m_NoButton;
	JButton m_HelpButton;
	JButton m_RetryButton;
	JButton m_EditButton;
	JButton m_ExecuteButton;

	//Help support for the help button of message boxes.
	ModalSupportHelpBroker m_HelpBroker = null;
	String m_HelpID;
	DialogWindowListener m_DialogWindowListener;

	/**
		Construct MessageBox associated with applet, including title,
		iconType, button type and default button type.
		@param applet associated Applet.
		@param title Title of message box.
		@param text Content of message box.
		@param iconIndex Index indicated icon to display.
		@param btnType Controls which buttons are displayed.
		@param defBtn Controls which button will receive the default focus.
		@param isModal Boolean indicating if message box is modal or not.
	*/
	public MessageBox( Applet applet, 
		String title,
		String text, 
		int iconIndex,
		int btnType,
		int defBtn,
		boolean isModal )
	{
		// Order matters: setupMessageBox creates the labels that setIcon uses, and
		// setTextAreaBounds must run last because it measures the icon and sizes the window.
		super( applet, isModal );

		setupMessageBox( title, text, btnType, defBtn );
		setIcon( iconIndex );
		setTextAreaBounds( text );
	}

	/**
		Construct MessageBox associated with applet, including title,
		an icon, button type and default button type.
		@param applet associated Applet.
		@param title Title of message box.
		@param text Content of message box.
		@param icon icon to display.
		@param btnType Controls which buttons are displayed.
		@param defBtn Controls which button will receive the default focus.
		@param isModal Boolean indicating if message box is modal or not.
	*/
	public MessageBox( Applet applet, 
		String title,
		String text, 
		Icon icon,
		int btnType,
		int defBtn,
		boolean isModal )
	{
		super( applet, isModal );

		setupMessageBox( title, text, btnType, defBtn );
		// Constructors taking an Icon skip setIcon, so both labels always stay in the panel even
		// when the icon is null.
		m_IconLabel.setIcon( icon );
		setTextAreaBounds( text );
	}

	/**
		Construct MessageBox associated with the given window, including title,
		iconType, button type and default button type.
		@param owner Parent window.
		@param title Title of message box.
		@param text Content of message box.
		@param iconIndex Index indicated icon to display.
		@param btnType Controls which buttons are displayed.
		@param defBtn Controls which button will receive the default focus.
	*/
	public MessageBox( Window owner,
		String title, 
		String text, 
		int iconIndex, 
		int btnType, 
		int defBtn )
	{
		super( owner );

		setupMessageBox( title, text, btnType, defBtn );
		setIcon( iconIndex );
		setTextAreaBounds( text );
	}

	/**
		Construct MessageBox associated with the given window, including title,
		iconType, button type and default button type.
		@param owner Parent window.
		@param title Title of message box.
		@param text Content of message box.
		@param iconIndex Index indicated icon to display.
		@param btnType Controls which buttons are displayed.
		@param defBtn Controls which button will receive the default focus.
		@param isModal Boolean indicating if message box is modal or not.
	*/
	public MessageBox( Window owner,
		String title, 
		String text, 
		int iconIndex, 
		int btnType, 
		int defBtn,
		boolean isModal )
	{
		super( owner, isModal );

		setupMessageBox( title, text, btnType, defBtn );
		setIcon( iconIndex );
		setTextAreaBounds( text );
	}

	/**
		Construct MessageBox associated with the given window, including title,
		an icon, button type and default button type.
		@param owner Parent window.
		@param title Title of message box.
		@param text Content of message box.
		@param icon Icon to display.
		@param btnType Controls which buttons are displayed.
		@param defBtn Controls which button will receive the default focus.
	*/
	public MessageBox( Window owner,
		String title, 
		String text, 
		Icon icon, 
		int btnType, 
		int defBtn )
	{
		super( owner );

		setupMessageBox( title, text, btnType, defBtn );
		m_IconLabel.setIcon( icon );
		setTextAreaBounds( text );
	}

	/**
		Construct MessageBox associated with the given window, including title,
		icon, a logo, button type and default button type.
		@param owner Parent window.
		@param title Title of message box.
		@param text Content of message box.
		@param icon Icon to display.
		@param logoIcon Logo icon.
		@param btnType Controls which buttons are displayed.
		@param defBtn Controls which button will receive the default focus.
	*/
	public MessageBox( Window owner,
		String title, 
		String text, 
		Icon icon, 
		Icon logoIcon,
		int btnType, 
		int defBtn )
	{
		super( owner );

		setupMessageBox( title, text, btnType, defBtn );
		m_IconLabel.setIcon( icon );
		m_LogoLabel.setIcon( logoIcon );
		setTextAreaBounds( text );
	}

	/**
		Construct MessageBox associated with the given window, including title,
		an icon, button type and default button type.
		@param owner Parent window.
		@param title Title of message box.
		@param text Content of message box.
		@param icon Icon to display.
		@param btnType Controls which buttons are displayed.
		@param defBtn Controls which button will receive the default focus.
		@param isModal Boolean indicating if message box is modal or not.
	*/
	public MessageBox( Window owner,
		String title, 
		String text, 
		Icon icon, 
		int btnType, 
		int defBtn,
		boolean isModal )
	{
		super( owner, isModal );

		setupMessageBox( title, text, btnType, defBtn );
		m_IconLabel.setIcon( icon );
		setTextAreaBounds( text );
	}

	protected void closeWindow()
	{
		super.closeWindow();
	}

	/**
	 * Called to free resources used by this object.
	 */
	public void dispose()
	{
		JRootPane rootPane = getRootPane();
		Object tmpObj = null;

		if( null != rootPane )
		{
			// Drops the F1 binding before the root pane is detached below.
			rootPane.unregisterKeyboardAction( KeyStroke.getKeyStroke( KeyEvent.VK_F1, 0, false ) );
			if( null != rootPane.getContentPane() )
				getRootPane().getContentPane().removeAll();
		}

		removeWindowListener( m_DialogWindowListener );
		m_DialogWindowListener = null;

		// Also nulls every button field, so a later ButtonListener event can match no button.
		removeButtonListeners();
		
		//Don't remove the button listener with a removeActionListener because we removed the
		//buttons -- this just clears our own reference.
		m_ButtonListener = null;

		// After this getRootPane() returns null, so a second dispose() skips the unregister and
		// content removal above.
		setRootPane( null );

		super.dispose();
	}

	/**
		Retrieves the code indicating the action selected by the user. Following are
		valid responses:
			MessageBox.ID_OK, MessageBox.ID_YES, MessageBox.ID_NO, MessageBox.ID_CANCEL,
			MessageBox.ID_RETRY, MessageBox.ID_EDIT, MessageBox.ID_EXECUTE.
	*/
	public int getResponse()
	{
		return m_Response;
	}

	/**
		Removes the action listeners from the buttons and clears the button references.
	*/
	public void removeButtonListeners()
	{
		if ( null != m_OkButton )
		{
			m_OkButton.removeActionListener( m_ButtonListener );
			m_OkButton = null;
		}
		if ( null != m_CancelButton )
		{
			m_CancelButton.removeActionListener( m_ButtonListener );
			m_CancelButton = null;
		}
		if ( null != m_YesButton )
		{
			m_YesButton.removeActionListener( m_ButtonListener );
			m_YesButton = null;
		}
		if ( null != m_NoButton )
		{
			m_NoButton.removeActionListener( m_ButtonListener );
			m_NoButton = null;
		}
		if ( null != m_HelpButton )
		{
			m_HelpButton.removeActionListener( m_ButtonListener );
			m_HelpButton = null;
		}
		if ( null != m_RetryButton )
		{
			m_RetryButton.removeActionListener( m_ButtonListener );
			m_RetryButton = null;
		}
		if ( null != m_EditButton )
		{
			m_EditButton.removeActionListener( m_ButtonListener );
			m_EditButton = null;
		}
		if ( null != m_ExecuteButton )
		{
			m_ExecuteButton.removeActionListener( m_ButtonListener );
			m_ExecuteButton = null;
		}
	}

	/**
		Sets the focus on the default button of the current button configuration.
	*/
	void setButtonFocus()
	{
		JComponent compObj = null;

		// A config matching no case leaves compObj null and nothing gets focus, even though
		// setButtons() built OK and Cancel for it.
		switch( m_buttonConfig )
		{
			case MB_OK:
				compObj = m_OkButton;
				break;
			case MB_OK_HELP:
				// Any default other than DEF_BUTTON1 picks the second button. In three-button
				// cases below, anything other than DEF_BUTTON1 or DEF_BUTTON2 picks the third.
				if ( m_defaultButton == DEF_BUTTON1 )
					compObj = m_OkButton;
				else
					compObj = m_HelpButton;
				break;
			case MB_OKCANCEL:
				if ( m_defaultButton == DEF_BUTTON1 )
					compObj = m_OkButton;
				else
					compObj = m_CancelButton;
				break;
			case MB_YESNO:
			case MB_YESDOTNO:
				if ( m_defaultButton == DEF_BUTTON1 )
					compObj = m_YesButton;
				else
					compObj = m_NoButton;
				break;
			case MB_YESNOCANCEL:
				if ( m_defaultButton == DEF_BUTTON1 )
					compObj = m_YesButton;
				else if ( m_defaultButton == DEF_BUTTON2 )
					compObj = m_NoButton;
				else
					compObj = m_CancelButton;
				break;
			case MB_CANCEL:
				compObj = m_CancelButton;
				break;
			case MB_RETRY_CANCEL:
				if ( m_defaultButton == DEF_BUTTON1 )
					compObj = m_RetryButton;
				else
					compObj = m_CancelButton;
				break;
			case MB_YES_NO_HELP:
				if ( m_defaultButton == DEF_BUTTON1 )
					compObj = m_YesButton;
				else if ( m_defaultButton == DEF_BUTTON2 )
					compObj = m_NoButton;
				else
					compObj = m_HelpButton;
				break;
			case MB_EDIT_EXECUTE:
				if ( m_defaultButton == DEF_BUTTON1 )
					compObj = m_EditButton;
				else if ( m_defaultButton == DEF_BUTTON2 )
					compObj = m_ExecuteButton;
				else
					compObj = m_CancelButton;
				break;
		}

		if ( null != compObj )
			compObj.requestFocus();
	}

	void setButtons()
	{
		// Each case presets m_Response for a close without a button press: ID_OK when OK is the
		// only choice (with or without Help), ID_NO for yes/no layouts, ID_CANCEL otherwise.
		// Unknown configs get OK and Cancel.
		switch( m_buttonConfig )
		{
			case MB_OK :
				m_OkButton = new JButton();
				m_OkButton.setText( SalsaResource.getString( "BUTTON_OK" ) );
				m_ButtonPanel.add( m_OkButton );
				m_OkButton.addActionListener( m_ButtonListener );
				m_Response = ID_OK;
				break;

			case MB_OK_HELP :
				m_OkButton = new JButton();
				m_OkButton.setText( SalsaResource.getString( "BUTTON_OK" ) );
				m_ButtonPanel.add( m_OkButton );
				m_HelpButton = new JButton();
				m_HelpButton.setText( SalsaResource.getString( "BUTTON_HELP" ) );
				m_HelpButton.setMnemonic( SalsaResource.getChar( "BUTTON_HELP_MNEMONIC" ) );
				m_ButtonPanel.add( m_HelpButton );
				m_OkButton.addActionListener( m_ButtonListener );
				m_HelpButton.addActionListener( m_ButtonListener );
				m_Response = ID_OK;
				break;

			case MB_YES_NO_HELP :
				m_YesButton = new JButton();
				m_YesButton.setText( SalsaResource.getString( "BUTTON_YES" ) );
				m_YesButton.setMnemonic( SalsaResource.getChar( "BUTTON_YES_MNEMONIC" ) );
				m_ButtonPanel.add( m_YesButton );
				m_NoButton = new JButton();
				m_NoButton.setText( SalsaResource.getString( "BUTTON_NO" ) );
				m_NoButton.setMnemonic( SalsaResource.getChar( "BUTTON_NO_MNEMONIC" ) );
				m_ButtonPanel.add( m_NoButton );
				m_HelpButton = new JButton();
				m_HelpButton.setText( SalsaResource.getString( "BUTTON_HELP" ) );
				m_HelpButton.setMnemonic( SalsaResource.getChar( "BUTTON_HELP_MNEMONIC" ) );
				m_ButtonPanel.add( m_HelpButton );
				m_YesButton.addActionListener( m_ButtonListener );
				m_NoButton.addActionListener( m_ButtonListener );
				m_HelpButton.addActionListener( m_ButtonListener );
				m_Response = ID_NO;
				break;

			case MB_OKCANCEL :
				m_OkButton = new JButton();
				m_OkButton.setText( SalsaResource.getString( "BUTTON_OK" ) );
				m_ButtonPanel.add( m_OkButton );
				m_CancelButton = new JButton();
				m_CancelButton.setText( SalsaResource.getString( "BUTTON_CANCEL" ) );
				m_ButtonPanel.add( m_CancelButton );
				m_OkButton.addActionListener( m_ButtonListener );
				m_CancelButton.addActionListener( m_ButtonListener );
				m_Response = ID_CANCEL;
				break;

			case MB_YESNO :
				m_YesButton = new JButton();
				m_YesButton.setText( SalsaResource.getString( "BUTTON_YES" ) );
				m_YesButton.setMnemonic( SalsaResource.getChar( "BUTTON_YES_MNEMONIC" ) );
				m_ButtonPanel.add( m_YesButton );
				m_NoButton = new JButton();
				m_NoButton.setText( SalsaResource.getString( "BUTTON_NO" ) );
				m_NoButton.setMnemonic( SalsaResource.getChar( "BUTTON_NO_MNEMONIC" ) );
				m_ButtonPanel.add( m_NoButton );
				m_YesButton.addActionListener( m_ButtonListener );
				m_NoButton.addActionListener( m_ButtonListener );
				m_Response = ID_NO;
				break;

			case MB_YESDOTNO :
				m_YesButton = new JButton();
				m_YesButton.setText( SalsaResource.getString( "BUTTON_YESDOT" ) );
				m_YesButton.setMnemonic( SalsaResource.getChar( "BUTTON_YESDOT_MNEMONIC" ) );
				m_ButtonPanel.add( m_YesButton );
				m_NoButton = new JButton();
				m_NoButton.setText( SalsaResource.getString( "BUTTON_NO" ) );
				m_NoButton.setMnemonic( SalsaResource.getChar( "BUTTON_NO_MNEMONIC" ) );
				m_ButtonPanel.add( m_NoButton );
				m_YesButton.addActionListener( m_ButtonListener );
				m_NoButton.addActionListener( m_ButtonListener );
				m_Response = ID_NO;
				break;

			case MB_YESNOCANCEL :
				m_YesButton = new JButton();
				m_YesButton.setText( SalsaResource.getString( "BUTTON_YES" ) );
				m_YesButton.setMnemonic( SalsaResource.getChar( "BUTTON_YES_MNEMONIC" ) );
				m_ButtonPanel.add( m_YesButton );
				m_NoButton = new JButton();
				m_NoButton.setText( SalsaResource.getString( "BUTTON_NO" ) );
				m_NoButton.setMnemonic( SalsaResource.getChar( "BUTTON_NO_MNEMONIC" ) );
				m_ButtonPanel.add( m_NoButton );
				m_CancelButton = new JButton();
				m_CancelButton.setText( SalsaResource.getString( "BUTTON_CANCEL" ) );
				m_ButtonPanel.add( m_CancelButton );
				m_YesButton.addActionListener( m_ButtonListener );
				m_NoButton.addActionListener( m_ButtonListener );
				m_CancelButton.addActionListener( m_ButtonListener );
				m_Response = ID_CANCEL;
				break;

			case MB_RETRY_CANCEL :
				m_RetryButton = new JButton();
				m_RetryButton.setText( SalsaResource.getString( "BUTTON_RETRY" ) );
				m_RetryButton.setMnemonic( SalsaResource.getChar( "BUTTON_RETRY_MNEMONIC" ) );
				m_ButtonPanel.add( m_RetryButton );
				m_CancelButton = new JButton();
				m_CancelButton.setText( SalsaResource.getString( "BUTTON_CANCEL" ) );
				m_ButtonPanel.add( m_CancelButton );
				m_RetryButton.addActionListener( m_ButtonListener );
				m_CancelButton.addActionListener( m_ButtonListener );
				m_Response = ID_CANCEL;
				break;

			case MB_EDIT_EXECUTE :  

				m_EditButton = new JButton();
				m_EditButton.setText( SalsaResource.getString( "BUTTON_EDIT" ) );
				m_EditButton.setMnemonic( SalsaResource.getChar( "BUTTON_EDIT_MNEMONIC" ) );
				m_ButtonPanel.add( m_EditButton );
				m_ExecuteButton = new JButton();
				m_ExecuteButton.setText( SalsaResource.getString( "BUTTON_EXECUTE" ) );
				m_ExecuteButton.setMnemonic( SalsaResource.getChar( "BUTTON_EXECUTE_MNEMONIC" ) );
				m_ButtonPanel.add( m_ExecuteButton );
				m_CancelButton = new JButton();
				m_CancelButton.setText( SalsaResource.getString( "BUTTON_CANCEL" ) );
				m_CancelButton.setMnemonic( SalsaResource.getChar( "BUTTON_CANCEL_MNEMONIC" ) );
				m_ButtonPanel.add( m_CancelButton );
				m_EditButton.addActionListener( m_ButtonListener );
				m_ExecuteButton.addActionListener( m_ButtonListener );
				m_CancelButton.addActionListener( m_ButtonListener );
				m_Response = ID_CANCEL;
				break;

			case MB_CANCEL :
				m_CancelButton = new JButton();
				m_CancelButton.setText( SalsaResource.getString( "BUTTON_CANCEL" ) );
				m_ButtonPanel.add( m_CancelButton );
				m_CancelButton.addActionListener( m_ButtonListener );
				m_Response = ID_CANCEL;
				break;

			default :
				m_OkButton = new JButton();
				m_OkButton.setText( SalsaResource.getString( "BUTTON_OK" ) );
				m_ButtonPanel.add( m_OkButton );
				m_CancelButton = new JButton();
				m_CancelButton.setText( SalsaResource.getString( "BUTTON_CANCEL" ) );
				m_ButtonPanel.add( m_CancelButton );
				m_OkButton.addActionListener( m_ButtonListener );
				m_CancelButton.addActionListener( m_ButtonListener );
				m_Response = ID_CANCEL;
				break;
		}
	}

	/**
		Enable help support for this message box.
		@param helpBroker ModalSupportHelpBroker.
		@param helpId String indicating help id.
	*/
	public void setHelpID( ModalSupportHelpBroker helpBroker, String helpId )
	{
		// Only MB_OK_HELP and MB_YES_NO_HELP create a Help button. For any other layout this call
		// does nothing and m_HelpID and m_HelpBroker stay unset.
		if ( null != helpBroker )
		{
			if ( null != m_HelpButton )
			{
				m_HelpID = helpId;
				m_HelpBroker = helpBroker;
				helpBroker.enableHelpOnButton( m_HelpButton, helpId, null );
				helpBroker.enableHelpKey( getRootPane(), helpId, null );
			}
		}
	}

	/**
		Sets the type of icon displayed in the message box.
	*/
	protected void setIcon( int iconIndex )
	{
		Icon iconObj = null;

		switch( iconIndex )
		{
			// Both labels are nulled here, and setTextAreaBounds relies on its null check for this
			// case. Later code that dereferences m_IconLabel or m_LogoLabel must allow for null.
			case ICON_NONE :
				m_IconTextPanel.remove( m_IconLabel );
				m_IconTextPanel.remove( m_LogoLabel );
				m_IconLabel = null;
				m_LogoLabel = null;
				break;

			case ICON_QUESTION :
				m_IconLabel.setIcon( javax.swing.UIManager.getIcon( "OptionPane.questionIcon" ) );
				break;

			case ICON_WARNING :

				m_IconLabel.setIcon( javax.swing.UIManager.getIcon( "OptionPane.warningIcon" ) );
				break;

			case ICON_INFORMATION :
				m_IconLabel.setIcon( javax.swing.UIManager.getIcon( "OptionPane.informationIcon" ) );
				break;

			case ICON_ERROR :
				m_IconLabel.setIcon( javax.swing.UIManager.getIcon( "OptionPane.errorIcon" ) );
				break;

			case ICON_RESCAN :
				iconObj = SalsaResource.getIcon( getClass(), "ICON_RESCAN_CONFIRM" );
				m_IconLabel.setIcon( iconObj );
				break;

			case ICON_AUTO_DISCOVER_CONFIRM :
				iconObj = SalsaResource.getIcon( getClass(), "ICON_AUTO_DISCOVER_CONFIRM" );
				m_IconLabel.setIcon( iconObj );
				break;
				
			// An unknown index hides both labels but keeps the references, so later setIcon calls
			// on them do not throw, yet nothing is shown.
			default :
				m_IconTextPanel.remove( m_IconLabel );
				m_IconTextPanel.remove( m_LogoLabel );
				break;
		}
	}

	/**
		Computes and sets the bounds of the message text area based on
		the message and size of the frame.
	*/
	private void setTextAreaBounds( String text )
	{
		// Example: 400x200 box with a 32-pixel-wide icon gives width 32+15+5+15+15 = 82, so the
		// text is 318 wide. With a button panel H tall, the text is 200-(H+15) high.
		int width = 0;
		int height = 0;
		Rectangle rect = null;
		Dimension dimObj = getSize();

		if ( null != m_IconLabel )
		{
			if ( null != m_IconLabel.getIcon() )
				width += m_IconLabel.getPreferredSize().width + m_IconLabelInsets.left + m_IconLabelInsets.right;
		}

		width += m_TextAreaInsets.left + m_TextAreaInsets.right;

		rect = m_Text.getBounds();

		height += m_ButtonPanel.getPreferredSize().height + m_TextAreaInsets.top + m_TextAreaInsets.bottom;

		rect.height = dimObj.height - height;
		rect.width = dimObj.width - width;

		m_Text.setBounds( rect );
		// The text is set only after the width is fixed, so its wrapped height is measured against
		// that width.
		m_Text.setText( text );

		// The final height is at least 105. For example, a preferred height of 90 gives 105, and a
		// preferred height of 150 gives 155.
		if( getPreferredSize().height < 100 )  
		   setSize( getPreferredSize().width, 105); // extra height so the text area is not hidden under the buttons
		else	
		   setSize( getPreferredSize().width, getPreferredSize().height + 5); // extra height so the text area is not hidden under the buttons
	}

	private void setupMessageBox( String title,
		String text,
		int buttonConfig, 
		int defaultButton )
	{
		BorderLayout layout = new BorderLayout( 0, 0 );
		GridBagConstraints constraints = null;

		getContentPane().setLayout( layout );
		// The 400x200 size is only the starting point that setTextAreaBounds measures from. The
		// user cannot resize the box afterwards.
		setResizable( false );
		setSize( 400, 200 );

		//Set up the constraints for the icon/text panel
		m_IconTextPanel = new JPanel();
		m_IconTextPanel.setLayout( m_IconTextPanelLayout );

		m_IconLabel = new JLabel();
		m_IconLabel.setText( "" );
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.anchor = GridBagConstraints.SOUTH;
		constraints.insets = m_IconLabelInsets;
		m_IconTextPanelLayout.setConstraints( m_IconLabel, constraints );
		m_IconTextPanel.add( m_IconLabel );

		//add the logo icon label to the panel
		m_LogoLabel = new JLabel();
		m_LogoLabel.setText( "" );
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.insets = m_LogoLabelInsets;
		m_IconTextPanelLayout.setConstraints( m_LogoLabel, constraints );
		m_IconTextPanel.add( m_LogoLabel );

		m_Text = new JTextArea();
		m_Text.setText( "" );
		m_Text.setBorder( null );
		m_Text.setMargin( new Insets( 0, 0, 0, 0 ) );
		m_Text.setLineWrap( true );
		m_Text.setWrapStyleWord( true );
		// The text area is disabled so it takes no input. Color(0) is black, which keeps disabled
		// text and any selection black instead of greyed.
		m_Text.setSelectionColor( new Color( 0 ) );
		m_Text.setDisabledTextColor( new Color( 0 ) );
		m_Text.setFont( new Font( "SansSerif", Font.PLAIN, 12 ) );
		m_Text.setEditable( false );
		m_Text.setEnabled( false );
		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 0;
		// Spans both the icon row and the logo row.
		constraints.gridheight = 2;
		constraints.gridwidth = 1;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.WEST;
		// REMAINDER replaces the gridwidth of 1 set above, so the text takes the rest of the row.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.insets = m_TextAreaInsets;
		m_IconTextPanelLayout.setConstraints( m_Text, constraints );
		m_IconTextPanel.add( m_Text );

		m_ButtonPanel = new JPanel();
		m_ButtonPanel.setLayout( new FlowLayout( FlowLayout.CENTER, 20, 12 ) );

		getContentPane().add( "Center", m_IconTextPanel );
		getContentPane().add( "South", m_ButtonPanel );

		m_buttonConfig = buttonConfig;
		m_defaultButton = defaultButton;

		setTitle( title );
		// Must follow the assignments above and the creation of m_ButtonPanel, since setButtons
		// reads m_buttonConfig and adds to that panel.
		setButtons();

		m_DialogWindowListener = new DialogWindowListener( this );
		addWindowListener( m_DialogWindowListener );
	}

	private class ButtonListener implements ActionListener
	{
		ButtonListener()
		{
		}

		public void actionPerformed( ActionEvent e )
		{
			Object source = e.getSource();

			// The Help button sets no response, so m_Response keeps its preset or earlier value.
			if ( source == m_OkButton )
				m_Response = ID_OK;
			else if ( source == m_CancelButton )
				m_Response = ID_CANCEL;
			else if ( source == m_YesButton )
				m_Response = ID_YES;
			else if ( source == m_NoButton )
				m_Response = ID_NO;
			else if ( source == m_RetryButton )
				m_Response = ID_RETRY;
			else if ( source == m_ExecuteButton )
				m_Response = ID_EXECUTE;
			else if ( source == m_EditButton )
				m_Response = ID_EDIT;

			//The help button keeps the dialog open; any other button closes it.
			if ( source != m_HelpButton  )
				dispatchEvent( new WindowEvent( MessageBox.this, WindowEvent.WINDOW_CLOSING )	);

		}
	}

	static class DialogWindowListener extends WindowAdapter
	{
		private final MessageBox owner;

		DialogWindowListener( MessageBox messageBox )
		{
			owner = messageBox;
		}

		public void windowOpened( WindowEvent e )
		{
			// Runs on open, when the window is showing. Focus requests made before then have no
			// effect, and the panel background has been resolved by this point.
			owner.setBackground( owner.m_IconTextPanel.getBackground() );
			owner.m_Text.setBackground( owner.m_IconTextPanel.getBackground() );
			owner.setButtonFocus();
		}
	}
	
}
