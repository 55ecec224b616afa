// Stand-in for the host framework's log: messages go to java.util.logging under their tag.
package org.ifmc.qms.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogUtils {
	public static void log(String message, String tag) {
		Logger.getLogger(tag).info(message);
	}

	public static void log(String message, String tag, Throwable t) {
		Logger.getLogger(tag).log(Level.WARNING, message, t);
	}
}
