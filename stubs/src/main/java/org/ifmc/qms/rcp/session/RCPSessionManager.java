// Stand-in for the host framework's RCP session: one map for the running application, filled by the
// host application (FILE_MENU, USER).
package org.ifmc.qms.rcp.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RCPSessionManager {
	private static final RCPSessionManager INSTANCE = new RCPSessionManager();
	private final Map<String, Object> session = new ConcurrentHashMap<String, Object>();

	public static RCPSessionManager newInstance() {
		return INSTANCE;
	}

	public Map<String, Object> getCurrentSession() {
		return session;
	}
}
