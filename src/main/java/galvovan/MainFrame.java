/*
 * Builds the main modeling window and ties its life to the repository open in the store. The
 * constructor adds the menu bar, title and a repository-state listener, while the content
 * (navigation bar, sidebars, split pane with the binder) is built on the first setVisible(true).
 * The title follows an opened repository, and when the repository starts closing the window closes
 * itself through Application. Closing the window by hand closes the repository in the background
 * and then returns to the repository manager. dispose removes the listener and disposes each added
 * sidebar.
 */
package galvovan;

import galvovan.gui.objectinfo.ObjectInfoManager;
import galvovan.language.Babel;
import galvovan.language.LanguagesDialog;
import galvovan.publish.ModelImageExporterHelper;
import galvovan.publish.wizard.PublishWizard;
import galvovan.repository.manager.RepositoryManager;
import galvovan.repository.settings.ColorProfilesManager;
import galvovan.repository.users.UsersDialog;
import galvovan.sidebars.NavigationContentHeader;
import galvovan.sidebars.PelrabexNaviComponentFactory;
import galvovan.sidebars.layersidebar.LayerSidebar;
import galvovan.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingWorker;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTWorkspaceHeader;
import se.pelrabex.extensions.store.event.MTRepositoryStateListener;
import se.pelrabex.extensions.ui.Binder;
import se.pelrabex.extensions.ui.Page;
import se.pelrabex.extensions.ui.Sidebar;
import se.pelrabex.extensions.ui.SidebarSettings;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;
import se.pelrabex.mt.ui.navibar.UINaviBar;

/**
 * The main modeling window: the binder of open pages in the centre, the navigation bar with the sidebars (layers,
 * object info) on the left and the menu bar. Closing it closes the repository and returns to the repository manager.
 */
public class MainFrame extends JFrame {

	/**
	 * Fetched once when the class loads and shared by every window and by the object-info sidebar.
	 */
	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

	private final Binder binder = ExtensionFramework.getService(Binder.class);
	private final List<Sidebar> sidebars = new ArrayList<>();
	/**
	 * Registered in the constructor and removed in dispose; repositoryClosing goes through
	 * Application so its static reference is cleared too.
	 */
	private final MTRepositoryStateListener titleListener = new MTRepositoryStateListener() {
		@Override
		public void repositoryOpened(MTRepositoryHeader repository, MTWorkspaceHeader workspace) {
			updateTitle();
		}

		@Override
		public void repositoryClosing(MTRepositoryHeader repository, MTWorkspaceHeader workspace) {
			Application.closeMainFrame();
		}
	};
	/**
	 * Null until createContent runs; setVisible uses it as the flag that the content exists.
	 */
	private UINaviBar naviBar;

	public MainFrame() {
		// The close button does nothing by itself; the listener below closes the repository first,
		// and the window is disposed after that has finished.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				closeRepository();
			}
		});
		setJMenuBar(createMenuBar());
		updateTitle();
		ExtensionFramework.getStore().addRepositoryStateListener(titleListener);
		setSize(1200, 800);
		setLocationRelativeTo(null);
	}

	public Binder getBinder() {
		return binder;
	}

	@Override
	public void setVisible(boolean visible) {
		// Content is built only on the first show, so hiding and showing again keeps the same
		// sidebars.
		if (visible && naviBar == null)
			createContent();
		super.setVisible(visible);
	}

	@Override
	public void dispose() {
		ExtensionFramework.getStore().removeRepositoryStateListener(titleListener);
		// The object-info sidebar's dispose is empty, so the shared ObjectInfoManager stays
		// untouched here.
		sidebars.forEach(Sidebar::dispose);
		super.dispose();
	}

	private void updateTitle() {
		MTRepositoryHeader rep = ExtensionFramework.getStore().getCurrentRepository();
		// With a repository titled Demo the title reads "Demo - " followed by the localized title;
		// with none, only the localized title.
		setTitle(rep == null ? langBundle.getString("MainFrame.title") : rep.getTitle() + " - " + langBundle.getString("MainFrame.title"));
	}

	private void createContent() {
		// The navigation bar is given navibar.properties in the user settings folder.
		naviBar = new UINaviBar(new PelrabexNaviComponentFactory(), new File(System.getProperty("2c8.appdata.settings"), "navibar.properties"));
		RepositoryConfigurationDudemeister config = RepositoryConfigurationDudemeister.instance();
		// The layer sidebar is added only when a repository configuration exists and enables
		// layers.
		if (config != null && config.isLayers())
			addSidebar(new LayerSidebar());
		ObjectInfoManager info = ObjectInfoManager.instance();
		// The manager is shared, so it is initialized with the 260 by 500 size only if no earlier
		// call did so.
		if (!info.isInitialized())
			info.init(new Dimension(260, 500));
		addSidebar(new ObjectInfoSidebar(info));
		// When the user switches views, the sidebar whose ID matches the previously selected view
		// is told it lost focus.
		naviBar.addPropertyChangeListener("selectedView", e -> {
			for (Sidebar s : sidebars)
				if (s.getID().equals(e.getOldValue()))
					s.focusLost();
		});
		// The binder service must be a Swing component for this cast.
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, naviBar, (Component) binder);
		split.setDividerLocation(280);
		split.setBorder(null);
		getContentPane().add(split, BorderLayout.CENTER);
	}

	private void addSidebar(Sidebar sidebar) {
		sidebars.add(sidebar);
		JPanel view = new JPanel(new BorderLayout());
		view.add(new NavigationContentHeader(sidebar.getTitle(), sidebar.getMediumIcon(), sidebar.getSettings()), BorderLayout.NORTH);
		view.add(sidebar.getContent(), BorderLayout.CENTER);
		// The sidebar's ID names the view, which is what the selectedView listener compares
		// against.
		naviBar.addView(sidebar.getID(), sidebar.getTitle(), sidebar.getIcon(), sidebar.getSmallIcon(), view);
	}

	private static JMenuItem item(JMenu menu, String key, ActionListener action) {
		JMenuItem item = new JMenuItem(langBundle.getString(key).trim());
		item.addActionListener(action);
		menu.add(item);
		return item;
	}

	private JMenuBar createMenuBar() {
		JMenuBar bar = new JMenuBar();
		JMenu repository = new JMenu(langBundle.getString("MainFrame.repository"));
		item(repository, "MainFrame.repositoryManager", e -> RepositoryManager.instance().open(this));
		repository.addSeparator();
		item(repository, "Color_profiles", e -> {
			ColorProfilesManager dlg = new ColorProfilesManager(this, true);
			dlg.setLocationRelativeTo(this);
			dlg.setVisible(true);
		});
		item(repository, "MainFrame.users", e -> new UsersDialog(this).setVisible(true));
		item(repository, "MainFrame.languages", e -> new LanguagesDialog(this).setVisible(true));
		repository.addSeparator();
		item(repository, "_Exit_Application_", e -> RepositoryManager.instance().exit());
		bar.add(repository);

		JMenu model = new JMenu(langBundle.getString("MainFrame.model"));
		item(model, "Publish_models", e -> new PublishWizard(this).setVisible(true));
		// Prefers the model of the selected page; otherwise exports the model chosen in the page's
		// list.
		JMenuItem image = item(model, "Save_To_Image", e -> {
			if (selectedModel() != null)
				ModelImageExporterHelper.saveToImage(selectedModel());
			else
				ModelImageExporterHelper.saveToImage(chosenModel());
		});
		model.addMenuListener(new MenuListener() {
			@Override
			public void menuSelected(MenuEvent e) {
				// Recomputed each time the menu opens, because the selected page can change
				// between openings.
				image.setEnabled(selectedModel() != null || chosenModel() != null);
			}

			@Override
			public void menuDeselected(MenuEvent e) {
			}

			@Override
			public void menuCanceled(MenuEvent e) {
			}
		});
		bar.add(model);
		return bar;
	}

	/** The model of the selected binder page, null when the page shows no model. */
	private MTCompleteModel selectedModel() {
		Page page = binder.getSelectedPage();
		// Checked with instanceof, so no page, or a page whose content is null or not a model,
		// gives null.
		return page != null && page.getContent() instanceof MTCompleteModel ? (MTCompleteModel) page.getContent() : null;
	}

	/** The model chosen in the selected binder page's list of models (a page that supplies one), else null. */
	private MTModelHeader chosenModel() {
		// A page counts as a model list only if it implements Supplier, and its supplied value
		// counts only if it is a model header.
		Object chosen = binder.getSelectedPage() instanceof Supplier ? ((Supplier<?>) binder.getSelectedPage()).get() : null;
		return chosen instanceof MTModelHeader ? (MTModelHeader) chosen : null;
	}

	/** Closes the repository in the store (its pages close with it), then this window, and shows the manager. */
	void closeRepository() {
		// The wait cursor stays until done() disposes this window.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() {
				// Runs off the event thread so a slow close does not freeze the window.
				ExtensionFramework.getStore().closeRepository();
				return null;
			}

			@Override
			protected void done() {
				try {
					get();
				} catch (InterruptedException | ExecutionException ex) {
					// ExecutionException wraps the failure from doInBackground; its cause is what
					// the dialog shows.
					ExceptionHandler.show(ex.getCause() == null ? ex : ex.getCause());
				}
				// Runs after a failure too, so the user lands back in the repository manager.
				Application.closeMainFrame();
				RepositoryManager.instance().open();
			}
		}.execute();
	}

	/** The object-info sidebar: ObjectInfoManager's panel and settings. */
	private static class ObjectInfoSidebar implements Sidebar {

		private final ObjectInfoManager manager;

		ObjectInfoSidebar(ObjectInfoManager manager) {
			this.manager = manager;
		}

		@Override
		public String getID() {
			// The ID by which the navigation bar and the selectedView listener match this sidebar.
			return "se.pelrabex.objectinfo.sidebar";
		}

		@Override
		public String getTitle() {
			return langBundle.getString("MainFrame.objectInfo");
		}

		@Override
		public Icon getIcon() {
			// Each call builds a new icon from the t32 resource; the medium and small variants use
			// t24 and t16.
			return new HiDpiIcon(URLS.createURL("icon:t32/information.png"));
		}

		@Override
		public Icon getMediumIcon() {
			return new HiDpiIcon(URLS.createURL("icon:t24/information.png"));
		}

		@Override
		public Icon getSmallIcon() {
			return new HiDpiIcon(URLS.createURL("icon:t16/information.png"));
		}

		@Override
		public SidebarSettings getSettings() {
			return manager.getSettings();
		}

		@Override
		public JComponent getContent() {
			return manager.getPanel();
		}

		@Override
		public void dispose() {
		}

		@Override
		public void focusLost() {
		}
	}
}
