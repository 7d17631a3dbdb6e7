/*
 * Asks for a file with a save dialog that opens in the directory remembered from the last
 * successful save. It then writes five header lines from the passed strings, a blank line, the
 * column names, and one line per row in the model's order. Any write failure ends in an error box
 * naming the file, and no directory is remembered then.
 */
package zaltevo.v0830api00.sam.performancemonitor;

import zaltevo.v0830api00.sam.MessageBox;
import zaltevo.v0830api00.sam.PreferenceStoreProvider;

import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Locale;

import javax.swing.JFileChooser;

/**
 * Writes the performance table to a text file the user chooses: the monitoring session's
 * array name, start and stop time, time monitored and polling interval, then the table as
 * comma-separated values.
 */
class SavePerformanceData
{
	private static final String SAVE_DIR_KEY = "zaltevo.v0830api00.sam.performancemonitor.SavePerformanceData_DIR";

	private PerfMonTableModel m_Model;
	private Frame m_Parent;
	private PreferenceStoreProvider m_PreferenceStoreProvider;

	SavePerformanceData(PerfMonTableModel model, Frame parent, PreferenceStoreProvider psp)
	{
		m_Model = model;
		m_Parent = parent;
		m_PreferenceStoreProvider = psp;
	}

	void writeDataToFile(String startTime, String stopTime, String totalTime, String pollInterval, String arrayName)
	{
		// Without a preference store, or with no stored directory, the chooser opens in its
		// default directory.
		JFileChooser chooser = new JFileChooser(m_PreferenceStoreProvider == null ? null :
			(String) m_PreferenceStoreProvider.get(SAVE_DIR_KEY));
		chooser.setDialogTitle(Resource.getString("SAVE_DIALOG_TITLE"));
		if (chooser.showSaveDialog(m_Parent) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = chooser.getSelectedFile();
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(file));
			writer.println(Resource.getString("SAVE_ARRAY_NAME_TEXT") + " " + arrayName);
			writer.println(Resource.getString("START_LABEL_TEXT") + " " + startTime);
			writer.println(Resource.getString("STOP_LABEL_TEXT") + " " + stopTime);
			writer.println(Resource.getString("TIME_MONITORED_LABEL_TEXT") + " " + totalTime);
			writer.println(Resource.getString("SAVE_POLL_INTERVAL_TEXT") + " " + pollInterval);
			writer.println();
			StringBuffer line = new StringBuffer();
			for (int column = 0; column < m_Model.getColumnCount(); column++) {
				line.append(column == 0 ? "" : ",").append(m_Model.getColumnName(column));
			}
			writer.println(line);
			for (int row = 0; row < m_Model.getRowCount(); row++) {
				line.setLength(0);
				for (int column = 0; column < m_Model.getColumnCount(); column++) {
					Object value = m_Model.getValueAt(row, column);
					// Doubles use Locale.ROOT, so the decimal mark is always a point and 12.34
					// becomes 12.3. Commas in names become blanks, so "Vol,1" turns into "Vol 1"
					// and each row line keeps eight fields.
					line.append(column == 0 ? "" : ",").append(value instanceof Double ?
						String.format(Locale.ROOT, "%.1f", value) : value.toString().replace(',', ' '));
				}
				writer.println(line);
			}
			writer.close();
			// PrintWriter hides I/O errors, so checking them after close is what lets a failed
			// write reach the error box.
			if (writer.checkError()) {
				throw new IOException(file.getPath());
			}
			if (m_PreferenceStoreProvider != null) {
				// Remembered only after the whole file was written.
				m_PreferenceStoreProvider.put(SAVE_DIR_KEY, file.getParent());
			}
		} catch (IOException e) {
			new MessageBox(m_Parent,
				Resource.getString("SAVE_ERROR_TITLE"),
				MessageFormat.format(Resource.getString("SAVE_ERROR_TEXT"), new Object[] {file.getPath(), e.getMessage()}),
				MessageBox.ICON_ERROR,
				MessageBox.MB_OK,
				MessageBox.DEF_BUTTON1).setVisible(true);
		}
	}
}
