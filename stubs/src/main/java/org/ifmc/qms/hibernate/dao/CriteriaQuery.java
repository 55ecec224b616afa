// Stand-in for the host framework's query: restrictions and orders that a DAO applies to a
// Hibernate Criteria on its entity.
package org.ifmc.qms.hibernate.dao;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;

public class CriteriaQuery {
	private final List<Criterion> criteria = new ArrayList<Criterion>();
	private final List<Order> orders = new ArrayList<Order>();

	public void add(Criterion criterion) {
		criteria.add(criterion);
	}

	public void add(Order order) {
		orders.add(order);
	}

	public Criteria applyTo(Criteria c) {
		criteria.forEach(c::add);
		orders.forEach(o -> c.addOrder(o.order));
		return c;
	}
}
