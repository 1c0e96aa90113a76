/*
 * The single shared instance loads the list from, and saves it to, numbered property keys
 * server.N.name, server.N.host and server.N.port. Loading and writing the file lock the same
 * instance, so a load cannot read a half-written file. After each save, listeners get a copy of
 * the saved list.
 */
package se.pelrabex.mt.settings;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import se.pelrabex.extensions.store.connection.Server;

/**
 * The user's list of repository servers, kept in servers.properties under the
 * settings folder (2c8.appdata.settings). Fires "serversSaved" after saving.
 */
public class ServerSettingsManager {

	private static final ServerSettingsManager instance = new ServerSettingsManager();

	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	public static ServerSettingsManager getInstance() {
		return instance;
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		pcs.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		pcs.removePropertyChangeListener(l);
	}

	public synchronized List<Server> loadServers() throws IOException {
		final List<Server> servers = new ArrayList<>();
		final File file = getFile();
		// If no file exists yet, the result is an empty list and not an error.
		if (!file.exists())
			return servers;
		final Properties p = new Properties();
		try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			p.load(r);
		}
		// Indexes are read from 0 up to the first missing name. Entries 0, 1 and 3 load only 0 and
		// 1. A missing or non-numeric port throws NumberFormatException.
		for (int i = 0; p.getProperty("server." + i + ".name") != null; i++)
			servers.add(new Server(p.getProperty("server." + i + ".name"), p.getProperty("server." + i + ".host"),
					Integer.parseInt(p.getProperty("server." + i + ".port"))));
		return servers;
	}

	/**
	 * The properties are built outside the lock. Only the file write is synchronized.
	 */
	public void saveServers(List<Server> servers) throws IOException {
		final Properties p = new Properties();
		for (int i = 0; i < servers.size(); i++) {
			p.setProperty("server." + i + ".name", servers.get(i).getName());
			p.setProperty("server." + i + ".host", servers.get(i).getHostname());
			p.setProperty("server." + i + ".port", Integer.toString(servers.get(i).getHttpPort()));
		}
		synchronized (this) {
			final File file = getFile();
			// This creates the settings folder on the first save.
			file.getParentFile().mkdirs();
			try (Writer w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
				p.store(w, "Repository servers");
			}
		}
		// With a null old value, PropertyChangeSupport always fires. The copy keeps listeners
		// independent of later changes to the caller's list.
		pcs.firePropertyChange("serversSaved", null, new ArrayList<>(servers));
	}

	private static File getFile() {
		return new File(System.getProperty("2c8.appdata.settings"), "servers.properties");
	}
}
