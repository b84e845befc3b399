package com.dorrolin.fantasy.update;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class Utils {
	// the activity the updater's dialogs and screens open from
	public static Activity currentActivity;

	/**
	 * @return the properties of that file, or null when it is missing or unreadable
	 */
	public static Properties loadConfig(String path) {
		Properties properties = new Properties();
		try {
			FileInputStream s = new FileInputStream(path);
			try {
				properties.load(s);
			} finally {
				s.close();
			}
		} catch (Exception e) {
			return null;
		}
		return properties;
	}

	/**
	 * Writes the properties to that file, creating its folders.
	 */
	public static void saveConfig(String path, Properties properties) {
		try {
			File file = new File(path);
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream s = new FileOutputStream(file, false);
			try {
				properties.store(s, "");
			} finally {
				s.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
