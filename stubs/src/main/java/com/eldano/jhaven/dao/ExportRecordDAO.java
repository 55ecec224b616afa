// Stand-in for the host's data access object of ExportRecord.
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.ExportRecord;

public class ExportRecordDAO extends BaseDAO<ExportRecord> {
	public ExportRecordDAO() {
		super(ExportRecord.class);
	}
}
