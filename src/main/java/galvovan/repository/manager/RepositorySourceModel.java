/*
 * Each operation follows one pattern. The store call runs inside run, which brackets it with the
 * progress overlay. Changing operations then call load to fetch the repositories and folders
 * again, and finally queue listener events on the event thread. load itself queues a status event,
 * so rename, for example, delivers a status event and then a renamed event, in that order. The
 * repository and folder lists are replaced as whole new lists, never changed in place, so a reader
 * holds either the old list or the new one. Name checks compare against the last loaded lists.
 */
package galvovan.repository.manager;

import galvovan.language.Babel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.connection.Server;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.mt.ui.UIProgressBar;

/**
 * Model of one repository source (the local repositories or one server): its
 * repositories, templates and folders in the store. The methods talk to the store
 * and are called off the event thread; listeners are told on the event thread.
 */
public abstract class RepositorySourceModel {

	protected static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

	protected final MTStore store;
	protected final UIProgressBar progress;
	private final Shell shell;
	private final Server server;
	/**
	 * A copy-on-write list, so listeners can be added or removed while fire is iterating, without
	 * a ConcurrentModificationException.
	 */
	private final List<RepositorySourceModelListener> listeners = new CopyOnWriteArrayList<>();
	private volatile List<MTRepositoryHeader> repositories = new ArrayList<>();
	private volatile List<String> folders = new ArrayList<>();

	protected RepositorySourceModel(MTStore store, UIProgressBar progress, Shell shell, Server server) {
		this.store = store;
		this.progress = progress;
		this.shell = shell;
		this.server = server;
	}

	/** The server of this source, null for the local source. */
	public Server getServer() {
		return server;
	}

	/** The source name StartPage and RepositoryManager.openRepository use. */
	public String getSourceName() {
		// The local source reports the fixed name "[local]". A server source reports the server's
		// name.
		return server == null ? "[local]" : server.getName();
	}

	public void addRepositorySourceModelListener(RepositorySourceModelListener l) {
		listeners.add(l);
	}

	public void removeRepositorySourceModelListener(RepositorySourceModelListener l) {
		listeners.remove(l);
	}

	public List<MTRepositoryHeader> getRepositories() {
		return repositories;
	}

	public List<String> getFolders() {
		return folders;
	}

	/**
	 * Searches the last loaded list for the first exact, case-sensitive title match, and returns
	 * null when there is none.
	 */
	public MTRepositoryHeader findRepository(String title) {
		for (MTRepositoryHeader r : repositories)
			if (r.getTitle().equals(title))
				return r;
		return null;
	}

	/** Reads the repositories and folders of the source from the store. */
	public void load() {
		// A server source connects before the find calls. The local source passes a null server to
		// both of them.
		run(langBundle.getString("RepositoryManager.loading"), () -> {
			if (server != null)
				store.connect(server);
			repositories = new ArrayList<>(store.findRepositories(server));
			folders = new ArrayList<>(store.findFolders(server));
		});
		// Queued after run returns, so listeners see the new lists. The event carries no
		// repository or names.
		fire(Kind.STATUS, null, null, null);
	}

	/** Opens the repository in the store, then shows the main window instead of the manager. */
	public void open(MTRepositoryHeader repository) {
		// If opening throws, the exception propagates, so no recent entry is recorded and the
		// window does not switch.
		run(langBundle.getString("RepositoryManager.opening"), () -> store.openRepository(repository));
		StartPage.addRecent(getSourceName(), repository.getTitle());
		// The main window is shown before the manager closes, both on the event thread.
		SwingUtilities.invokeLater(() -> {
			shell.showMainWindow();
			RepositoryManager.instance().close();
		});
	}

	/**
	 * Creates a repository: from an export file when file is given, from a template
	 * when templateId is not -1, else empty with the configuration.
	 */
	public MTRepositoryHeader create(String name, String folder, String configurationUUID, boolean template, File file,
			long templateId, Collection<Long> languageIds, Long defaultLanguageId) throws IOException {
		// Checked against the last loaded list before any store call, so a duplicate name throws
		// without touching the store.
		checkNewName(name);
		// A one-element array holds the result, because the lambda cannot assign a local variable.
		final MTRepositoryHeader[] created = new MTRepositoryHeader[1];
		run(langBundle.getString("RepositoryManager.creating"), () -> {
			// An import file takes precedence over a template id, and a template id takes
			// precedence over the configuration UUID. An import passes the chosen name to
			// importRepository.
			if (file != null)
				created[0] = store.importRepository(server, file, name);
			else if (templateId != -1)
				created[0] = store.createRepository(server, name, templateId, languageIds, defaultLanguageId, template);
			else
				created[0] = store.createRepository(server, name, configurationUUID, template);
			// Only an imported repository has its template flag set afterwards, and only when the
			// imported kind differs from the one asked for.
			if (file != null && template != created[0].isTemplate())
				store.setTemplate(created[0], template);
			// A null or empty folder leaves the new repository outside any folder.
			if (folder != null && !folder.isEmpty())
				store.moveRepository(created[0], folder);
		});
		load();
		// Returns the header from the fresh list, or null if the store titled the repository
		// differently from name.
		return findRepository(name);
	}

	public void rename(MTRepositoryHeader repository, String name) {
		checkNewName(name);
		// Captured before the store call, so the renamed event carries the name the repository had
		// before.
		final String oldName = repository.getTitle();
		run(langBundle.getString("RepositoryManager.renaming"), () -> store.renameRepository(repository, name));
		load();
		fire(Kind.RENAMED, repository, oldName, name);
	}

	public void remove(List<MTRepositoryHeader> removed) {
		run(langBundle.getString("RepositoryManager.removing"), () -> {
			for (MTRepositoryHeader r : removed)
				store.removeRepository(r);
		});
		load();
		// One removed event is queued per repository, after the status event from load, each with
		// the repository's title as the old name.
		for (MTRepositoryHeader r : removed)
			fire(Kind.REMOVED, r, r.getTitle(), null);
	}

	public void setTemplate(MTRepositoryHeader repository, boolean template) {
		run(langBundle.getString("RepositoryManager.converting"), () -> store.setTemplate(repository, template));
		load();
		fire(Kind.CONVERTED, repository, null, null);
	}

	public void move(MTRepositoryHeader repository, String folder) {
		run(langBundle.getString("RepositoryManager.saving"), () -> store.moveRepository(repository, folder));
		load();
	}

	public void createFolder(String name) {
		checkNewFolder(name);
		// checkNewFolder rejects a name already in the last loaded folder list before the store is
		// called.
		run(langBundle.getString("RepositoryManager.saving"), () -> store.createFolder(server, name));
		load();
	}

	public void renameFolder(String folder, String name) {
		checkNewFolder(name);
		run(langBundle.getString("RepositoryManager.saving"), () -> store.renameFolder(server, folder, name));
		load();
	}

	public void removeFolder(String folder) {
		run(langBundle.getString("RepositoryManager.saving"), () -> store.removeFolder(server, folder));
		load();
	}

	/** Writes each repository to <title>.mtr in the folder. */
	public void backup(List<MTRepositoryHeader> backedUp, File folder) throws IOException {
		run(langBundle.getString("RepositoryManager.backingUp"), () -> {
			// No load follows, because exporting does not change the source. Each of the
			// characters \ / : * ? " < > | becomes an underscore, so "Q1/Q2" is written as
			// "Q1_Q2.mtr".
			for (MTRepositoryHeader r : backedUp)
				store.exportRepository(r, new File(folder, r.getTitle().replaceAll("[\\\\/:*?\"<>|]", "_") + BACKUP_EXTENSION));
		});
	}

	/** Restores backups; a repository of the same name is replaced. */
	public void restore(List<File> files) throws IOException {
		run(langBundle.getString("RepositoryManager.restoring"), () -> {
			for (File f : files)
				store.importRepository(server, f, null);
		});
		load();
	}

	public void restoreDemo() throws IOException {
		run(langBundle.getString("RepositoryManager.restoring"), () -> store.restoreDemoRepository(server));
		load();
	}

	/**
	 * The file extension that backup appends to each exported repository.
	 */
	static final String BACKUP_EXTENSION = ".mtr";

	private void checkNewName(String name) {
		if (findRepository(name) != null)
			throw new IllegalArgumentException(langBundle.getString("RepositoryManager.nameUsed"));
	}

	private void checkNewFolder(String name) {
		if (folders.contains(name))
			throw new IllegalArgumentException(langBundle.getString("RepositoryManager.folderUsed"));
	}

	/**
	 * The generic exception type lets run rethrow the task's checked IOException to backup and
	 * restore, while tasks without checked exceptions infer RuntimeException and force no throws
	 * clause.
	 */
	private interface Task<E extends Exception> {
		void run() throws E;
	}

	/** Runs a store task with the busy overlay of the manager. */
	private <E extends Exception> void run(String text, Task<E> task) throws E {
		// Stopped in finally, so the overlay is cleared even when the task throws.
		progress.start(text);
		try {
			task.run();
		} finally {
			progress.stop();
		}
	}

	private enum Kind {
		STATUS, RENAMED, REMOVED, CONVERTED
	}

	/**
	 * The event is built on the calling thread and delivered later on the event thread. Kind
	 * selects the listener method, and every listener registered at delivery time receives it.
	 */
	private void fire(Kind kind, MTRepositoryHeader repository, String oldName, String newName) {
		final RepositorySourceModelEvent e = new RepositorySourceModelEvent(this, repository, oldName, newName);
		SwingUtilities.invokeLater(() -> {
			for (RepositorySourceModelListener l : listeners)
				switch (kind) {
				case STATUS:
					l.repositoryStatusChanged(e);
					break;
				case RENAMED:
					l.repositoryRenamed(e);
					break;
				case REMOVED:
					l.repositoryRemoved(e);
					break;
				case CONVERTED:
					l.repositoryConverted(e);
					break;
				}
		});
	}
}
