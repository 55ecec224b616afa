// Stand-in for the host's fast properties: string values by name in a hash map.
package com.eldano.jhaven.dao.util;

import java.util.HashMap;
import java.util.Map;

public class FastProp {
	private final Map<String, String> map = new HashMap<String, String>();

	public void setProperty(String name, String value) {
		map.put(name, value);
	}

	public String getProperty(String name) {
		return map.get(name);
	}

	public String getProperty(String name, String defaultValue) {
		return map.getOrDefault(name, defaultValue);
	}

	public boolean containsKey(String name) {
		return map.containsKey(name);
	}

	public Map<String, String> getMap() {
		return map;
	}
}
