// Stand-in for the host framework's session helper: the project artifacts folder, named by the
// setting jhaven.artifacts, else the one shipped in the stand-in bundle.
package org.ifmc.qms.util;

import java.io.File;

public class SessionUtils {
	public static String getProjectArtifactsURL() {
		String folder = System.getProperty("jhaven.artifacts");
		return folder != null ? new File(folder).toURI().toString() : SessionUtils.class.getResource("/artifacts/project.txt").toString().replace("project.txt", "");
	}
}
