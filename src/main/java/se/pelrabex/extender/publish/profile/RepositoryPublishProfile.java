/*
 * Holds one publish profile kept in the open repository and converts it to and from its zip form.
 * read parses the two property entries into a new instance and write emits them again. save and
 * remove hand the instance to the locator service, which stores the written bytes under getId() or
 * clears that entry. getProfileData and setProfileData copy the array, so callers never share the
 * stored bytes.
 */
package se.pelrabex.extender.publish.profile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import se.pelrabex.extensions.publish.MutablePublishProfile;

/**
 * A publish profile kept in the open repository. Its stored and exported form is a ".publishx" zip holding
 * "profile.properties" (id, type, title, description) and "settings.properties" (the profile data).
 */
public class RepositoryPublishProfile implements MutablePublishProfile {

	/**
	 * Entry names inside the zip; read ignores any other entry.
	 */
	private static final String HEAD = "profile.properties", DATA = "settings.properties";

	private String id;
	private final String type;
	private String title;
	private String description;
	private byte[] data;

	/**
	 * A new profile gets a random UUID as its id, which is also its storage key in the repository.
	 */
	public RepositoryPublishProfile(String type, String title, String description, byte[] data) {
		this(UUID.randomUUID().toString(), type, title, description, data);
	}

	private RepositoryPublishProfile(String id, String type, String title, String description, byte[] data) {
		this.id = id;
		this.type = type;
		this.title = title;
		this.description = description;
		// Null data becomes an empty array, so write and getProfileData never see null; read
		// passes null when the zip lacks the settings entry.
		this.data = data == null ? new byte[0] : data;
	}

	/** Reads a profile from its zip form; a profile read from a file gets a new id when newId is set. */
	public static RepositoryPublishProfile read(InputStream in, boolean newId) throws IOException {
		Properties head = null;
		byte[] data = null;
		ZipInputStream zip = new ZipInputStream(in);
		// Entries may come in any order; a repeated name overwrites what the earlier entry gave.
		for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
			if (HEAD.equals(e.getName())) {
				head = new Properties();
				head.load(new ByteArrayInputStream(zip.readAllBytes()));
			} else if (DATA.equals(e.getName())) {
				data = zip.readAllBytes();
			}
		}
		// Only the type is required; a missing title falls back to "Profile", and the description
		// may stay null.
		if (head == null || head.getProperty("type") == null) {
			throw new IOException("Not a publish profile");
		}
		// With newId false the stored id is kept, so saving the profile again writes over its own
		// repository entry; with true an imported copy gets its own key.
		return new RepositoryPublishProfile(newId ? UUID.randomUUID().toString() : head.getProperty("id"),
				head.getProperty("type"), head.getProperty("title", "Profile"), head.getProperty("description"), data);
	}

	public void write(OutputStream out) throws IOException {
		Properties head = new Properties();
		head.setProperty("id", id);
		head.setProperty("type", type);
		head.setProperty("title", title);
		if (description != null) {
			head.setProperty("description", description);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		head.store(bytes, null);
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry(HEAD));
		zip.write(bytes.toByteArray());
		zip.putNextEntry(new ZipEntry(DATA));
		zip.write(data);
		// finish completes the zip but leaves out open; the caller closes its own stream.
		zip.finish();
	}

	public String getId() {
		return id;
	}

	@Override
	public byte[] getProfileData() {
		return data.clone();
	}

	@Override
	public void setProfileData(byte[] data) {
		this.data = data.clone();
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void save() throws IOException {
		RepositoryPublishProfileLocatorServiceImpl.save(this);
	}

	@Override
	public void remove() throws IOException {
		RepositoryPublishProfileLocatorServiceImpl.remove(this);
	}

	@Override
	public String toString() {
		return title;
	}
}
