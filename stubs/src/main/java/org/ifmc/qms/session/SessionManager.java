// Stand-in for the host framework's session manager: one ISession per perspective id, kept for the
// life of the program.
package org.ifmc.qms.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManager {
	private static final SessionManager INSTANCE = new SessionManager();
	private final Map<String, ISession> sessions = new ConcurrentHashMap<String, ISession>();

	public static SessionManager newInstance() {
		return INSTANCE;
	}

	public ISession getSession(String perspectiveId) {
		return sessions.computeIfAbsent(String.valueOf(perspectiveId), id -> new ISession() {
			private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();

			public Object getAttribute(String name) {
				return attributes.get(name);
			}

			public void setAttribute(String name, Object value) {
				attributes.put(name, value);
			}

			public void removeAttribute(String name) {
				attributes.remove(name);
			}
		});
	}
}
