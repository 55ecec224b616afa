// Stand-in for the host's data access object of AssessmentHistoryLT.
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.AssessmentHistoryLT;

public class AssessmentHistoryLTDAO extends BaseDAO<AssessmentHistoryLT> {
	public AssessmentHistoryLTDAO() {
		super(AssessmentHistoryLT.class);
	}
}
