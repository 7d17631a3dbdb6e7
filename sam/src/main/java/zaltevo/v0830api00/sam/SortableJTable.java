package zaltevo.v0830api00.sam;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Table whose rows are sorted by the column whose header is clicked; a second click on the
 * same header reverses the order. The model sorts: it implements SortableJTable.Sorter.
 */
public class SortableJTable extends JTable
{
	/**
	 * A table model that can order its rows by one column.
	 */
	public interface Sorter extends TableModel
	{
		public void sortByColumn(int column, boolean ascending);
	}

	private int m_SortColumn = -1;
	private boolean m_Ascending = true;

	public SortableJTable()
	{
		getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// columnAtPoint gives a view index, or -1 outside the columns. The index is
				// converted because the user may have moved columns.
				int column = convertColumnIndexToModel(getTableHeader().columnAtPoint(e.getPoint()));
				if (column >= 0 && getModel() instanceof Sorter) {
					// A newly clicked column always starts ascending. A second click on the same
					// column reverses the order.
					m_Ascending = column == m_SortColumn ? !m_Ascending : true;
					m_SortColumn = column;
					((Sorter) getModel()).sortByColumn(column, m_Ascending);
				}
			}
		});
	}
}
