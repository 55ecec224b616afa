package com.eldano.jhaven.importexport.code;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Column listeners that sort a table's rows by the selected column. Each selection sorts up, or
 * down when the column is already sorted up; every cell, the check state, the data and the
 * selection move with their row. The type picks how the column's texts compare: 0 as whole
 * numbers (blank first), 1 as text ignoring case, 2 as dates and times MM-dd-yyyy h:mm:ss a, 5 as
 * dates MM-dd-yyyy, 6 as agency names "Name (ID)", by name and then by ID.
 */
public class SortListenerFactory {

	private static class Row {
		String[] texts;
		boolean checked;
		boolean selected;
		Object data;
	}

	public static Listener getListener(final int type) {
		return event -> {
			TableColumn column = (TableColumn) event.widget;
			Table table = column.getParent();
			int index = table.indexOf(column);
			int direction = (table.getSortColumn() == column && table.getSortDirection() == SWT.UP) ? SWT.DOWN : SWT.UP;
			TableItem[] items = table.getItems();
			List<Row> rows = new ArrayList<Row>();
			for (TableItem item : items) {
				Row row = new Row();
				row.texts = new String[table.getColumnCount()];
				for (int i = 0; i < row.texts.length; i++) {
					row.texts[i] = item.getText(i);
				}
				row.checked = item.getChecked();
				row.selected = table.isSelected(table.indexOf(item));
				row.data = item.getData();
				rows.add(row);
			}
			Comparator<Row> comparator = Comparator.comparing(row -> row.texts[index], comparator(type));
			rows.sort(direction == SWT.UP ? comparator : comparator.reversed());
			table.deselectAll();
			for (int i = 0; i < items.length; i++) {
				Row row = rows.get(i);
				items[i].setText(row.texts);
				items[i].setChecked(row.checked);
				items[i].setData(row.data);
				if (row.selected) {
					table.select(i);
				}
			}
			table.setSortColumn(column);
			table.setSortDirection(direction);
		};
	}

	private static Comparator<String> comparator(int type) {
		switch (type) {
		case 0:
			return Comparator.comparing(SortListenerFactory::number, Comparator.nullsFirst(Comparator.<Long>naturalOrder()));
		case 2:
			return Comparator.comparing(text -> date(text, "MM-dd-yyyy h:mm:ss a"), Comparator.nullsFirst(Comparator.<Date>naturalOrder()));
		case 5:
			return Comparator.comparing(text -> date(text, "MM-dd-yyyy"), Comparator.nullsFirst(Comparator.<Date>naturalOrder()));
		case 6:
			return Comparator.comparing((String text) -> text.replaceFirst(" \\([^(]*\\)$", ""), String.CASE_INSENSITIVE_ORDER)
					.thenComparing(String.CASE_INSENSITIVE_ORDER);
		default:
			return String.CASE_INSENSITIVE_ORDER;
		}
	}

	private static Long number(String text) {
		try {
			return Long.valueOf(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Date date(String text, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			return format.parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
