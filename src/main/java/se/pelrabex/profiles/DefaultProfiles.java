package se.pelrabex.profiles;

import java.io.File;
import java.io.IOException;

/**
 * Finds administrator-deployed default profiles: the folder named by the system property "2c8.profiles.dir" (else
 * {@code <2c8.appdata.settings>/profiles}) holding {@code application.mtp} and {@code web.publishx}.
 */
public class DefaultProfiles {

	public enum ProfileType {
		APPLICATION_PROFILE("application.mtp"), WEB_PROFILE("web.publishx");

		private final String fileName;

		ProfileType(String fileName) {
			this.fileName = fileName;
		}
	}

	/** @return the deployed profile of that type, or null when there is none. */
	public File getDefaultProfile(ProfileType type) throws IOException {
		String dir = System.getProperty("2c8.profiles.dir");
		if (dir == null) {
			String settings = System.getProperty("2c8.appdata.settings");
			if (settings == null) {
				return null;
			}
			dir = new File(settings, "profiles").getPath();
		}
		File file = new File(dir, type.fileName);
		return file.isFile() ? file.getCanonicalFile() : null;
	}
}
