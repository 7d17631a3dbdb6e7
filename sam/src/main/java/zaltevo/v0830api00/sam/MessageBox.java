/*
 * Builds a dialog with an icon, the wrapped text and an OK button, or OK and Cancel, and records
 * which button closed it. The settings are compared only with ICON_ERROR, MB_OKCANCEL and
 * DEF_BUTTON1. Any other value gives the question icon, the OK button alone, or no default button.
 */
package zaltevo.v0830api00.sam;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Message box of the storage array management windows. It may be shown from any
 * thread; a modal box blocks the showing thread until a button closes it.
 */
public class MessageBox extends JDialog
{
	public static final int ICON_QUESTION = 3;
	public static final int ICON_ERROR = 18;

	public static final int MB_OK = 4;
	public static final int MB_OKCANCEL = 8;

	public static final int DEF_BUTTON1 = 10;

	public static final int ID_OK = 14;
	public static final int ID_CANCEL = 16;

	private int m_Response = ID_CANCEL;

	public MessageBox(Frame owner, String title, String text, int iconType, int buttonType, int defaultButton)
	{
		this(owner, title, text, iconType, buttonType, defaultButton, true);
	}

	public MessageBox(Frame owner, String title, String text, int iconType, int buttonType, int defaultButton,
					  boolean isModal)
	{
		super(owner, title, isModal);
		// Disposing on close ends a modal box's wait just as a button does, and leaves the
		// response as it was.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JLabel icon = new JLabel(UIManager.getIcon(iconType == ICON_ERROR ? "OptionPane.errorIcon"
																		  : "OptionPane.questionIcon"));
		icon.setVerticalAlignment(JLabel.TOP);
		JTextArea textArea = new JTextArea(text);
		textArea.setEditable(false);
		textArea.setOpaque(false);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		// The 36 columns fix the width; with line wrap on, long text makes the box taller rather
		// than wider.
		textArea.setColumns(36);
		textArea.setSize(textArea.getPreferredSize().width, Short.MAX_VALUE); // wraps the lines before pack() measures them
		JPanel center = new JPanel(new BorderLayout(15, 0));
		center.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
		center.add(icon, BorderLayout.WEST);
		center.add(textArea, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
		JButton first = addButton(buttons, UIManager.getString("OptionPane.okButtonText"), ID_OK);
		if (buttonType == MB_OKCANCEL) {
			addButton(buttons, UIManager.getString("OptionPane.cancelButtonText"), ID_CANCEL);
		}
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		if (defaultButton == DEF_BUTTON1) {
			// Enter then presses OK.
			getRootPane().setDefaultButton(first);
		}
		pack();
		setResizable(false);
		// Centers the box on its owner, or on the screen when the owner is null.
		setLocationRelativeTo(owner);
	}

	private JButton addButton(JPanel panel, String text, final int response)
	{
		JButton button = new JButton(text);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The response is set before dispose, so the caller reads the button's code as
				// soon as a modal setVisible(true) returns.
				m_Response = response;
				dispose();
			}
		});
		panel.add(button);
		return button;
	}

	/**
	 * @return the code of the button that closed the box (ID_CANCEL when the box was closed otherwise)
	 */
	public int getResponse()
	{
		return m_Response;
	}
}
