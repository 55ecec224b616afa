// Stand-in for the host framework's model helper: a throwable's stack trace as bytes.
package org.ifmc.qms.topic.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class DataModelUtil {
	public static ByteArrayOutputStream printStackTrace(Throwable t) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		t.printStackTrace(new PrintStream(out, true));
		return out;
	}
}
