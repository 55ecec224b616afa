// Stand-in for the host's project entry of a data model: its name and file.
package org.ifmc.qms.project;

public class Model {
	private final String name;
	private final String location;

	public Model(String name, String location) {
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public String getLocation() {
		return location;
	}
}
