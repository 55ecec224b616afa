// Stand-in for the host's patient field map: Patient model questions, PATIENT columns and Patient
// properties.
package com.eldano.jhaven.dao.util;

import java.util.HashMap;
import java.util.Properties;

public class PatientMap {
	private static final FieldMap MAP = new FieldMap(new String[][] { { "M0040A", "FIRSTNAME", "FirstName", "First name" },
			{ "M0040B", "MIDDLEINITIAL", "MiddleInitial", "Middle initial" }, { "M0040C", "LASTNAME", "LastName", "Last name" },
			{ "M0050", "STATE", "State", "State of residence" }, { "M0060", "ZIP", "Zip", "ZIP code" }, { "M0064", "SSN", "Ssn", "Social Security number" },
			{ "M0066", "BIRTHDATE", "BirthDate", "Birth date" }, { "M0069", "GENDER", "Gender", "Gender" },
			{ "M0018_UK", "NPI_NA", "Npi_na", "Physician NPI unknown" } });

	public static void loadSearchArea(Object area) {
	}

	public static Properties getDescriptions() {
		Properties descriptions = new Properties();
		String[] forms = MAP.column(0), texts = MAP.column(3);
		for (int i = 0; i < forms.length; i++)
			descriptions.setProperty(forms[i], texts[i]);
		return descriptions;
	}

	public static HashMap<String, String> getMethodHashMap() {
		HashMap<String, String> methods = new HashMap<String, String>();
		String[] columns = MAP.column(1), names = MAP.column(2);
		for (int i = 0; i < columns.length; i++)
			methods.put(columns[i], names[i]);
		return methods;
	}

	public static String getColumnFromFormField(String formField) {
		return MAP.get(0, formField, 1);
	}

	public static String getMethodNameFromFormName(String formField) {
		return MAP.get(0, formField, 2);
	}

	public static String getFormFieldFromColumn(String column) {
		return MAP.get(1, column, 0);
	}
}
