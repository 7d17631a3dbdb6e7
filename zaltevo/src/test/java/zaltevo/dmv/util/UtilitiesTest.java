/*
 * Tests that a BusyWindow disables its parent until disposed, and that TextTablePrinter lines a
 * row's second column up with its header when the first cell fills its column's maximum width.
 */
package zaltevo.dmv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JPanel;

import org.junit.Test;

public class UtilitiesTest
{
	@Test
	public void disposingTheBusyWindowEnablesItsParentAgain()
	{
		JPanel parent = new JPanel();
		BusyWindow busy = new BusyWindow(parent);
		assertFalse(parent.isEnabled());
		busy.dispose();
		assertTrue(parent.isEnabled());
	}

	@Test
	public void aCellAsWideAsItsColumnsMaximumWidensTheColumn()
	{
		TextTablePrinter table = new TextTablePrinter(new String[] {"Id", "Name"});
		table.setMaxColWidths(new int[] {5, 10});
		table.addRowData(new String[] {"abcde", "x"});
		// The first cell "abcde" is exactly the five-character limit, yet "x" must start at the
		// same offset as "Name" in the header.
		assertEquals(table.getColHeader().indexOf("Name"), table.getTableData().indexOf("x"));
	}
}
