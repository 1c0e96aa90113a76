package galvovan.repository.manager;

import java.util.EventListener;

/** Listener of a repository source model. */
public interface RepositorySourceModelListener extends EventListener {

	void repositoryRenamed(RepositorySourceModelEvent e);

	void repositoryRemoved(RepositorySourceModelEvent e);

	/** Repository converted to a template or back. */
	void repositoryConverted(RepositorySourceModelEvent e);

	/** The list of repositories, templates or folders (re)loaded or changed. */
	void repositoryStatusChanged(RepositorySourceModelEvent e);

	void repositoryProgressChanged(RepositorySourceModelEvent e);
}
