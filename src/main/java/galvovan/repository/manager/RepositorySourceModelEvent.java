/*
 * Event of a change to one repository in a source model, carrying that repository and its former
 * and new names. The model passed as source is read back through getSource().
 */
package galvovan.repository.manager;

import java.util.EventObject;

import se.pelrabex.extensions.store.MTRepositoryHeader;

/** Event of a repository source model; the source is the RepositorySourceModel. */
public class RepositorySourceModelEvent extends EventObject {

	private final MTRepositoryHeader repository;
	/**
	 * Both names are stored as given, with no check that they differ or are non-null.
	 */
	private final String oldName, newName;

	public RepositorySourceModelEvent(RepositorySourceModel source, MTRepositoryHeader repository, String oldName, String newName) {
		super(source);
		this.repository = repository;
		this.oldName = oldName;
		this.newName = newName;
	}

	public MTRepositoryHeader getRepository() {
		return repository;
	}

	public String getOldName() {
		return oldName;
	}

	public String getNewName() {
		return newName;
	}
}
