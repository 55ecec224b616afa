// Stand-in for the host's export listener hub: the listeners of the export list, told of changed
// assessments. reset() starts a new hub with no listeners.
package com.eldano.jhaven.dao.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class ExportsManager {
	private static ExportsManager instance = new ExportsManager();
	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	public static synchronized ExportsManager getInstance() {
		return instance;
	}

	public static synchronized void reset() {
		instance = new ExportsManager();
	}

	public void addListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	public void firePropertyChange(String property, Object value) {
		listeners.firePropertyChange(property, null, value);
	}
}
