// Stand-in for the standard upload service plug-in (not in the tree): destinations that are folders on this
// machine; the profiles are kept as properties files under the user's settings folder.
package se.pelrabex.mt.upload.folder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.Icon;

import se.pelrabex.extensions.uploadservice.UploadProfile;
import se.pelrabex.extensions.uploadservice.UploadService;
import se.pelrabex.extensions.uploadservice.editor.UploadProfileEditor;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

public class FolderUploadService implements UploadService {

	public static final String ID = "20b3e922-fab0-4abf-9024-9e5ff2bcbaee";
	private static final AtomicLong lastId = new AtomicLong();

	static Path profileDir() {
		return Path.of(System.getProperty("2c8.appdata.settings", System.getProperty("user.home")), "uploadProfiles");
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getName() {
		return "Folder";
	}

	@Override
	public Icon getSmallIcon() {
		return new HiDpiIcon(URLS.createURL("icon:t24/folder.png"));
	}

	@Override
	public Collection<UploadProfile> loadProfiles() throws IOException {
		List<UploadProfile> result = new ArrayList<>();
		if (Files.isDirectory(profileDir())) {
			try (DirectoryStream<Path> files = Files.newDirectoryStream(profileDir(), "*.properties")) {
				for (Path file : files) {
					Properties p = new Properties();
					try (InputStream in = Files.newInputStream(file)) {
						p.load(in);
					}
					result.add(new FolderUploadProfile(Long.parseLong(p.getProperty("id")), p.getProperty("title"),
							p.getProperty("description"), new File(p.getProperty("folder"))));
				}
			}
		}
		return result;
	}

	@Override
	public UploadProfile createProfile(String title, String description) {
		return new FolderUploadProfile(lastId.updateAndGet(l -> Math.max(l + 1, System.currentTimeMillis())), title, description,
				new File(System.getProperty("user.home"), "Published models"));
	}

	@Override
	public UploadProfileEditor getProfileEditor(UploadProfile profile) {
		return new FolderProfileEditor((FolderUploadProfile) profile);
	}

	@Override
	public boolean isCompatible(UploadProfile profile) {
		return profile instanceof FolderUploadProfile;
	}
}
