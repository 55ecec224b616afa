// Stand-in for the host's data access object of AuditTable.
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.AuditTable;

public class AuditTableDAO extends BaseDAO<AuditTable> {
	public AuditTableDAO() {
		super(AuditTable.class);
	}
}
