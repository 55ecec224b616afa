// Stand-in for the host's data-spec table: internal version, spec version, item-set code,
// assessment-model version and the M0090 dates each is in force.
package com.eldano.jhaven.dao.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SpecUtil {
	private static final int INTERNAL = 0, SPEC = 1, ITEM_SET = 2, MODEL = 3, START = 4, END = 5;
	private static final String[][] VERSIONS = { { "10.6", "2.10", "C-2010", "C", "20100101", "20141231" },
			{ "0.0", "2.11", "C1-2015", "C1", "20150101", "20150930" }, { "2.12", "2.12", "C1-2015-10", "C1-ICD10", "20151001", "99991231" } };

	private static String lookup(int from, String value, int to) {
		for (String[] row : VERSIONS)
			if (row[from].equalsIgnoreCase(value))
				return row[to];
		return null;
	}

	public static String getSpecVersion(String internalVersion) {
		return lookup(INTERNAL, internalVersion, SPEC);
	}

	/** The internal version in force on a yyyyMMdd M0090 date; null when the date is invalid or too early. */
	public static String buildSpecVersion(String m0090) {
		if (m0090 == null || !m0090.matches("\\d{8}"))
			return null;
		for (String[] row : VERSIONS)
			if (m0090.compareTo(row[START]) >= 0 && m0090.compareTo(row[END]) <= 0)
				return row[INTERNAL];
		return null;
	}

	public static String getItemSetVersionCode(String specVersion) {
		return lookup(SPEC, specVersion, ITEM_SET);
	}

	public static String getAssessmentModelVersionFromSpec(String specVersion) {
		return lookup(SPEC, specVersion, MODEL);
	}

	public static String getInternalVersionFromAssessmentModel(String modelVersion) {
		return lookup(MODEL, modelVersion, INTERNAL);
	}

	public static Date getStartDateForInternalVersion(String internalVersion) {
		try {
			String start = lookup(INTERNAL, internalVersion, START);
			return start == null ? null : new SimpleDateFormat("yyyyMMdd").parse(start);
		} catch (ParseException e) {
			return null;
		}
	}
}
