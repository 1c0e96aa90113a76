package se.pelrabex.extensions.store;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import se.pelrabex.extensions.store.connection.Server;
import se.pelrabex.extensions.store.event.MTAttributeTypeListener;
import se.pelrabex.extensions.store.event.MTLanguageListener;
import se.pelrabex.extensions.store.event.MTRepositoryStateListener;

/**
 * The repository store (OSGi service). A source is the local repositories (server null) or one repository server.
 * Listeners are told on the event thread. Changes without the needed privilege throw MTAccessException, an unreachable
 * server MTConnectException.
 */
public interface MTStore {

	void addRepositoryStateListener(MTRepositoryStateListener l);

	void removeRepositoryStateListener(MTRepositoryStateListener l);

	void addMTAttributeTypeListener(MTAttributeTypeListener l);

	void addLanguageListener(MTLanguageListener l);

	/** The open repository, null when none. */
	MTRepository getCurrentRepository();

	MTWorkspace getCurrentWorkspace();

	/** The user of the open repository (a user without privileges when none is open). */
	MTUserHeader getCurrentUser();

	MTLanguage getCurrentLanguage();

	/** Switches the content language (tells languageChanged). */
	void setCurrentLanguage(MTLanguage language);

	/** True when the open repository lies on a server. */
	boolean isRemote();

	/** Server of the open repository, null when local or none. */
	Server getCurrentServer();

	MTModelStore getModelStore();

	MTDocumentStore getDocumentStore();

	MTSymbolStore getSymbolStore();

	/** Server objects of the open repository's source. */
	MTServerStore getServer();

	/** Re-reads the open repository's colour scheme (see getColorSchemeData()). */
	void updateColorScheme();

	/** Data of the open repository's colour scheme, null for the standard colours. */
	String getColorSchemeData();

	/** Connects to a server (first time: creates its storage); MTConnectException when unreachable. */
	void connect(Server server);

	List<MTRepositoryHeader> findRepositories(Server server);

	List<String> findFolders(Server server);

	void createFolder(Server server, String folder);

	/** Renames a folder and moves its repositories along. */
	void renameFolder(Server server, String folder, String newName);

	/** Removes a folder; its repositories move to no folder. */
	void removeFolder(Server server, String folder);

	/** A new empty repository (or template) with the given configuration, languages en and the current user as admin. */
	MTRepositoryHeader createRepository(Server server, String name, String configurationUUID, boolean template);

	/** A new repository from a template, keeping the given languages (default language first if given). */
	MTRepositoryHeader createRepository(Server server, String name, long templateId, Collection<Long> languageIds,
			Long defaultLanguageId, boolean template);

	void renameRepository(MTRepositoryHeader repository, String name);

	void moveRepository(MTRepositoryHeader repository, String folder);

	void setTemplate(MTRepositoryHeader repository, boolean template);

	void removeRepository(MTRepositoryHeader repository);

	/** Writes the repository to a file (backup and export). */
	void exportRepository(MTRepositoryHeader repository, File file) throws IOException;

	/** Reads a file written by exportRepository. Name null: restore (replaces a repository of the same name). */
	MTRepositoryHeader importRepository(Server server, File file, String name) throws IOException;

	/** Restores the bundled demo repository into the source. */
	MTRepositoryHeader restoreDemoRepository(Server server) throws IOException;

	List<MTWorkspaceHeader> findWorkspaces(MTRepositoryHeader repository);

	/** A snapshot of the repository's default workspace (needs SNAPSHOT_CREATE when the repository is open). */
	MTWorkspaceHeader createWorkspace(MTRepositoryHeader repository, String title);

	/** Changes title, lock (needs SNAPSHOT_LOCK) and default flag of a workspace. */
	void editWorkspace(MTWorkspaceHeader workspace, String title, boolean locked, boolean isDefault);

	void removeWorkspace(MTWorkspaceHeader workspace);

	/** Opens a repository with its default workspace (closes the open one first). */
	void openRepository(MTRepositoryHeader repository);

	/** Opens a repository by source and title; MTAccessException if there is none. */
	MTRepositoryHeader openRepository(Server server, String title);

	void closeRepository();
}
