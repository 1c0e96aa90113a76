package galvovan.repository.manager;

import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.mt.ui.UIProgressBar;

/** Model of the local repositories (files under the local repository path). */
public class LocalRepositorySourceModel extends RepositorySourceModel {

	public LocalRepositorySourceModel(MTStore store, UIProgressBar progress, Shell shell) {
		super(store, progress, shell, null);
	}
}
