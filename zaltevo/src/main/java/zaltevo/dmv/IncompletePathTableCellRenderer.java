package zaltevo.dmv;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the cells of the incomplete path table as plain text on white,
 * without selection or focus highlight.
 */
class IncompletePathTableCellRenderer extends DefaultTableCellRenderer
{
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Passing false for selection and focus means no cell is ever drawn highlighted. A null
		// value gets no tooltip.
		super.getTableCellRendererComponent(table, value, false, false, row, column);
		setBackground(Color.white);
		setToolTipText((value == null) ? null : value.toString());
		return this;
	}
}
