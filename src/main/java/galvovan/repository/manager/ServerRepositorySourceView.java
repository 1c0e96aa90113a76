/*
 * Tab for one server's repositories. It is titled with the server's name and narrows getModel() to
 * the server model its constructor requires.
 */
package galvovan.repository.manager;

/** Tab of the repositories of one server. */
public class ServerRepositorySourceView extends RepositorySourceView {

	public ServerRepositorySourceView(ServerRepositorySourceModel model, RepositoryActions actions) {
		super(model, actions);
	}

	@Override
	public ServerRepositorySourceModel getModel() {
		return (ServerRepositorySourceModel) super.getModel();
	}

	@Override
	public String getTitle() {
		return getModel().getServer().getName();
	}
}
