/*
 * Tests drive the repository manager window against a store that one setup step opens and then
 * closes, so the manager starts with no current repository. The first test opens repositories from
 * the local tab. It checks that the recent list on the Start page follows opens, renames and
 * removals, and leaves templates out. The second test uses the local tab's folder tree, template
 * flag, backup, restore and demo restore. The third test makes a server tab appear by saving
 * server settings, and switches that tab between its list and dashboard by moving the server's
 * folder away. The tests share the static store and manager, and each one first calls reopen so
 * the manager starts from a known state.
 */
package galvovan.repository.manager;

import static galvovan.gui.GuiTestSupport.await;
import static galvovan.gui.GuiTestSupport.find;
import static galvovan.gui.GuiTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import galvovan.Application;
import galvovan.ApplicationProperties;
import galvovan.gui.GuiTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.connection.Server;
import se.pelrabex.mt.settings.ServerSettingsManager;

class RepositoryManagerTest {

	/**
	 * Shared by all tests and set once in start; the tests read and change the same repositories
	 * and settings through them.
	 */
	static MTStore store;
	static RepositoryManager manager;

	@BeforeAll
	static void start() throws Exception {
		// The store is closed before the manager is fetched, so no repository is current; the open
		// and remove checks later depend on the current repository changing from null and back to
		// null.
		store = GuiTestSupport.openNewRepository("manager");
		manager = onEdt(() -> {
			store.closeRepository();
			return RepositoryManager.instance();
		});
	}

	/** Opens the manager anew (Start page selected) and returns the source model of the local tab. */
	static RepositorySourceModel reopen() {
		return onEdt(() -> {
			manager.open();
			// View 0 is the local tab; the Start page is a tab with no view, so tab index = view
			// index + 1.
			return manager.getViews().get(0).getModel();
		});
	}

	/**
	 * Passing false keeps the repository an ordinary one; a null folder puts it at the top level.
	 * The other arguments stay fixed in each call made here.
	 */
	static MTRepositoryHeader create(RepositorySourceModel model, String name, String folder) throws Exception {
		return model.create(name, folder, null, false, null, -1, List.of(), -1L);
	}

	@Test
	void openingFromTheStartPageShowsTheMainWindowAndTheStartPageFollowsRenameAndRemove() throws Exception {
		RepositorySourceModel model = reopen();
		// The nanoTime suffix keeps the title unique across runs, because the store refuses a
		// second repository with the same title.
		String name = "Open " + System.nanoTime();
		create(model, name, null);
		assertThrows(IllegalArgumentException.class, () -> create(model, name, null));
		// The fourth argument true makes a template, which the manager keeps inside its own list
		// view instead of opening in the main window.
		model.create(name + " template", null, null, true, null, -1, List.of(), -1L);
		onEdt(() -> {
			manager.openRepository("[local]", name + " template");
			return null;
		});
		// Opening the template must leave the manager on its list view; the recent-list check
		// below also confirms the template is never recorded.
		await(() -> manager.getCurrentView() != null && "list".equals(manager.getCurrentView().getCurrentView()));
		reopen();

		onEdt(() -> {
			manager.openRepository("[local]", name);
			return null;
		});
		// An ordinary repository becomes current, hides the manager and shows the main frame, all
		// at once.
		await(() -> store.getCurrentRepository() != null && name.equals(store.getCurrentRepository().getTitle()) && !manager.isVisible()
				&& Application.getMainFrame() != null && Application.getMainFrame().isShowing());
		// Each recent entry is an array whose element 1 is the title, newest first at index 0.
		assertEquals(name, StartPage.loadRecent().get(0)[1]);
		assertTrue(StartPage.loadRecent().stream().noneMatch(e -> e[1].equals(name + " template")));

		RepositorySourceModel shown = reopen();
		shown.load();
		// Renaming the open repository must update its recent entry in place rather than add a
		// second one.
		shown.rename(shown.findRepository(name), name + " renamed");
		await(() -> StartPage.loadRecent().get(0)[1].equals(name + " renamed"));
		shown.remove(List.of(shown.findRepository(name + " renamed")));
		// Removing the open repository must also drop its recent entry, dispose the main frame,
		// clear the current repository and show the manager again.
		await(() -> StartPage.loadRecent().stream().noneMatch(e -> e[1].startsWith(name)) && Application.getMainFrame() == null
				&& store.getCurrentRepository() == null && manager.isVisible());
	}

	@Test
	void theLocalTabSortsIntoFoldersConvertsBacksUpAndRestores() throws Exception {
		RepositorySourceModel model = reopen();
		onEdt(() -> {
			// Tab 1 is the local tab, because tab 0 is the Start page that reopen selects.
			find(manager.getContentPane(), JTabbedPane.class, null).setSelectedIndex(1);
			return null;
		});
		RepositorySourceView view = manager.getCurrentView();
		await(() -> "list".equals(view.getCurrentView()));
		String folder = "F" + System.nanoTime(), name = "In " + folder;
		model.createFolder(folder);
		// A second folder with the same name is refused, just as a duplicate repository title is.
		assertThrows(IllegalArgumentException.class, () -> model.createFolder(folder));
		create(model, name, folder);
		onEdt(() -> {
			// toggleFolderView flips the view, so it is called only when the stored property,
			// which defaults to "false", says the folder view is off; flipping it without checking
			// would turn the tree off if an earlier run had left it on.
			if (!Boolean.parseBoolean(ApplicationProperties.getProperty("repositoryFolderView.[local]", "false")))
				view.toggleFolderView();
			return null;
		});
		JTree tree = find(view, JTree.class, null);
		JButton open = find(view, JButton.class, "Open");
		// The wait succeeds only once the row exists and Open is enabled for this ordinary
		// repository.
		await(() -> select(tree, name) && open.isEnabled());
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
		// The folder node is the repository node's parent, and its user object is the plain folder
		// name.
		assertEquals(folder, ((DefaultMutableTreeNode) node.getParent()).getUserObject());

		onEdt(() -> {
			view.setTemplate(true);
			return null;
		});
		// After the selected repository becomes a template, Open turns disabled even when the row
		// is selected again.
		await(() -> model.findRepository(name).isTemplate() && select(tree, name) && !open.isEnabled());

		File backups = Files.createTempDirectory("backup").toFile();
		// The backup is written to a fresh temporary folder; restore then reads every file in it,
		// and the template flag must survive the round trip.
		model.backup(List.of(model.findRepository(name)), backups);
		model.remove(List.of(model.findRepository(name)));
		assertEquals(null, model.findRepository(name));
		model.restore(List.of(backups.listFiles()));
		assertTrue(model.findRepository(name).isTemplate());
		model.restoreDemo();
		assertNotNull(model.findRepository("Demo repository"));
		onEdt(() -> {
			view.passivate();
			return null;
		});
		// passivate disables Open for this view even though a row is still selected.
		assertFalse(open.isEnabled());
	}

	@Test
	void aSavedServerGetsItsTabWhichShowsTheStatusPageWhileItsFolderIsGone() throws Exception {
		reopen();
		long n = System.nanoTime();
		Server server = new Server("Server " + n, "host" + n, 8080);
		// Saving a one-server list makes the manager add a second view, a server view, at index 1,
		// and a third tab at index 2.
		ServerSettingsManager.getInstance().saveServers(List.of(server));
		await(() -> manager.getViews().size() == 2 && manager.getViews().get(1) instanceof ServerRepositorySourceView);
		ServerRepositorySourceView view = (ServerRepositorySourceView) manager.getViews().get(1);
		assertEquals(server, view.getModel().getServer());
		assertEquals(List.of(server), ServerSettingsManager.getInstance().loadServers());
		onEdt(() -> {
			find(manager.getContentPane(), JTabbedPane.class, null).setSelectedIndex(2);
			return null;
		});
		await(() -> "list".equals(view.getCurrentView()));

		// The server's local folder sits below the folder named by this system property, as
		// servers/<host>_<port>; the port 8080 in the constructor appears in the folder name.
		File dir = new File(System.getProperty("2c8.appdata.local"), "servers/host" + n + "_8080");
		File away = new File(dir.getPath() + ".away");
		// With the folder renamed away, reload can't list the server's repositories and the view
		// falls back to its "dashboard" status page.
		assertTrue(dir.renameTo(away));
		onEdt(() -> {
			view.reload();
			return null;
		});
		await(() -> "dashboard".equals(view.getCurrentView()));
		assertTrue(away.renameTo(dir));
		onEdt(() -> {
			view.reloadDashboard();
			return null;
		});
		// Once the folder is back, reloadDashboard brings the list view back.
		await(() -> "list".equals(view.getCurrentView()));
		// Saving an empty list removes the server tab, leaving only the local view, so later runs
		// and tests see one view.
		ServerSettingsManager.getInstance().saveServers(List.of());
		await(() -> manager.getViews().size() == 1);
	}

	/**
	 * Walks only the rows the tree shows, so a repository inside a collapsed folder is not found.
	 * It selects the first row whose node holds a repository header with this title and returns
	 * false when no row matches, so a wait can retry until the tree fills.
	 */
	static boolean select(JTree tree, String title) {
		for (int i = 0; i < tree.getRowCount(); i++) {
			Object o = ((DefaultMutableTreeNode) tree.getPathForRow(i).getLastPathComponent()).getUserObject();
			if (o instanceof MTRepositoryHeader && title.equals(((MTRepositoryHeader) o).getTitle())) {
				tree.setSelectionRow(i);
				return true;
			}
		}
		return false;
	}
}
