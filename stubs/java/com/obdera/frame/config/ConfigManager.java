package com.obdera.frame.config;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/** Stand-in for the frame's config reader: loads a properties file from the app's assets. */
public class ConfigManager {

	private static final ConfigManager instance = new ConfigManager();
	private final Properties properties = new Properties();

	public static ConfigManager getInstance() {
		return instance;
	}

	public void load(Context context, String fileName) {
		try (InputStream in = context.getAssets().open(fileName)) {
			properties.load(new InputStreamReader(in, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Properties getProperties() {
		return properties;
	}
}
