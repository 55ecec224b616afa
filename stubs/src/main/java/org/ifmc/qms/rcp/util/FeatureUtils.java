// Stand-in for the host's feature list: the host feature, at the version of the stand-in bundle.
package org.ifmc.qms.rcp.util;

import java.util.HashMap;
import java.util.Map;

public class FeatureUtils {
	public static Map<String, AppFeatureInfo> getXMLFeatureInfo() {
		Map<String, AppFeatureInfo> features = new HashMap<String, AppFeatureInfo>();
		String version = FeatureUtils.class.getPackage().getImplementationVersion();
		features.put("com.eldano.jhaven", new AppFeatureInfo(version == null ? "1.0" : version, "yes"));
		return features;
	}
}
