package galvovan;

import java.io.File;

/**
 * Per-version application-data folders: sets the system properties {@code 2c8.appdata.local} (log, caches) and
 * {@code 2c8.appdata.settings} (profile, user settings) unless already given, and creates both folders.
 */
public class AppData {

	public AppData(String version) {
		File base = new File(System.getProperty("user.home"), ".2c8/" + version);
		File local = new File(System.getProperty("2c8.appdata.local", new File(base, "local").getPath()));
		File settings = new File(System.getProperty("2c8.appdata.settings", new File(base, "settings").getPath()));
		local.mkdirs();
		settings.mkdirs();
		System.setProperty("2c8.appdata.local", local.getAbsolutePath());
		System.setProperty("2c8.appdata.settings", settings.getAbsolutePath());
	}
}
