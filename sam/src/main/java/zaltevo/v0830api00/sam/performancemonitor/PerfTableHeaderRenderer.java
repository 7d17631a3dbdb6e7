package zaltevo.v0830api00.sam.performancemonitor;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Header of the performance table: the column name centred, broken into lines at its blanks
 * so that it fits the narrow numeric columns.
 */
class PerfTableHeaderRenderer extends JLabel implements TableCellRenderer
{
	/**
	 * A single instance serves every column; each call reconfigures and returns it.
	 */
	PerfTableHeaderRenderer()
	{
		setHorizontalAlignment(SwingConstants.CENTER);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
												   boolean hasFocus, int row, int column)
	{
		if (table != null && table.getTableHeader() != null) {
			setFont(table.getTableHeader().getFont());
		}
		String text = value == null ? "" : value.toString();
		// "&" is escaped first, so the "&" of "&lt;" is not escaped again. "Total IOs" becomes
		// "Total<br>IOs".
		setText("<html><center>" + text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(" ", "<br>")
				+ "</center></html>");
		return this;
	}
}
