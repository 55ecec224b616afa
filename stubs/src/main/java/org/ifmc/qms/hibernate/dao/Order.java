// Stand-in for the host framework's query order: a property sorted descending.
package org.ifmc.qms.hibernate.dao;

public class Order {
	final org.hibernate.criterion.Order order;

	private Order(org.hibernate.criterion.Order order) {
		this.order = order;
	}

	public static Order dec(String property) {
		return new Order(org.hibernate.criterion.Order.desc(property));
	}
}
