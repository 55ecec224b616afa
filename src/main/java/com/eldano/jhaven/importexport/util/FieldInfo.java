/*
 * Immutable holder for one field definition: name, type, start and end positions and version, all
 * kept as strings, plus a length derived from the positions.
 */
package com.eldano.jhaven.importexport.util;

/**
 * Storage class that contains all the information on a specific field
 * 
 *
 */

public class FieldInfo {
	private String name;
	private String type; 
	private String start;
	private String end;
	private String version;

	public FieldInfo(String name, String type, String start, String end, String version) {
		this.name = name;
		this.type = type;
		this.start = start;
		this.end = end;
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}

	public String getVersion() {
		return version;
	}

	public int getLength() {
		// Start and end are parsed as integers and counted inclusively, so start "5" and end "9"
		// give 5; a non-numeric value throws NumberFormatException.
		return Math.abs(Integer.valueOf(end) - Integer.valueOf(start) + 1);
	}
}
