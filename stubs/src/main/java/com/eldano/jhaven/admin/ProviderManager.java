// Stand-in for the host's agency manager: the listeners told of changed agencies.
package com.eldano.jhaven.admin;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class ProviderManager {
	private static final ProviderManager INSTANCE = new ProviderManager();
	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	public static ProviderManager getInstance() {
		return INSTANCE;
	}

	public void addListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}
}
