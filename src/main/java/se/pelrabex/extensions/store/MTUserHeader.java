package se.pelrabex.extensions.store;

import java.util.Set;

/** A user of a repository with repository privileges. */
public interface MTUserHeader {

	enum RepositoryPrivilege {
		MANAGE_USERS, MANAGE_WORKFLOW, LANGUAGE_EDIT, MANAGE_LISTS, MANAGE_LAYERS, SNAPSHOT_CREATE, SNAPSHOT_LOCK,
		THROW_OUT, EXPORT_DATA, PUBLISH, MANAGE_FIELDS, LOCK_PREFIX
	}

	long getID();

	String getName();

	boolean hasPrivileges(RepositoryPrivilege... privileges);

	Set<RepositoryPrivilege> getPrivileges();

	/** Replaces and stores the privileges (needs MANAGE_USERS). */
	void setPrivileges(Set<RepositoryPrivilege> privileges);
}
