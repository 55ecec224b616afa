// Stand-in for the host's data layer: the columns of the answer table, shared by Answer and AnswerLT.
package com.eldano.jhaven.dao.dt;

import javax.persistence.MappedSuperclass;

@MappedSuperclass
public class AnswerRecord extends DeterminationRecord {
	private String parentQuestionCode;
	private int rowId;

	public String getParentQuestionCode() {
		return parentQuestionCode;
	}

	public void setParentQuestionCode(String parentQuestionCode) {
		this.parentQuestionCode = parentQuestionCode;
	}

	public int getRowId() {
		return rowId;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}
}
