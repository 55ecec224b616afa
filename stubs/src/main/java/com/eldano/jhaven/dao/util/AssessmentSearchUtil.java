// Stand-in for the host's assessment search: the TopicLT rows meeting every criterion.
package com.eldano.jhaven.dao.util;

import java.util.ArrayList;

import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;
import org.ifmc.qms.search.util.SearchCriteria;

import com.eldano.jhaven.dao.TopicLTDAO;
import com.eldano.jhaven.dao.dt.TopicLT;

public class AssessmentSearchUtil {
	private final SearchCriteria[] criteria;
	private String subText;

	public AssessmentSearchUtil(SearchCriteria[] criteria, Object area) {
		this.criteria = criteria;
	}

	public void setSubText(String subText) {
		this.subText = subText;
	}

	public ArrayList<TopicLT> start(Object monitor) {
		CriteriaQuery query = new CriteriaQuery();
		for (SearchCriteria c : criteria)
			query.add(Restrictions.eq(c.getFieldName(), c.getValue()));
		return new ArrayList<TopicLT>(new TopicLTDAO().find(query));
	}
}
