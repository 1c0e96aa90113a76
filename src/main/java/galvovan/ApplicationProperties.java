/*
 * Keeps the user's settings in one lazily loaded Properties object shared by all static methods.
 * The file lives in the folder named by the system property 2c8.appdata.settings, so that property
 * must be set, as AppData does, before first use. Setters change memory only; nothing reaches disk
 * until storeProperties runs. Typed getters fall back to the given default when a key is missing.
 */
package galvovan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/** The user's own settings, kept in {@code <2c8.appdata.settings>/application.properties}. */
public class ApplicationProperties {

	private static Properties properties;

	private static File getFile() {
		return new File(System.getProperty("2c8.appdata.settings"), "application.properties");
	}

	/** (Re)loads the settings from the file. */
	public static synchronized void createProperties() {
		// A new object replaces the old one, so unsaved changes are discarded; a missing or
		// unreadable file leaves the settings empty.
		properties = new Properties();
		File file = getFile();
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (IOException ex) {
				Logger.getLogger(ApplicationProperties.class.getName()).log(Level.WARNING, "Could not read " + file, ex);
			}
		}
	}

	private static synchronized Properties get() {
		if (properties == null) {
			createProperties();
		}
		return properties;
	}

	public static synchronized void storeProperties() {
		File file = getFile();
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			get().store(out, "2c8 Modeling Tool user settings");
		} catch (IOException ex) {
			Logger.getLogger(ApplicationProperties.class.getName()).log(Level.WARNING, "Could not write " + file, ex);
		}
	}

	public static boolean contains(String key) {
		return get().containsKey(key);
	}

	public static String getProperty(String key) {
		return get().getProperty(key);
	}

	public static String getProperty(String key, String def) {
		return get().getProperty(key, def);
	}

	public static boolean getBoolean(String key, boolean def) {
		String v = getProperty(key);
		// Any value other than "true", case ignored, reads as false: "yes" gives false, not the
		// default.
		return v == null ? def : Boolean.parseBoolean(v.trim());
	}

	public static int getInt(String key, int def) {
		try {
			// A missing key gives a null value, caught like a non-number, so both return def; e.g.
			// " 42 " gives 42 after trimming.
			return Integer.parseInt(getProperty(key).trim());
		} catch (NullPointerException | NumberFormatException ex) {
			return def;
		}
	}

	public static void setProperty(String key, String value) {
		if (value == null) {
			get().remove(key);
		} else {
			get().setProperty(key, value);
		}
	}

	public static void setBoolean(String key, boolean value) {
		setProperty(key, Boolean.toString(value));
	}

	public static void setInt(String key, int value) {
		setProperty(key, Integer.toString(value));
	}
}
