// Stand-in for the host's feature list: the one feature of the stand-in host, version 1.0, displayed.
package org.ifmc.qms.rcp.util;

import java.util.HashMap;
import java.util.Map;

public class FeatureUtils {
	public static Map<String, AppFeatureInfo> getXMLFeatureInfo() {
		Map<String, AppFeatureInfo> features = new HashMap<String, AppFeatureInfo>();
		features.put("com.eldano.jhaven", new AppFeatureInfo("1.0", "yes"));
		return features;
	}
}
