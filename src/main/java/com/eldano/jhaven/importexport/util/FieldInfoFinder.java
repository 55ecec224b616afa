/*
 * Loads, for one chosen version, the field definitions and the noCarrot list from classpath
 * resources under /JHAVEN/. The constructor does all the loading at once. loadFields reads FFF.txt
 * and keeps the lines whose version matches, filling a name-keyed map and an ordered name list,
 * then calls loadNoCarrot. After that the object is only read through its getters, which return
 * the internal lists themselves.
 */
package com.eldano.jhaven.importexport.util;

import com.eldano.jhaven.resources.ResourcesPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class stores information on the fields of one version of the OASIS,
 * loaded from the field definition resource.
 *
 */

public class FieldInfoFinder {
	/**
	 * Keyed by field name; if a name repeats within the same version, the later line replaces the
	 * earlier one.
	 */
	private HashMap<String, FieldInfo> fieldInfoHM = new HashMap<String, FieldInfo>();
	/**
	 * Field names in file order for the chosen version; a repeated name appears once for each
	 * line.
	 */
	private ArrayList<String> xmlOrder;
	private ArrayList<String> noCarrot;
	private String version;

	public FieldInfoFinder(String version) {
		this.version = version;
		loadFields();
	}

	public ArrayList<String> getNoCarrotList() { 
		return noCarrot; 
		}
	private String getVersion() { 
		return version; 
		}

	/**
	 * Retrieves a FieldInfo object
	 * @param name
	 * @return FieldInfo or Null (if not found)
	 */
	public FieldInfo getFieldInfo(String name) {
		if(fieldInfoHM.containsKey(name)) {
			return fieldInfoHM.get(name);
		} else {
			return null;
		}
	}
	
	public ArrayList<String> getXmlList() {
		return xmlOrder;
	}
	
	/**
	 * Load the list of fields that should not have carrots removed
	 */
	private void loadNoCarrot() {
		noCarrot = new ArrayList<String>();
		// Version "10.6" (compared ignoring case) reads C_noCarrot.txt; every other version reads
		// C1_noCarrot.txt.
		String noCarrotFile = "C1_noCarrot.txt"; 
		if(getVersion().equalsIgnoreCase("10.6")) {
			 noCarrotFile = "C_noCarrot.txt";
		}
		BufferedReader isTxt = new BufferedReader(new InputStreamReader(ResourcesPlugin.class.getResourceAsStream("/JHAVEN/"+noCarrotFile)));
		try {
			String line;
			// Each line read becomes one entry, blank lines included.
			while ((line = isTxt.readLine()) != null) {
				noCarrot.add(line);
			}
			isTxt.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void loadFields() {
		xmlOrder = new ArrayList<String>();
		BufferedReader isTxt = new BufferedReader(new InputStreamReader(ResourcesPlugin.class.getResourceAsStream("/JHAVEN/FFF.txt")));
		try {
			String line;
			while ((line = isTxt.readLine()) != null) {
				// Each line needs at least five '#'-separated parts, as in "A#N#1#5#10.6". split
				// drops trailing empty parts, so "A#N#1#5#" yields four. Fewer than five parts
				// throws ArrayIndexOutOfBoundsException, which the IOException handler does not
				// catch.
				String[] l = line.split("#");
				String name = l[0];
				String type = l[1];
				String start = l[2];
				String end = l[3];
				String version = l[4];
				FieldInfo fi = new FieldInfo(name, type, start, end, version);
				// Lines for other versions are parsed but dropped.
				if(version.equalsIgnoreCase(getVersion())) {
					fieldInfoHM.put(name, fi);
					xmlOrder.add(name);
				}
			}
			isTxt.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Runs after the field file is read, on both the normal path and the IOException path.
		loadNoCarrot();
	}
}
