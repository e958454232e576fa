package com.cynedor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Properties;

import javax.swing.ImageIcon;

/**
 * The settings and resources of the program: the shipped settings file, then the user's
 * settings file in the data directory.
 */
public class AppConfig {

	private static AppConfig instance;

	private final Properties settings = new Properties();

	private AppConfig() {
		try (InputStream in = AppConfig.class.getResourceAsStream("/cynedor.properties")) {
			settings.load(in);
			File user = new File(getDirectory() + "cynedor.properties");
			if (user.exists()) {
				try (InputStream userIn = new FileInputStream(user)) {
					settings.load(userIn);
				}
			}
		} catch (IOException e) {
			Log.logger.debug(e, e);
		}
	}

	public static synchronized AppConfig getInstance() {
		if (instance == null)
			instance = new AppConfig();
		return instance;
	}

	/** the value of a setting, or null if it is not set */
	public String getString(String key) {
		return settings.getProperty(key);
	}

	public String getString(String key, String defaultValue) {
		return settings.getProperty(key, defaultValue);
	}

	public String getText(String key) {
		return getString(key);
	}

	public String getStringOrDefault(String key, String defaultValue) {
		return getString(key, defaultValue);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String value = getString(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public boolean isEnabled(String key) {
		return getBoolean(key, false);
	}

	public boolean isFlagSet(String key) {
		return isEnabled(key);
	}

	public boolean getFlag(String key) {
		return isEnabled(key);
	}

	public int getInt(String key, int defaultValue) {
		String value = getString(key);
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}

	/** the value of a setting, or the default if it is not set */
	public Object getValue(String key, Object defaultValue) {
		String value = getString(key);
		return value == null ? defaultValue : value;
	}

	/** the text of a setting (or the key itself) with its {n} places filled */
	public String format(String key, Object[] args) {
		return MessageFormat.format(getString(key, key), args);
	}

	/** the icon named by a setting, or a blank icon */
	public ImageIcon getIcon(String key) {
		String name = getString(key);
		URL url = name == null ? null : AppConfig.class.getResource(name);
		if (url == null)
			return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
		return new ImageIcon(url);
	}

	/** the data directory, ending in a separator; the system property data.dir overrides the setting */
	public String getDirectory() {
		File dir = new File(System.getProperty("data.dir", settings.getProperty("data.dir", "data")));
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
