// Stand-in for the host's sign-in time-out: records the time of the user's last activity.
package org.ifmc.qms.security.ui.timeout;

public class LoginTimeOutManager {
	private static final LoginTimeOutManager INSTANCE = new LoginTimeOutManager();
	private volatile long lastActivityTime = System.currentTimeMillis();

	public static LoginTimeOutManager newInstance() {
		return INSTANCE;
	}

	public void updateLastActivityTime() {
		lastActivityTime = System.currentTimeMillis();
	}
}
