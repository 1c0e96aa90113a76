package galvovan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import galvovan.gui.objectinfo.ObjectInfoManager;
import galvovan.language.Babel;
import galvovan.repository.manager.RepositoryManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.mt.shell.modeling.impl.ModelingPage;
import se.pelrabex.mt.ui.navibar.UINaviBar;

class MainFrameTest {

	private static MTStore store;
	private static MTRepositoryHeader demo;

	@BeforeAll
	static void startFramework() throws Exception {
		if (!ExtensionFramework.isStarted()) {
			System.setProperty("user.home", Files.createTempDirectory("mainframe").toString());
			new AppData(Application.getVersion());
			ApplicationProfileDudemeister.initProfile();
			Babel.getInstance();
			ExtensionFramework.start();
			RepositoryConfigurationDudemeister.init(ExtensionFramework.getStore());
		}
		store = ExtensionFramework.getStore();
		demo = store.restoreDemoRepository(null);
	}

	/** As the repository manager does: open the demo repository, then let the shell show the main window. */
	@BeforeEach
	void openDemoRepository() throws Exception {
		store.openRepository(demo);
		ExtensionFramework.getService(Shell.class).showMainWindow();
		waitFor(() -> Application.getMainFrame() != null && Application.getMainFrame().isShowing());
	}

	@Test
	void mainWindowShowsModelAndTellsObjectInfoOfPageAndSelectedSymbol() throws Exception {
		MainFrame frame = Application.getMainFrame();
		UINaviBar navi = frame.getNaviBar();
		assertEquals(List.of("se.pelrabex.layer.sidebar", "se.pelrabex.objectinfo.sidebar"), onEDT(navi::getViewIDs));
		onEDT(() -> {
			navi.setSelectedView("se.pelrabex.layer.sidebar");
			return null;
		});

		MTModelHeader header = store.getModelStore().findModelHeaders().stream()
				.filter(h -> !h.load().getVertices().isEmpty()).findFirst().get();
		onEDT(() -> {
			Application.open(header);
			return null;
		});
		waitFor(() -> frame.getBinder().getSelectedPage() instanceof ModelingPage);
		ModelingPage page = (ModelingPage) onEDT(frame.getBinder()::getSelectedPage);
		MTCompleteModel model = (MTCompleteModel) page.getContent();
		assertEquals(header.getID(), model.getID());
		waitFor(() -> labels(ObjectInfoManager.instance().getPanel()).contains(model.getTitle()));

		MTCompleteVertex vertex = model.getVertices().get(0);
		Rectangle b = vertex.getBounds(), m = model.getBounds();
		onEDT(() -> {
			page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
					20 + b.x - m.x + b.width / 2, 20 + b.y - m.y + b.height / 2, 1, false, MouseEvent.BUTTON1));
			return null;
		});
		waitFor(() -> labels(ObjectInfoManager.instance().getPanel()).contains(vertex.getSymbol().getTitle()));
	}

	@Test
	void managerMenuShowsManagerAndClosingTheWindowClosesTheRepository() throws Exception {
		MainFrame frame = Application.getMainFrame();
		JMenu repository = frame.getJMenuBar().getMenu(0);
		String title = Babel.getInstance().getLanguageBundle().getString("MainFrame.repositoryManager");
		onEDT(() -> {
			for (Component c : repository.getMenuComponents())
				if (c instanceof JMenuItem && title.equals(((JMenuItem) c).getText()))
					((JMenuItem) c).doClick();
			return null;
		});
		assertTrue(onEDT(RepositoryManager.instance()::isVisible));

		onEDT(() -> {
			frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		waitFor(() -> Application.getMainFrame() == null);
		assertTrue(onEDT(RepositoryManager.instance()::isVisible));
		assertNull(store.getCurrentRepository());
		assertTrue(frame.getBinder().findAllPages().isEmpty());
	}

	private static String labels(Component c) {
		StringBuilder s = new StringBuilder();
		if (c instanceof JLabel)
			s.append(((JLabel) c).getText()).append('\n');
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				s.append(labels(child));
		return s.toString();
	}

	private static <T> T onEDT(Callable<T> call) throws Exception {
		AtomicReference<T> ret = new AtomicReference<>();
		AtomicReference<Exception> err = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				ret.set(call.call());
			} catch (Exception ex) {
				err.set(ex);
			}
		});
		if (err.get() != null)
			throw err.get();
		return ret.get();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 150; i++) {
			if (onEDT(condition))
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
