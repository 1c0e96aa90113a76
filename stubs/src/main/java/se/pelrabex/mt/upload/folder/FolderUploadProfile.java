// Stand-in for a destination of the standard upload service plug-in (not in the tree): a folder on this machine.
package se.pelrabex.mt.upload.folder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import se.pelrabex.extensions.ui.ProgressCallback;
import se.pelrabex.extensions.uploadservice.UploadException;
import se.pelrabex.extensions.uploadservice.UploadProfile;
import se.pelrabex.extensions.uploadservice.UploadService;
import se.pelrabex.mt.tools.file.FileUtil;

public class FolderUploadProfile implements UploadProfile {

	private final long id;
	String title;
	String description;
	File folder;

	FolderUploadProfile(long id, String title, String description, File folder) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.folder = folder;
	}

	@Override
	public long getID() {
		return id;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public URL getURL() {
		try {
			return folder.toURI().toURL();
		} catch (MalformedURLException ex) {
			throw new IllegalStateException(ex);
		}
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public void save() throws IOException {
		Properties p = new Properties();
		p.setProperty("id", String.valueOf(id));
		p.setProperty("title", title);
		if (description != null) {
			p.setProperty("description", description);
		}
		p.setProperty("folder", folder.getPath());
		Files.createDirectories(FolderUploadService.profileDir());
		try (OutputStream out = Files.newOutputStream(file())) {
			p.store(out, "Folder upload profile");
		}
	}

	@Override
	public void remove() throws IOException {
		Files.deleteIfExists(file());
	}

	private Path file() {
		return FolderUploadService.profileDir().resolve(id + ".properties");
	}

	@Override
	public Class<? extends UploadService> getUploadService() {
		return FolderUploadService.class;
	}

	@Override
	public void upload(File source, BiFunction<Path, String, Boolean> removeExistingFilter, ProgressCallback progress)
			throws UploadException, IOException {
		if (!testConnection()) {
			throw new UploadException("Cannot write to the folder " + folder);
		}
		List<Path> old;
		try (Stream<Path> files = Files.list(folder.toPath())) {
			old = files.filter(p -> removeExistingFilter.apply(p, p.getFileName().toString())).collect(Collectors.toList());
		}
		for (Path p : old) {
			if (Files.isDirectory(p)) {
				FileUtil.deltree(p.toFile());
			} else {
				Files.delete(p);
			}
		}
		progress.stepDescription("Copying to " + folder);
		FileUtil.copyOverwriteDirectory(source, folder, progress::stepProgress);
	}

	@Override
	public boolean isWebbable() {
		return false;
	}

	@Override
	public boolean isBrowsable() {
		return true;
	}

	@Override
	public URL getBrowsableURL() throws MalformedURLException {
		return new File(folder, "index.html").toURI().toURL();
	}

	/** The folder exists or can be created, and a file can be written in it. */
	@Override
	public boolean testConnection() {
		try {
			Files.createDirectories(folder.toPath());
			Files.delete(Files.createTempFile(folder.toPath(), "test", ".tmp"));
			return true;
		} catch (IOException | RuntimeException ex) {
			return false;
		}
	}

	@Override
	public String toString() {
		return title;
	}
}
