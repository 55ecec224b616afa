// Stand-in for the host's administration manager: agency look-up by id, and the listeners told of
// changed patients.
package com.eldano.jhaven.admin;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;

import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;

import com.eldano.jhaven.dao.BaseDAO;
import com.eldano.jhaven.dao.dt.Provider;

public class AdminManager {
	private static final AdminManager INSTANCE = new AdminManager();
	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	public static AdminManager getInstance() {
		return INSTANCE;
	}

	public Collection<Provider> getProvidersWithId(String providerId) {
		CriteriaQuery query = new CriteriaQuery();
		query.add(Restrictions.eq("id", providerId));
		return new BaseDAO<Provider>(Provider.class).find(query);
	}

	public void addListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}
}
