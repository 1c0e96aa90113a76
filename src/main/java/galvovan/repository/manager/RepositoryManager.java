/*
 * A single Swing window that shows a start page tab followed by one tab per repository source: the
 * local source if it is enabled, then one tab per saved server. rebuildViews throws away the old
 * models, views and tab pane and builds new ones. A tab change listener maps the selected index to
 * a view, passivates the previous view, activates the new one and fires a "currentView" change.
 * Listeners on the server settings and on the application profile trigger a rebuild on the event
 * thread, but only when the local-repository preference changes or the saved servers differ from
 * those shown. open() must run before exit(), openRepository or createRepository, because
 * startPage and tp are only set by rebuildViews.
 */
package galvovan.repository.manager;

import galvovan.ApplicationPreference;
import galvovan.ApplicationProfileDudemeister;
import galvovan.ApplicationProperties;
import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.connection.Server;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.mt.settings.ServerSettingsManager;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.tools.graphics.GraphicsUtil;
import se.pelrabex.mt.ui.UIBlurFrame;
import se.pelrabex.mt.ui.UIProgressBar;
import se.pelrabex.mt.ui.UISwingUtils;
import se.pelrabex.mt.ui.laf.HiDpiIcon;
import se.pelrabex.mt.ui.laf.UIColorScheme;
import se.pelrabex.mt.ui.laf.rootpane.PelrabexRootPaneUI;
import se.pelrabex.mt.ui.tabs.nicetabs.DefaultTabComponent;

/**
 * RepositoryManager is the window that shows the local and server repository
 * sources in tabs.
 * The functionality that RepositoryManager handles:
 * <ul>
 * <li>open/close the repository manager, exit the application.</li>
 * <li>handle multiple repository sources.</li>
 * <li>handle opening of repositories and new repositories.</li>
 * </ul>
 */

public class RepositoryManager extends UIBlurFrame implements RepositorySourceModelListener {
	// Size for the manager window.
	private static final Dimension MANAGER_SIZE = new Dimension(1100, 785);

	// Properties
	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

	/**
	 * Fires "currentView" and "views" property changes.
	 */
	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	
	/**
	 * Kept in fields so dispose can unregister exactly the instances that were added.
	 */
	private final PropertyChangeListener serverListener;
	private final PropertyChangeListener localListener;

	/**
	 * Built with this while fields are still initializing. The same actions are passed to the menu
	 * and to every view.
	 */
	private final RepositoryActions sharedActions = new RepositoryActions(this);
	/**
	 * One progress bar shared by all source models.
	 */
	private final UIProgressBar progress = new UIProgressBar(this);
	private final Shell shell;

	private final JPanel mainPanel;
	private final RepositoryMenu menu;

	/**
	 * Replaced by a new tab pane on every rebuild.
	 */
	private JTabbedPane tp;
	/**
	 * Null while the start page tab is selected.
	 */
	private RepositorySourceView currentView;
	private StartPage startPage;

	/**
	 * Same order as the tabs, offset by one: the view at index i sits at tab i + 1.
	 */
	private List<RepositorySourceView> views;
	/**
	 * Servers currently shown as tabs. ServerListener compares newly saved servers against this
	 * list.
	 */
	private List<Server> servers = new ArrayList<Server>();

	/**
	 * Created eagerly at class initialization. Static fields initialize in textual order, so this
	 * must stay below langBundle, which the constructor reads.
	 */
	private static RepositoryManager instance = new RepositoryManager();

	public static RepositoryManager instance() {
		return instance;
	}

	/**
	 * Creates the RepositoryManager.
	 */
	private RepositoryManager() {
		views = new ArrayList<RepositorySourceView>();
		currentView = null;
		shell = ExtensionFramework.getService(Shell.class);

		getContentPane().setLayout(new BorderLayout());

		mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder());
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		
		// The close button does not hide the window. It runs exit(), which ends the application.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		
		String title = langBundle.getString("galvovan.repository.viewer.viewerTitle");
		if (ApplicationProfileDudemeister.instance().isInternationalFont())
			title += " (i18n)";
		setTitle(title);
		setIconImages(getApplicationImages());

		// create menu
		menu = new RepositoryMenu(this, sharedActions);
		setJMenuBar(menu.createMenu());

		// The listener is assigned and registered in one expression, so the final field holds the
		// same object that dispose later removes.
		ServerSettingsManager.getInstance().addPropertyChangeListener(serverListener = new ServerListener());
		ApplicationProfileDudemeister.instance().addPropertyChangeListener(localListener = new LocalListener());

		((PelrabexRootPaneUI)getRootPane().getUI()).setIconAction(menu.getAboutAction());
	}
	
	/**
	 * Unregisters from the global settings objects first, so a disposed frame gets no further
	 * rebuild calls.
	 */
	public void dispose() {
		ServerSettingsManager.getInstance().removePropertyChangeListener(serverListener);
		ApplicationProfileDudemeister.instance().removePropertyChangeListener(localListener);

		menu.dispose();

		super.dispose();
	}

	
	/**
	 * Opens the repository manager.
	 */
	public void open() {
		// Accepts "WxH" or "maximized". For example, "1200x800" splits into setSize(1200, 800).
		// "maximized" and any other value fall back to 1100x785, so leaving the maximized state
		// returns to a centered default-sized window.
		final String ws = ApplicationProperties.getProperty("repoWindowSize", null);
		if (ws != null && ws.matches("\\d+x\\d+")) {
			String[] kv = ws.split("x");
			int width = Integer.parseInt(kv[0]);
			int height = Integer.parseInt(kv[1]);
			setSize(width, height);
		} else {
			setSize(MANAGER_SIZE);
		}
		setLocationRelativeTo(null);
		if (ws != null && ws.equals("maximized"))
			UISwingUtils.setMaximized(this, true);

		// Runs on every open(), before the window becomes visible, so the tabs reflect the current
		// settings.
		rebuildViews();
		
		setVisible(true);
		
		if (currentView != null)
			currentView.activate();
	}

	/**
	 * Opens the repository manager.
	 * @param relative JFrame to use  
	 */
	public void open(JFrame relative) {
		// Unlike open(), this does not rebuild views or change the size. It only repositions and
		// shows the existing window.
		setLocationRelativeTo(relative);
		setVisible(true);
		
		if (currentView != null)
			currentView.activate();
	}

	/**
	 * Closes the repository manager.
	 */
	public void close() {
		// Only hides the window. Views, models and listeners stay alive.
		setVisible(false);
	}

	/**
	 * Exits the application
	 *
	 */
	public void exit() {
		// Order matters here: views are disposed, then the window size is recorded and stored,
		// then the extension framework is closed, then the frame is disposed, which unregisters
		// the listeners, and finally the JVM exits.
		startPage.dispose();

		for (RepositorySourceView view : views)
			view.dispose();

		// A maximized window is stored as the word "maximized" rather than its pixel size, so the
		// next open() restores the maximized state.
		if (getExtendedState() == Frame.MAXIMIZED_BOTH)
			ApplicationProperties.setProperty("repoWindowSize", "maximized");
		else
			ApplicationProperties.setProperty("repoWindowSize", getWidth() + "x" + getHeight());
		ApplicationProperties.storeProperties();
		
		ExtensionFramework.close();
		
		dispose();
		
		System.exit(0);
	}
	
	public List<RepositorySourceView> getViews() {
		// The wrapper reflects the list that is current now. setViews replaces the list object, so
		// a wrapper obtained earlier keeps showing the old views after a rebuild.
		return Collections.unmodifiableList(views);
	}

	public RepositorySourceView getCurrentView() {
		return currentView;
	}
	
	public void connectionLost() {
		// Re-activates the selected view. Does nothing while the start page is shown.
		if (currentView != null) currentView.activate();
	}

	/**
	 * Selects the tab of the given repository source and lets it open the
	 * repository with the given title when activated.
	 *
	 * @param source the server name, or "[local]" for the local source.
	 * @param title the title of the repository
	 */
	public void openRepository(final String source, final String title) {
		RepositorySourceView view = null;
		
		// The loop does not stop at a match, so the last matching view wins. "[local]" selects the
		// local view, and any other source is matched against server names with equals.
		for (RepositorySourceView v : views) {
			if ("[local]".equals(source) && v instanceof LocalRepositorySourceView) 
				view = v;
			else if (source != null && v instanceof ServerRepositorySourceView && source.equals(((ServerRepositorySourceView)v).getModel().getServer().getName())) 
				view = v;
		}
		
		if (view != null) {
			int index = tp.indexOfComponent(view);
			if (index != -1) {
				// The pending title is set before the tab is selected, so the change listener's
				// activate() call can pick it up.
				view.setOpenOnActivate(title);
				tp.setSelectedIndex(index);
			}
		}
	}
	
    public void repositoryRenamed(final RepositorySourceModelEvent evt) {
    	Server server = null;
    	final RepositorySourceModel model = (RepositorySourceModel)evt.getSource();
    	if (model instanceof ServerRepositorySourceModel)
    		server = ((ServerRepositorySourceModel)model).getServer();

    	// server is null for the local source. The start page identifies a repository by its
    	// server together with its name.
    	startPage.repositoryRenamed(server, evt.getOldName(), evt.getNewName());
    }

    public void repositoryRemoved(final RepositorySourceModelEvent evt) {
    	Server server = null;
    	final RepositorySourceModel model = (RepositorySourceModel)evt.getSource();
    	if (model instanceof ServerRepositorySourceModel)
    		server = ((ServerRepositorySourceModel)model).getServer();

    	// Forwards the removed repository's name, and its server when it comes from a server
    	// source, to the start page.
    	startPage.repositoryRemoved(server, evt.getRepository().getName());
    }

    public void repositoryConverted(final RepositorySourceModelEvent evt) {
    	Server server = null;
    	final RepositorySourceModel model = (RepositorySourceModel)evt.getSource();
    	if (model instanceof ServerRepositorySourceModel)
    		server = ((ServerRepositorySourceModel)model).getServer();
    }

    public void repositoryStatusChanged(final RepositorySourceModelEvent evt) {
    	Server server = null;
    	final RepositorySourceModel model = (RepositorySourceModel)evt.getSource();
    	if (model instanceof ServerRepositorySourceModel)
    		server = ((ServerRepositorySourceModel)model).getServer();
    }

    public void repositoryProgressChanged(final RepositorySourceModelEvent evt) {
    	Server server = null;
    	final RepositorySourceModel model = (RepositorySourceModel)evt.getSource();
    	if (model instanceof ServerRepositorySourceModel)
    		server = ((ServerRepositorySourceModel)model).getServer();
    }
    
	/**
	 * Selects the tab of the given view and lets it start creating a new
	 * repository when activated.
	 */
    public void createRepository(RepositorySourceView view) {
		// Same pattern as openRepository: flag first, then select, so activation starts the
		// creation. A view with no tab is ignored.
		if (view != null) {
			int index = tp.indexOfComponent(view);
			if (index != -1) {
				view.setCreateOnActivate(true);
				tp.setSelectedIndex(index);
			}
		}
	}

	private List<Image> getApplicationImages() {
        List<Image> icons = new ArrayList<Image>();
        // Loads ten sizes, logo_0 to logo_9, so the platform can choose the best fit for each
        // place it shows the icon.
        for (int i = 0; i <= 9; i++) 
        		icons.add(GraphicsUtil.getLoadedImage(RepositoryManager.class.getResource("/images/logo_" + i + ".png")));
        return icons;
    }
	
	// PRIVATE METHODS
	
	private void rebuildViews() {
		// The old view is passivated and each old model drops this listener before disposal, so
		// discarded models cannot call back into the manager.
		if (currentView != null) 
			currentView.passivate();
		currentView = null;
		
		for (RepositorySourceView view : views) {
			view.getModel().removeRepositorySourceModelListener(this);
			view.dispose();
		}

		final List<RepositorySourceView> newViews = new ArrayList<RepositorySourceView>();
		// Added first, so when enabled the local source is tab 1, right after the start page.
		if (ApplicationProfileDudemeister.instance().isLocalRepositoryEnabled()) {
			final LocalRepositorySourceModel model = new LocalRepositorySourceModel(ExtensionFramework.getStore(), progress, shell);
			model.addRepositorySourceModelListener(this);
			newViews.add(new LocalRepositorySourceView(model, sharedActions));
		}
		
		// If loading servers fails, the error is logged and the tabs built so far are still shown.
		// Servers added before the failure stay in the list.
		try {
			for (Server server : ServerSettingsManager.getInstance().loadServers()) {
				final ServerRepositorySourceModel model = new ServerRepositorySourceModel(ExtensionFramework.getStore(), progress, shell, server);
				model.addRepositorySourceModelListener(this);
				newViews.add(new ServerRepositorySourceView(model, sharedActions));
			}
		} catch (Exception ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}

		// The old tab pane is removed together with its change listener, so only the new pane
		// drives setCurrentView.
		mainPanel.removeAll();

		tp = new JTabbedPane();
		tp.putClientProperty("__draw_first_tab_left__", false);
		tp.putClientProperty("__tab_container_bg_color__", UIColorScheme.PELRABEX_TAB_BACKGROUND);
		tp.setBorder(BorderFactory.createEmptyBorder());
		mainPanel.add(tp, BorderLayout.CENTER);
		
		// Always tab 0, which is why getViewAtIndex shifts indices by one.
		startPage = new StartPage(this);
		tp.addTab(startPage.getTitle(), startPage.getIcon(), startPage);
		tp.setTabComponentAt(tp.getTabCount() - 1, new TabHeader(startPage.getTitle(), startPage.getIcon(), true));
		
		final List<Server> newServers = new ArrayList<Server>();
		for (RepositorySourceView view : newViews) {
			// Every view starts with the laptop icon. Server views switch to the server icon and
			// are recorded in newServers.
			Icon icon = new HiDpiIcon(URLS.createURL("icon:t24/laptop.png"));
			if (view instanceof ServerRepositorySourceView) {
				newServers.add(((ServerRepositorySourceView)view).getModel().getServer());
				icon = new HiDpiIcon(URLS.createURL("icon:t24/server_cloud.png"));
			}
			
			tp.addTab(view.getTitle(), icon, view);
			tp.setTabComponentAt(tp.getTabCount() - 1, new TabHeader(view.getTitle(), icon, false));
		}

		// Selected before the listener is added, so no view is activated and currentView stays
		// null, matching the start page.
		tp.setSelectedIndex(0);
		tp.addChangeListener(e -> {
			final JTabbedPane source = (JTabbedPane)e.getSource();
			setCurrentView(getViewAtIndex(source.getSelectedIndex()));
		});

		mainPanel.revalidate();

		// The list is swapped only after the tabs exist, so the tab indices and view indices line
		// up once events start arriving.
		setViews(newViews);
		servers = copyServers(newServers);
	}
	
	// Tab 0 is the start page, so view tabs are shifted by one.
	private RepositorySourceView getViewAtIndex(int index) {
		// For example, index 2 gives views.get(1), the second source tab.
		return index == 0 ? null : views.get(index - 1);
	}
	
	/**
	 * Passivates the old view before activating the new one, so at most one view is active at a
	 * time.
	 */
	private void setCurrentView(RepositorySourceView view) {
		if (currentView != null) 
			currentView.passivate();

		final RepositorySourceView old = currentView;
		currentView = view;
		if (view != null) 
			view.activate();

		pcs.firePropertyChange("currentView", old, view);
	}
	
	private void setViews(List<RepositorySourceView> views) {
		final List old = this.views; 
		this.views = views;
		pcs.firePropertyChange("views", old, views);
	}
	
	private List<Server> copyServers(List<Server> servers) {
		final List<Server> result = new ArrayList<Server>();
		for (Server server : servers) 
			result.add(new Server(server));
		return result;
	}
	
	// PRIVATE CLASSES
	
	private class LocalListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			// Only the LocalRepository preference triggers a rebuild. invokeLater runs the rebuild
			// on the Swing event thread whichever thread fired the event.
			if (evt.getPropertyName().equals(ApplicationPreference.LocalRepository.toString())) 
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						rebuildViews();
					}
				});
		}
		
	}
	
	private class ServerListener implements PropertyChangeListener {
		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals("serversSaved")) {
				// Loads the saved servers in the background, then decides in done(), on the event
				// thread, whether to rebuild.
				new SwingWorker<Boolean, Void>() {
					protected Boolean doInBackground() throws Exception {
						final List<Server> newServers = ServerSettingsManager.getInstance().loadServers();
						// A different count, or a difference at any position, means a rebuild. For
						// example, shown [A, B] and saved [B, A] differ at index 0, so reordering
						// alone rebuilds.
						if (servers.size() != newServers.size()) 
							return true;
						
						for (int i = 0; i < newServers.size(); i++) {
							final Server currentServer = servers.get(i);
							final Server newServer = newServers.get(i);
							if (!isSameServer(currentServer, newServer))
								return true;
						}
						
						return false;
					}
					protected void done() {
						try {
							// If loading or comparing fails, the error is logged and the views are
							// rebuilt anyway.
							if (get().booleanValue())
								rebuildViews();
						} catch (Exception ex) {
							Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
							rebuildViews();
						}
					}
				}.execute();
			}
		}
		
		private boolean isSameServer(Server first, Server second) {
			// Only the name, the hostname and the HTTP port are compared. Changes to any other
			// Server field do not trigger a rebuild.
			return first.getName().equals(second.getName()) &&
				   first.getHostname().equals(second.getHostname()) &&
				   first.getHttpPort() == second.getHttpPort();
		}
		
	}
	
	private class TabHeader extends DefaultTabComponent {
		/**
		 * Every tab header gets an empty border and the same selected foreground color.
		 * rebuildViews passes isStart as true only for the start page tab.
		 */
		public TabHeader(String text, Icon icon, boolean isStart) {
			super(text, text, icon, false, isStart);
			setBorder(BorderFactory.createEmptyBorder());
			setSelectedForeground(UIColorScheme.MAIN_COLOR_MEDIUM);
		}
	}

}
