/*
 * A modal dialog that shows a copy of the Trace text taken when it opens, and saves that copy to a
 * file the user picks. The save folder is read from and written to the PreferenceStore, and the
 * absence of preferences is handled by catching NullPointerException.
 */
package zaltevo.trace;

import zaltevo.dmv.PreferenceStore;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows what the Trace has kept so far, and saves it to a file. The folder of
 * the last save is remembered in the PreferenceStore.
 */
public class TraceDialog extends JDialog
{
	private JTextArea m_TextArea;

	public TraceDialog(Dialog owner)
	{
		super(owner, "Trace", true);

		// The text is read only once, here, so lines traced while the dialog is open neither
		// appear nor get saved.
		m_TextArea = new JTextArea(Trace.getTrace().getText(), 25, 80);
		m_TextArea.setEditable(false);

		JButton saveButton = new JButton("Save...");
		saveButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				save();
			}
		});

		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				dispose();
			}
		});

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(saveButton);
		buttonPanel.add(closeButton);

		getContentPane().add(new JScrollPane(m_TextArea), BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	private void save()
	{
		// A null folder makes the chooser open in its default folder.
		JFileChooser chooser = new JFileChooser(getSavedDirectory());

		// Cancelling, or an error in the chooser, returns without writing anything.
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
		{
			return;
		}

		File file = chooser.getSelectedFile();
		try
		{
			// FileWriter replaces any existing file of that name.
			FileWriter writer = new FileWriter(file);
			try
			{
				writer.write(m_TextArea.getText());
			}
			finally
			{
				// Closing in finally releases the file even when the write fails.
				writer.close();
			}
			// The folder is remembered only after a complete write, because an IOException skips
			// this line.
			PreferenceStore.getInstance().put(PreferenceStore.TRACEDIALOG_DIR_KEY,
					file.getParent());
		}
		catch (IOException e)
		{
			JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(),
					JOptionPane.ERROR_MESSAGE);
		}
		catch (NullPointerException e)
		{
			// no preferences in this program, the folder is not remembered
		}
	}

	private String getSavedDirectory()
	{
		try
		{
			return (String) PreferenceStore.getInstance().get(
					PreferenceStore.TRACEDIALOG_DIR_KEY);
		}
		catch (NullPointerException e)
		{
			// no preferences in this program
			return null;
		}
	}
}
