// Stand-in for the host's data access object of Answer.
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.Answer;

public class AnswerDAO extends BaseDAO<Answer> {
	public AnswerDAO() {
		super(Answer.class);
	}
}
