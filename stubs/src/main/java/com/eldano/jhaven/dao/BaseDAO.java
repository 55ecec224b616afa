// Stand-in for the host's data access objects: find, save and delete one entity type through the
// thread's current session, in the caller's transaction or, when there is none, in one of its own.
package com.eldano.jhaven.dao;

import java.util.List;
import java.util.function.Function;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.ifmc.qms.hibernate.PersistenceException;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;

public class BaseDAO<T> {
	private final Class<T> type;

	public BaseDAO(Class<T> type) {
		this.type = type;
	}

	public SessionFactory getSessionFactory() {
		return Activator.getDefault().getSessionFactory();
	}

	private <R> R inTransaction(Function<Session, R> work) {
		Session session = getSessionFactory().getCurrentSession();
		boolean own = !session.getTransaction().isActive();
		if (own)
			session.beginTransaction();
		try {
			R result = work.apply(session);
			if (own)
				session.getTransaction().commit();
			return result;
		} catch (RuntimeException e) {
			if (own)
				session.getTransaction().rollback();
			throw e;
		}
	}

	public T find(String id) throws SearchException {
		try {
			return inTransaction(s -> s.get(type, id));
		} catch (RuntimeException e) {
			throw new SearchException(e.getMessage(), e);
		}
	}

	@SuppressWarnings({ "unchecked", "deprecation" })
	public List<T> find(CriteriaQuery query) throws SearchException {
		try {
			return inTransaction(s -> query.applyTo(s.createCriteria(type)).list());
		} catch (RuntimeException e) {
			throw new SearchException(e.getMessage(), e);
		}
	}

	public void save(T entity) throws PersistenceException {
		try {
			inTransaction(s -> {
				s.saveOrUpdate(entity);
				return null;
			});
		} catch (RuntimeException e) {
			throw new PersistenceException(e.getMessage(), e);
		}
	}

	public void delete(T[] entities) throws PersistenceException {
		try {
			inTransaction(s -> {
				for (T entity : entities)
					s.delete(entity);
				return null;
			});
		} catch (RuntimeException e) {
			throw new PersistenceException(e.getMessage(), e);
		}
	}
}
