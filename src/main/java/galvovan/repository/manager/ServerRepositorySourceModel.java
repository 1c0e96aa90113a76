/*
 * Model of the repositories on a single server; it adds nothing to RepositorySourceModel and
 * passes the store, progress bar, shell and server to it.
 */
package galvovan.repository.manager;

import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.connection.Server;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.mt.ui.UIProgressBar;

/** Model of the repositories of one repository server. */
public class ServerRepositorySourceModel extends RepositorySourceModel {

	public ServerRepositorySourceModel(MTStore store, UIProgressBar progress, Shell shell, Server server) {
		super(store, progress, shell, server);
	}
}
