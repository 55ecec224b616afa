// Stand-in for the host's data access object of TopicExport.
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.TopicExport;

public class TopicExportDAO extends BaseDAO<TopicExport> {
	public TopicExportDAO() {
		super(TopicExport.class);
	}
}
