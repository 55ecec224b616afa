// Stand-in for the host's abstraction manager: tells the export list's listeners that an
// assessment changed.
package com.eldano.jhaven.topic.impl;

import com.eldano.jhaven.dao.dt.TopicExport;
import com.eldano.jhaven.dao.util.ExportsManager;

public class AbstractionManager {
	private static final AbstractionManager INSTANCE = new AbstractionManager();

	public static AbstractionManager getInstance() {
		return INSTANCE;
	}

	public void firePropertyChange(TopicExport topic) {
		ExportsManager.getInstance().firePropertyChange("TOPIC", topic);
	}
}
