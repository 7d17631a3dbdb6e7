/*
 * Renders cells with the default table look, aligns numbers right and text left, and rewrites
 * numeric text with the default locale's formats: Long values as integers, Double values with
 * exactly one decimal, so 7 shows as 7.0.
 */
package zaltevo.v0830api00.sam.performancemonitor;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cells of the performance table: device names left, figures right with one decimal.
 */
class PerfTableCellRenderer extends DefaultTableCellRenderer
{
	private NumberFormat m_IntegerFormat = NumberFormat.getIntegerInstance();
	private NumberFormat m_DecimalFormat = NumberFormat.getNumberInstance();

	PerfTableCellRenderer()
	{
		m_DecimalFormat.setMinimumFractionDigits(1);
		m_DecimalFormat.setMaximumFractionDigits(1);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
												   boolean hasFocus, int row, int column)
	{
		// This call sets the colours, the border and the plain text of the value; the lines below
		// only replace the text of numbers.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setHorizontalAlignment(value instanceof Number ? SwingConstants.RIGHT : SwingConstants.LEFT);
		if (value instanceof Long) {
			setText(m_IntegerFormat.format(value));
		} else if (value instanceof Double) {
			setText(m_DecimalFormat.format(value));
		}
		return this;
	}
}
