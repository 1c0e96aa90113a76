package se.pelrabex.extensions.store;

import java.util.Date;

/** A workspace (snapshot) of a repository. Equal by repository and id. */
public interface MTWorkspaceHeader {

	long getID();

	String getTitle();

	boolean isLocked();

	/** The workspace a repository opens with. */
	boolean isDefault();

	Date getCreated();

	MTRepositoryHeader getRepository();
}
