// Stand-in for the host's data access object of Topic.
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.Topic;

public class TopicDAO extends BaseDAO<Topic> {
	public TopicDAO() {
		super(Topic.class);
	}
}
