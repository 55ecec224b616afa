// Stand-in for the host's project entry of a topic model: its name, internal version and file.
package org.ifmc.qms.project;

public class Topic {
	private final String name;
	private final String version;
	private final String location;

	public Topic(String name, String version, String location) {
		this.name = name;
		this.version = version;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getLocation() {
		return location;
	}
}
