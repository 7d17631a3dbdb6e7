/*
 * Exposes an array of RowData as a Swing table: cells come from each row's getValueAt, headers
 * come from the string bundle, and setNewRowData swaps the rows and tells listeners that all data
 * changed.
 */
package zaltevo.v0830api00.sam.performancemonitor;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the performance monitor: one row per selected device, eight columns.
 */
class PerfMonTableModel extends AbstractTableModel
{
	private static final String[] COLUMN_KEYS = {
		"DEVICES_COLUMN", "TOTAL_IOS_COLUMN", "READ_PERCENT_COLUMN", "CACHE_HIT_PERCENT_COLUMN",
		"CURRENT_KBS_COLUMN", "MAXIMUM_KBS_COLUMN", "CURRENT_IOS_COLUMN", "MAXIMUM_IOS_COLUMN"};

	private RowData[] m_RowData;

	PerfMonTableModel(RowData[] rowData)
	{
		m_RowData = rowData;
	}

	void setNewRowData(RowData[] rowData)
	{
		m_RowData = rowData;
		fireTableDataChanged();
	}

	public int getRowCount()
	{
		return m_RowData.length;
	}

	public int getColumnCount()
	{
		return RowData.COLUMN_COUNT;
	}

	public String getColumnName(int column)
	{
		return Resource.getString(COLUMN_KEYS[column]);
	}

	public Class getColumnClass(int column)
	{
		// Matches what RowData.getValueAt returns: the name, the total I/O count as Long, and the
		// other figures as Double.
		return column == 0 ? String.class : column == 1 ? Long.class : Double.class;
	}

	public Object getValueAt(int row, int column)
	{
		return m_RowData[row].getValueAt(column);
	}
}
