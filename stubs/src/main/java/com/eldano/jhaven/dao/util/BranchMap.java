// Stand-in for the host's branch field map: Branch model questions and Branch properties, and the
// two fixed branches N (no branch) and P (the parent agency), stored by the Activator.
package com.eldano.jhaven.dao.util;

import com.eldano.jhaven.dao.dt.Branch;

public class BranchMap {
	private static final FieldMap MAP = new FieldMap(new String[][] { { "M0014", "STATECODE", "StateCode" }, { "M0016", "BRANCHID", "BranchId" } });

	public static String getMethodNameFromFormName(String formField) {
		return MAP.get(0, formField, 2);
	}

	public static Branch getN() {
		return fixed("N");
	}

	public static Branch getP() {
		return fixed("P");
	}

	private static Branch fixed(String id) {
		Branch branch = new Branch();
		branch.setId(id);
		branch.setBranchId(id);
		return branch;
	}
}
