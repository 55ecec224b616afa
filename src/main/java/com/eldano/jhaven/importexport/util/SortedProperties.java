/*
 * Sorts the keys each time keys() is called, while the map itself keeps its usual unordered
 * storage.
 */
package com.eldano.jhaven.importexport.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Properties whose keys come out in sorted order.
 */
public class SortedProperties extends Properties {

	private static final long serialVersionUID = 1L;

	@Override
	public synchronized Enumeration<Object> keys() {
		// Copies the key set into a TreeSet on every call, so all keys must be comparable with
		// each other, as Strings are.
		return Collections.enumeration(new TreeSet<Object>(super.keySet()));
	}
}
