package se.pelrabex.extensions.store;

import java.util.List;

import se.pelrabex.extensions.store.connection.Server;

/** A repository or template of a source (the local repositories or one server). Equal by source and id. */
public interface MTRepositoryHeader {

	long getID();

	/** Same as getTitle(). */
	String getName();

	String getTitle();

	/** Folder it lies in, "" for none. */
	String getFolder();

	boolean isTemplate();

	/** Its server, null for a local repository. */
	Server getServer();

	List<MTLanguage> findLanguages();
}
