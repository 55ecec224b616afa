// Stand-in for the host framework's persistent properties: kept in jhaven.properties in the data
// folder (setting jhaven.data), so values survive a restart.
package org.ifmc.qms.util;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

public class PropertiesUtil {
	private static File file() {
		return new File(System.getProperty("jhaven.data", System.getProperty("user.home") + "/.jhaven"), "jhaven.properties");
	}

	private static Properties load() {
		Properties p = new Properties();
		if (file().exists()) {
			try (FileReader in = new FileReader(file())) {
				p.load(in);
			} catch (IOException e) {
				LogUtils.log("Cannot read " + file(), "PropertiesUtil", e);
			}
		}
		return p;
	}

	public static String getProperty(String key, String defaultValue) {
		return load().getProperty(key, defaultValue);
	}

	public static synchronized void setProperty(String key, String value) {
		Properties p = load();
		p.setProperty(key, value);
		file().getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(file())) {
			p.store(out, null);
		} catch (IOException e) {
			LogUtils.log("Cannot write " + file(), "PropertiesUtil", e);
		}
	}
}
