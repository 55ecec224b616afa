/*
 * Builds a checkable SWT table with four columns, each given a listener from SortListenerFactory,
 * and fills it with three rows. It then presses column headers by sending Selection events, and
 * checks the resulting row order, the sort direction, and that each row's check and other cells
 * move with it.
 */
package com.eldano.jhaven.importexport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldano.jhaven.importexport.code.SortListenerFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.junit.Test;

/**
 * Sorting a table by a column: each kind of comparison, toggling direction, rows kept whole.
 */
public class SortListenerTest {

	@Test
	public void columnsSortByTheirKindAndToggle() {
		Shell shell = new Shell(Display.getDefault());
		Table table = new Table(shell, SWT.CHECK);
		// Each column's comparison comes from the kind given to the factory; the assertions below
		// fix the order each one must give.
		int[] kinds = {0, 5, 2, 6};
		for (int kind : kinds) {
			new TableColumn(table, SWT.NONE).addListener(SWT.Selection, SortListenerFactory.getListener(kind));
		}
		String[][] rows = {{"10", "01-05-2024", "01-05-2024 1:00:00 PM", "Zeta (A1)"}, {"9", "12-31-2023", "01-05-2024 9:00:00 AM", "alpha (B2)"},
				{"", "bad", "01-04-2024 11:59:59 PM", "Alpha (A1)"}};
		for (String[] row : rows) {
			new TableItem(table, SWT.NONE).setText(row);
		}
		// Checks the "10" row, which the first sort moves to the bottom, to show that the check
		// travels with its text.
		table.getItem(0).setChecked(true);

		table.getColumn(0).notifyListeners(SWT.Selection, null);
		// This is numeric order: text order would put "10" before "9". The empty cell sorts first.
		assertArrayEquals(new String[] {"", "9", "10"}, column(table, 0));
		assertTrue("check stays with its row", table.getItem(2).getChecked());
		assertEquals("Zeta (A1)", table.getItem(2).getText(3));
		// A second press on the same column reverses the order and sets the table's direction to
		// DOWN.
		table.getColumn(0).notifyListeners(SWT.Selection, null);
		assertEquals(SWT.DOWN, table.getSortDirection());
		assertArrayEquals(new String[] {"10", "9", ""}, column(table, 0));

		// A column pressed for the first time sorts ascending: the unparseable "bad" comes first,
		// then the dates by year rather than by text.
		table.getColumn(1).notifyListeners(SWT.Selection, null);
		assertArrayEquals(new String[] {"bad", "12-31-2023", "01-05-2024"}, column(table, 1));
		// 1:00:00 PM sorting after 9:00:00 AM on the same day shows that AM/PM is honoured; text
		// order would reverse them.
		table.getColumn(2).notifyListeners(SWT.Selection, null);
		assertArrayEquals(new String[] {"01-04-2024 11:59:59 PM", "01-05-2024 9:00:00 AM", "01-05-2024 1:00:00 PM"}, column(table, 2));
		// Case is ignored: a case-sensitive order would put "Zeta" ahead of lowercase "alpha".
		table.getColumn(3).notifyListeners(SWT.Selection, null);
		assertArrayEquals(new String[] {"Alpha (A1)", "alpha (B2)", "Zeta (A1)"}, column(table, 3));
		shell.dispose();
	}

	private static String[] column(Table table, int index) {
		String[] texts = new String[table.getItemCount()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = table.getItem(i).getText(index);
		}
		return texts;
	}
}
