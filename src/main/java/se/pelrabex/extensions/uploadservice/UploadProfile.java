package se.pelrabex.extensions.uploadservice;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.util.function.BiFunction;

import se.pelrabex.extensions.ui.ProgressCallback;

/** A publish destination. */
public interface UploadProfile {

	long getID();

	String getTitle();

	String getDescription();

	URL getURL();

	boolean isEditable();

	void save() throws IOException;

	void remove() throws IOException;

	Class<? extends UploadService> getUploadService();

	/** Uploads the content of the folder source, first removing earlier output accepted by the filter. */
	void upload(File source, BiFunction<Path, String, Boolean> removeExistingFilter, ProgressCallback progress)
			throws UploadException, IOException;

	boolean isWebbable();

	boolean isBrowsable();

	URL getBrowsableURL() throws MalformedURLException;

	default boolean testConnection() {
		return true;
	}
}
