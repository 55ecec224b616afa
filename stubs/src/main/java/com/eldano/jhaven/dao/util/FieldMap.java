// Stand-in for the host's field maps: one row a form field (the model question name), its
// database column, the bean property behind it, and its description.
package com.eldano.jhaven.dao.util;

class FieldMap {
	private final String[][] rows;

	FieldMap(String[][] rows) {
		this.rows = rows;
	}

	/** The entry in column to of the row whose column from is value; null when there is none. */
	String get(int from, String value, int to) {
		for (String[] row : rows)
			if (row[from].equalsIgnoreCase(value))
				return row[to];
		return null;
	}

	String[] column(int index) {
		String[] values = new String[rows.length];
		for (int i = 0; i < rows.length; i++)
			values[i] = rows[i][index];
		return values;
	}
}
