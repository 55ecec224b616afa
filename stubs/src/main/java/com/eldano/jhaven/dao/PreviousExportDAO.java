// Stand-in for the host's data access object of PreviousExport.
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.PreviousExport;

public class PreviousExportDAO extends BaseDAO<PreviousExport> {
	public PreviousExportDAO() {
		super(PreviousExport.class);
	}
}
