// Stand-in for the host's feature description: a feature's version and whether it is displayed.
package org.ifmc.qms.rcp.util;

public class AppFeatureInfo {
	private final String featureVersion;
	private final String displayFlag;

	public AppFeatureInfo(String featureVersion, String displayFlag) {
		this.featureVersion = featureVersion;
		this.displayFlag = displayFlag;
	}

	public String getFeatureVersion() {
		return featureVersion;
	}

	public String getDisplayFlag() {
		return displayFlag;
	}
}
