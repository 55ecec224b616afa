// Stand-in for the host's data access object of TopicLT.
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.TopicLT;

public class TopicLTDAO extends BaseDAO<TopicLT> {
	public TopicLTDAO() {
		super(TopicLT.class);
	}
}
