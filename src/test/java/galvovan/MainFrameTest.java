/*
 * GUI tests of the main window against the demo repository. Setup opens the repository, asks the
 * Shell service to show the main window, and waits until the window is showing. One test checks
 * the navigation bar's sidebar views and that opening a model header shows a ModelingPage holding
 * that model. The other opens the repository manager from the menu, closes the main window, and
 * checks that the repository closed. Swing access goes through onEdt, and asynchronous results are
 * polled with await.
 */
package galvovan;

import static galvovan.gui.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import galvovan.gui.GuiTestSupport;
import galvovan.repository.manager.RepositoryManager;

import java.awt.event.WindowEvent;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.mt.shell.modeling.impl.ModelingPage;
import se.pelrabex.mt.ui.navibar.UINaviBar;

class MainFrameTest {

	private MTStore store;

	/** As the repository manager does: open the demo repository, then let the shell show the main window. */
	@BeforeEach
	void openDemoRepository() {
		store = GuiTestSupport.openDemoRepository();
		onEdt(() -> {
			ExtensionFramework.getService(Shell.class).showMainWindow();
			// onEdt takes a lambda that returns a value, so actions with no result return null.
			return null;
		});
		await(() -> Application.getMainFrame() != null && Application.getMainFrame().isShowing());
	}

	@Test
	void mainWindowHoldsTheSidebarsAndShowsAnOpenedModelInAPage() {
		MainFrame frame = Application.getMainFrame();
		assertEquals(List.of("se.pelrabex.layer.sidebar", "se.pelrabex.objectinfo.sidebar"), onEdt(() -> find(frame, UINaviBar.class, null).getViewIDs()));
		// Uses the second model header (index 1) of the demo store.
		MTModelHeader header = store.getModelStore().findModelHeaders().get(1);
		onEdt(() -> {
			Application.open(header);
			return null;
		});
		// Opening is asynchronous, so the test polls until the selected page is a ModelingPage
		// whose model has the header's ID.
		await(() -> frame.getBinder().getSelectedPage() instanceof ModelingPage
				&& ((MTCompleteModel) frame.getBinder().getSelectedPage().getContent()).getID() == header.getID());
	}

	@Test
	void managerMenuShowsManagerAndClosingTheWindowClosesTheRepository() {
		MainFrame frame = Application.getMainFrame();
		click(frame.getJMenuBar().getMenu(0).getPopupMenu(), text("MainFrame.repositoryManager"));
		await(() -> RepositoryManager.instance().isVisible());

		onEdt(() -> {
			// Sends the same event that the window's close button would.
			frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		await(() -> Application.getMainFrame() == null);
		// After closing, the manager stays visible, no repository is current and the binder holds
		// no pages.
		assertTrue(onEdt(() -> RepositoryManager.instance().isVisible()));
		assertNull(store.getCurrentRepository());
		assertTrue(frame.getBinder().findAllPages().isEmpty());
	}
}
