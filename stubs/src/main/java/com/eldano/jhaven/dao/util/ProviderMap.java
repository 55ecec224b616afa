// Stand-in for the host's agency field map: Agency model questions, PROVIDER columns and Provider
// properties.
package com.eldano.jhaven.dao.util;

public class ProviderMap {
	private static final FieldMap MAP = new FieldMap(new String[][] { { "AGENCY_ID", "FACILITYID", "FacilityId" },
			{ "AGENCY_STATE", "FACILITYSTATECODE", "FacilityStateCode" }, { "AGENCY_NPI", "FACILITYNPI", "FacilityNationalProviderId" } });

	public static String getColumnFromFormField(String formField) {
		return MAP.get(0, formField, 1);
	}

	public static String getMethodNameFromFormName(String formField) {
		return MAP.get(0, formField, 2);
	}

	public static String[] getDBColumns() {
		return MAP.column(1);
	}

	public static String getMethodNameFromColumnName(String column) {
		return MAP.get(1, column, 2);
	}

	public static String getFormFieldFromColumn(String column) {
		return MAP.get(1, column, 0);
	}

	/** The text shown for a value of the form field: agency fields show their value. */
	public static Object getDesc(String formField, String value) {
		return value;
	}
}
