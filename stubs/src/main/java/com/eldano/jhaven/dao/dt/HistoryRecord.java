// Stand-in for the host's data layer: the columns of the assessment history table, shared by
// AssessmentHistory and AssessmentHistoryLT.
package com.eldano.jhaven.dao.dt;

import javax.persistence.MappedSuperclass;

@MappedSuperclass
public class HistoryRecord extends DeterminationRecord {
	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
