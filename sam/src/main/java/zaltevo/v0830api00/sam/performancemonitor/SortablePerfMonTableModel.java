/*
 * Wraps a PerfMonTableModel and shows its rows through m_Index, which maps each view row to a
 * model row. Every change in the wrapped model rebuilds and re-sorts the index before this model's
 * own listeners are told, so the chosen order holds as the figures refresh.
 */
package zaltevo.v0830api00.sam.performancemonitor;

import zaltevo.v0830api00.sam.SortableJTable;

import java.util.Arrays;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Shows the rows of a PerfMonTableModel in the order of the column last sorted by;
 * the order is kept as the figures change.
 */
class SortablePerfMonTableModel extends AbstractTableModel implements SortableJTable.Sorter, TableModelListener
{
	private PerfMonTableModel m_Model;
	private Integer[] m_Index = new Integer[0];
	/**
	 * -1 means unsorted, with rows in model order.
	 */
	private int m_SortColumn = -1;
	private boolean m_Ascending = true;

	SortablePerfMonTableModel(PerfMonTableModel model)
	{
		m_Model = model;
		m_Model.addTableModelListener(this);
		sort();
	}

	public void sortByColumn(int column, boolean ascending)
	{
		m_SortColumn = column;
		m_Ascending = ascending;
		sort();
		fireTableDataChanged();
	}

	public void tableChanged(TableModelEvent e)
	{
		sort();
		fireTableDataChanged();
	}

	private void sort()
	{
		m_Index = new Integer[m_Model.getRowCount()];
		for (int i = 0; i < m_Index.length; i++) {
			m_Index[i] = Integer.valueOf(i);
		}
		if (m_SortColumn >= 0) {
			// All values of one column share a class (String, Long or Double), so the cast to
			// Comparable holds. Arrays.sort on objects is stable, so equal values keep model
			// order. Descending order only negates the result.
			Arrays.sort(m_Index, (a, b) -> {
				int order = ((Comparable) m_Model.getValueAt(a.intValue(), m_SortColumn)).compareTo(
					m_Model.getValueAt(b.intValue(), m_SortColumn));
				return m_Ascending ? order : -order;
			});
		}
	}

	public int getRowCount()
	{
		return m_Index.length;
	}

	public int getColumnCount()
	{
		return m_Model.getColumnCount();
	}

	public String getColumnName(int column)
	{
		return m_Model.getColumnName(column);
	}

	public Class getColumnClass(int column)
	{
		return m_Model.getColumnClass(column);
	}

	public Object getValueAt(int row, int column)
	{
		return m_Model.getValueAt(m_Index[row].intValue(), column);
	}
}
