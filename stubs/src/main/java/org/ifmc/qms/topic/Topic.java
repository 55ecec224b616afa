// Stand-in for the host framework's topic model: the questions of one assessment type (RFA) in one
// internal version.
package org.ifmc.qms.topic;

import org.ifmc.qms.datamodel.Model;

public class Topic extends Model {
	private String name;
	private String version;

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	@Override
	protected void setHeader(String name, String version) {
		this.name = name;
		this.version = version;
	}
}
