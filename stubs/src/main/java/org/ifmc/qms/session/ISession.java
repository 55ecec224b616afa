// Stand-in for the host framework's session: named attributes kept for one perspective.
package org.ifmc.qms.session;

public interface ISession {
	Object getAttribute(String name);

	void setAttribute(String name, Object value);

	void removeAttribute(String name);
}
