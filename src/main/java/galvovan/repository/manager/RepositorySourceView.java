/*
 * The tab for one repository source. A card panel switches between a status label ("dashboard")
 * and a JTree of repositories ("list"), and currentView records which one shows. Store calls such
 * as load, create, rename, move and backup go through background(): the call runs in a
 * SwingWorker, then a follow-up runs on the event thread, mostly rebuild(), which refills the tree
 * from the model's repositories and folders. Errors go to failed(), which may switch back to the
 * status page. updateActions sets the shared actions from the view and the selection, but only
 * while the active flag set by activate and cleared by passivate is on.
 */
package galvovan.repository.manager;

import galvovan.ApplicationProperties;
import galvovan.language.Babel;
import galvovan.repository.manager.RepositoryActions.ActionID;
import galvovan.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import se.pelrabex.extensions.store.MTConnectException;
import se.pelrabex.extensions.store.MTLanguageHeader;
import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.UIToolBar;
import se.pelrabex.mt.ui.dialog.UIInputDialog;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * Tab of one repository source: a status page ("dashboard") until the source is
 * loaded, then the list of its repositories and templates, flat or by folders ("list").
 * Carries out the RepositoryActions on it and enables them while it is the current view.
 */
public abstract class RepositorySourceView extends JPanel {

	protected static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

	private final RepositorySourceModel model;
	private final RepositoryActions actions;
	private final CardLayout cards = new CardLayout();
	private final JPanel cardPanel = new JPanel(cards);
	private final JLabel statusLabel = new JLabel("", JLabel.CENTER);
	/**
	 * The root is hidden. In folder view its children are folder-name String nodes. Repository
	 * nodes hold MTRepositoryHeader objects and allow no children.
	 */
	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	private final DefaultTreeModel treeModel = new DefaultTreeModel(root);
	private final JTree tree = new JTree(treeModel);
	/**
	 * Kept per source name, so each source remembers its own folder-view choice.
	 */
	private final String folderViewKey;
	private String currentView = "dashboard";
	/**
	 * active gates updateActions. createOnActivate and openOnActivate are one-time requests that
	 * the next successful reload uses up.
	 */
	private boolean active, folderView, createOnActivate;
	private String openOnActivate;

	protected RepositorySourceView(RepositorySourceModel model, RepositoryActions actions) {
		super(new BorderLayout());
		this.model = model;
		this.actions = actions;
		folderViewKey = "repositoryFolderView." + model.getSourceName();
		// A missing property, or any value other than "true" (in any case), gives flat view.
		folderView = Boolean.parseBoolean(ApplicationProperties.getProperty(folderViewKey, "false"));

		final UIToolBar toolBar = new UIToolBar(UIToolBar.HORIZONTAL);
		for (ActionID id : Arrays.asList(ActionID.NEW_REPOSITORY, ActionID.OPEN_REPOSITORY, ActionID.RENAME_REPOSITORY,
				ActionID.REMOVE_REPOSITORIES, ActionID.NEW_FOLDER, ActionID.TOGGLE_FOLDERS, ActionID.WORKSPACES, ActionID.REFRESH))
			toolBar.addLeft(new JButton(actions.getAction(id))); // with its text: icons may be missing
		add(toolBar, BorderLayout.NORTH);

		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setCellRenderer(new Renderer());
		tree.addTreeSelectionListener(e -> updateActions());
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double-click opens only when the action is enabled. updateActions enables it
				// only for one selected non-template, and openRepository checks that again.
				if (e.getClickCount() == 2 && actions.getAction(ActionID.OPEN_REPOSITORY).isEnabled())
					openRepository();
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// Checked on both press and release because platforms differ on which mouse event
				// is the popup trigger.
				showPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}
		});
		cardPanel.add(statusLabel, "dashboard");
		cardPanel.add(new JScrollPane(tree), "list");
		add(cardPanel, BorderLayout.CENTER);
	}

	public RepositorySourceModel getModel() {
		return model;
	}

	public abstract String getTitle();

	/** Profile gates of the actions; all allowed by default. */
	protected boolean isAllowed(ActionID id) {
		// Subclasses can narrow this. enable() combines it with every enabled state, and
		// isFolderView with the folder preference.
		return true;
	}

	/** "dashboard" while the status page shows, "list" once the repositories are listed. */
	public String getCurrentView() {
		return currentView;
	}

	public void setOpenOnActivate(String repositoryTitle) {
		openOnActivate = repositoryTitle;
	}

	public void setCreateOnActivate(boolean create) {
		createOnActivate = create;
	}

	/** Becomes the current view: enables the actions and (re)loads the source. */
	public void activate() {
		// active is set before reload, so reload's updateActions takes effect.
		active = true;
		reload();
	}

	public void passivate() {
		// Every action is disabled, so nothing stays enabled from this view.
		active = false;
		for (ActionID id : ActionID.values())
			actions.getAction(id).setEnabled(false);
	}

	public void dispose() {
		passivate();
	}

	public void reloadDashboard() {
		// Shows the loading text first, then reload switches to the list once loading succeeds.
		showStatus(langBundle.getString("RepositoryManager.loading"));
		reload();
	}

	public void reload() {
		// Actions are updated for the current state first. If the load fails, the follow-up is
		// skipped and pending requests stay for the next reload. A pending create takes priority:
		// the open request is left untouched, and templates are never opened.
		updateActions();
		background(() -> {
			model.load();
			return null;
		}, x -> {
			rebuild();
			if (createOnActivate) {
				createOnActivate = false;
				createRepository();
			} else if (openOnActivate != null) {
				final MTRepositoryHeader r = model.findRepository(openOnActivate);
				openOnActivate = null;
				if (r != null && !r.isTemplate())
					open(r);
			}
		});
	}

	public void openRepository() {
		final List<MTRepositoryHeader> selected = getSelectedRepositories();
		if (selected.size() == 1 && !selected.get(0).isTemplate())
			open(selected.get(0));
	}

	private void open(MTRepositoryHeader r) {
		background(() -> {
			model.open(r);
			return null;
		}, null);
	}

	public void createRepository() {
		// Templates come from the list already loaded on the event thread. Their languages are
		// fetched in the worker, and the LinkedHashMap keeps the templates in that list's order
		// for the dialog.
		final List<MTRepositoryHeader> templates = new ArrayList<>();
		for (MTRepositoryHeader r : model.getRepositories())
			if (r.isTemplate())
				templates.add(r);
		background(() -> {
			final Map<MTRepositoryHeader, Collection<MTLanguageHeader>> map = new LinkedHashMap<>();
			for (MTRepositoryHeader t : templates)
				map.put(t, new ArrayList<>(t.findLanguages()));
			return map;
		}, this::createRepository);
	}

	private void createRepository(Map<MTRepositoryHeader, Collection<MTLanguageHeader>> templates) {
		final Frame frame = (Frame) SwingUtilities.getWindowAncestor(this);
		final NewRepositoryDialog d = new NewRepositoryDialog(frame, true, !templates.isEmpty(), true);
		d.setAvaliableTemplates(templates);
		d.setAvaliableCustomConfigurations(Collections.emptyMap());
		d.setLocationRelativeTo(frame);
		d.setVisible(true);
		// A cancelled dialog creates nothing.
		if (!d.isOK()) {
			d.dispose();
			return;
		}
		// All choices are read before the dialog is disposed.
		final String name = d.getRepositoryName();
		final boolean fromFile = d.isCreateFromExportFile();
		final String uuid = d.getConfigurationUUID();
		final boolean template = d.isTemplate();
		// -1 means "not from a template".
		final long templateId = d.isCreateFromTemplate() ? d.getTemplateId() : -1;
		final Collection<Long> languages = d.getTemplateLanguagesIds();
		final Long defaultLanguage = d.getDefaultLanguageId();
		d.dispose();
		File file = null;
		// Creating from an export file needs a file: cancelling the chooser abandons the creation.
		if (fromFile && (file = chooseFile(false, false)) == null)
			return;
		final File source = file;
		// Read on the event thread before the task starts. It is null outside folder view.
		final String folder = getSelectedFolder();
		// model.create returns the new header. The follow-up rebuilds the tree, selects the new
		// entry and opens it unless it is a template.
		background(() -> model.create(name, folder, uuid, template, source, templateId, languages, defaultLanguage), r -> {
			rebuild();
			select(r);
			if (r != null && !r.isTemplate())
				open(r);
		});
	}

	public void renameRepository() {
		final List<MTRepositoryHeader> selected = getSelectedRepositories();
		if (selected.size() != 1)
			return;
		final MTRepositoryHeader r = selected.get(0);
		final String name = UIInputDialog.showInputDialog(this, langBundle.getString("RepositoryManager.renameRepository"), r.getTitle(), false);
		// A cancelled input or an unchanged name does nothing.
		if (name != null && !name.equals(r.getTitle()))
			background(() -> {
				model.rename(r, name);
				return null;
			}, x -> rebuild());
	}

	public void removeRepositories() {
		final List<MTRepositoryHeader> selected = getSelectedRepositories();
		// Needs a non-empty selection and an explicit Yes.
		if (!selected.isEmpty() && JOptionPane.showConfirmDialog(this, langBundle.getString("RepositoryManager.confirmRemove"),
				langBundle.getString("galvovan.repository.viewer.menu.remove"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			background(() -> {
				model.remove(selected);
				return null;
			}, x -> rebuild());
	}

	public void setTemplate(boolean toTemplate) {
		final List<MTRepositoryHeader> selected = getSelectedRepositories();
		// Converts only when exactly one entry is selected.
		if (selected.size() == 1)
			background(() -> {
				model.setTemplate(selected.get(0), toTemplate);
				return null;
			}, x -> rebuild());
	}

	public void createFolder() {
		final String name = UIInputDialog.showInputDialog(this, langBundle.getString("galvovan.repository.viewer.menu.newFolder"),
				langBundle.getString("RepositoryManager.newFolder"), false);
		// A cancelled input (null) creates no folder.
		if (name != null)
			background(() -> {
				model.createFolder(name);
				return null;
			}, x -> rebuild());
	}

	public void renameFolder() {
		final String folder = getSelectedFolderNode();
		// Null unless a folder node is selected in list view.
		if (folder == null)
			return;
		final String name = UIInputDialog.showInputDialog(this, langBundle.getString("galvovan.repository.viewer.menu.renameFolder"), folder, false);
		if (name != null && !name.equals(folder))
			background(() -> {
				model.renameFolder(folder, name);
				return null;
			}, x -> rebuild());
	}

	public void removeFolder() {
		final String folder = getSelectedFolderNode();
		if (folder != null && JOptionPane.showConfirmDialog(this, langBundle.getString("RepositoryManager.confirmRemoveFolder"),
				langBundle.getString("galvovan.repository.viewer.menu.removeFolder"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			background(() -> {
				model.removeFolder(folder);
				return null;
			}, x -> rebuild());
	}

	public void toggleFolderView() {
		// The choice is saved immediately and the tree rebuilt. It has an effect only if
		// isAllowed(TOGGLE_FOLDERS).
		folderView = !folderView;
		ApplicationProperties.setProperty(folderViewKey, Boolean.toString(folderView));
		ApplicationProperties.storeProperties();
		rebuild();
	}

	public void editWorkspaces() {
		final List<MTRepositoryHeader> selected = getSelectedRepositories();
		if (selected.size() == 1)
			new WorkspacesDialog((Frame) SwingUtilities.getWindowAncestor(this), model.store, selected.get(0)).setVisible(true);
	}

	public void backupRepositories() {
		final List<MTRepositoryHeader> selected = getSelectedRepositories();
		// With nothing selected no chooser opens. Otherwise a directory chooser picks the backup
		// target.
		final File folder = selected.isEmpty() ? null : chooseFile(true, false);
		if (folder != null)
			background(() -> {
				model.backup(selected, folder);
				return null;
			}, x -> JOptionPane.showMessageDialog(this, langBundle.getString("RepositoryManager.backupDone") + " " + folder));
	}

	public void restoreRepositories() {
		// The chooser allows several backup files at once, and all of them go to model.restore in
		// one task.
		final JFileChooser chooser = createChooser(false, true);
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			background(() -> {
				model.restore(Arrays.asList(chooser.getSelectedFiles()));
				return null;
			}, x -> rebuild());
	}

	public void restoreDemoRepository() {
		background(() -> {
			model.restoreDemo();
			return null;
		}, x -> rebuild());
	}

	// PRIVATE METHODS

	private File chooseFile(boolean folder, boolean multi) {
		final JFileChooser chooser = createChooser(folder, multi);
		return chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	private JFileChooser createChooser(boolean folder, boolean multi) {
		final JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(folder ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(multi);
		// The description shows the whole extension, while substring(1) drops its first character
		// for the filter. This relies on the constant starting with the dot.
		if (!folder)
			chooser.setFileFilter(new FileNameExtensionFilter(langBundle.getString("RepositoryManager.repositoryFiles") + " (*" + RepositorySourceModel.BACKUP_EXTENSION + ")",
					RepositorySourceModel.BACKUP_EXTENSION.substring(1)));
		return chooser;
	}

	/** Runs a store task off the event thread, then onDone with its result; errors are shown. */
	private <T> void background(Callable<T> task, Consumer<T> onDone) {
		new SwingWorker<T, Void>() {
			@Override
			protected T doInBackground() throws Exception {
				return task.call();
			}

			@Override
			protected void done() {
				// done() runs on the event thread. If the task fails, onDone is skipped, and the
				// actions are updated in every case.
				try {
					final T result = get();
					if (onDone != null)
						onDone.accept(result);
				} catch (InterruptedException ex) {
					// The interrupt flag is restored and not reported as a failure.
					Thread.currentThread().interrupt();
				} catch (ExecutionException ex) {
					// The task's own exception is unwrapped so failed() can tell its type.
					failed(ex.getCause());
				}
				updateActions();
			}
		}.execute();
	}

	private void failed(Throwable t) {
		// A connection failure replaces the list with the status page. An IllegalArgumentException
		// is shown as an information message. Anything else goes to the general exception handler.
		if (t instanceof MTConnectException)
			showStatus(langBundle.getString("RepositoryManager.unreachable") + " " + t.getMessage());
		else if (t instanceof IllegalArgumentException)
			JOptionPane.showMessageDialog(this, t.getMessage(), getTitle(), JOptionPane.INFORMATION_MESSAGE);
		else
			ExceptionHandler.show(t);
	}

	private void showStatus(String text) {
		statusLabel.setText(text);
		// Leaving the list makes the selection getters return nothing, so updateActions disables
		// every selection-based action.
		cards.show(cardPanel, currentView = "dashboard");
		updateActions();
	}

	private void rebuild() {
		// Built from scratch each time, so any earlier selection and expansion state is lost.
		root.removeAllChildren();
		final Map<String, DefaultMutableTreeNode> folders = new HashMap<>();
		if (isFolderView())
			for (String f : model.getFolders()) {
				folders.put(f, new DefaultMutableTreeNode(f));
				root.add(folders.get(f));
			}
		final List<MTRepositoryHeader> repositories = new ArrayList<>(model.getRepositories());
		// Case-insensitive title order: "beta", "Alpha", "gamma" become Alpha, beta, gamma.
		repositories.sort((a, b) -> a.getTitle().compareToIgnoreCase(b.getTitle()));
		for (MTRepositoryHeader r : repositories)
			folders.getOrDefault(r.getFolder(), root).add(new DefaultMutableTreeNode(r, false));
		treeModel.reload();
		// Each expandRow can add rows, and getRowCount is read again on every pass, so the
		// folders' children are expanded too.
		for (int i = 0; i < tree.getRowCount(); i++)
			tree.expandRow(i);
		cards.show(cardPanel, currentView = "list");
		updateActions();
	}

	private void select(MTRepositoryHeader r) {
		// Scans only visible rows, which after rebuild is every row. If several rows match, the
		// last one stays selected.
		for (int i = 0; i < tree.getRowCount(); i++) {
			final TreePath path = tree.getPathForRow(i);
			if (((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject().equals(r))
				tree.setSelectionPath(path);
		}
	}

	/**
	 * Returns only repository nodes, skipping folders, and only while the list is shown.
	 */
	List<MTRepositoryHeader> getSelectedRepositories() {
		final List<MTRepositoryHeader> result = new ArrayList<>();
		final TreePath[] paths = tree.getSelectionPaths();
		if (paths != null && "list".equals(currentView))
			for (TreePath p : paths)
				if (((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject() instanceof MTRepositoryHeader)
					result.add((MTRepositoryHeader) ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject());
		return result;
	}

	private String getSelectedFolderNode() {
		final TreePath p = tree.getSelectionPath();
		final Object o = p == null || !"list".equals(currentView) ? null : ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject();
		return o instanceof String ? (String) o : null;
	}

	/** The selected folder, or the folder of the selected repository (folder view only). */
	private String getSelectedFolder() {
		// A selected folder node takes priority over a selected repository's folder. Several
		// selected repositories give null.
		final List<MTRepositoryHeader> selected = getSelectedRepositories();
		if (!isFolderView())
			return null;
		if (getSelectedFolderNode() != null)
			return getSelectedFolderNode();
		return selected.size() == 1 ? selected.get(0).getFolder() : null;
	}

	private void updateActions() {
		// Inactive views leave the shared actions alone.
		if (!active)
			return;
		final boolean listed = "list".equals(currentView);
		final List<MTRepositoryHeader> selected = getSelectedRepositories();
		final MTRepositoryHeader one = selected.size() == 1 ? selected.get(0) : null;
		final boolean folder = getSelectedFolderNode() != null;
		enable(ActionID.NEW_REPOSITORY, listed);
		// New folders make sense only in folder view.
		enable(ActionID.NEW_FOLDER, listed && isFolderView());
		enable(ActionID.OPEN_REPOSITORY, one != null && !one.isTemplate());
		enable(ActionID.RENAME_REPOSITORY, one != null);
		enable(ActionID.CONVERT_TO_TEMPLATE, one != null && !one.isTemplate());
		enable(ActionID.CONVERT_TO_REPOSITORY, one != null && one.isTemplate());
		enable(ActionID.RENAME_FOLDER, folder);
		enable(ActionID.REMOVE_FOLDER, folder);
		enable(ActionID.REMOVE_REPOSITORIES, !selected.isEmpty());
		enable(ActionID.TOGGLE_FOLDERS, listed);
		// Refresh stays available even on the status page, so an unreachable source can be
		// retried.
		enable(ActionID.REFRESH, true);
		enable(ActionID.WORKSPACES, one != null);
		enable(ActionID.BACKUP_REPOSITORIES, !selected.isEmpty());
		enable(ActionID.RESTORE_REPOSITORIES, listed);
		enable(ActionID.RESTORE_DEMO_REPOSITORY, listed);
	}

	private boolean isFolderView() {
		// The folder preference counts only where the folder toggle is allowed.
		return folderView && isAllowed(ActionID.TOGGLE_FOLDERS);
	}

	private void enable(ActionID id, boolean enabled) {
		actions.getAction(id).setEnabled(enabled && isAllowed(id));
	}

	private void showPopup(MouseEvent e) {
		final List<MTRepositoryHeader> selected = getSelectedRepositories();
		// The popup needs a popup trigger, folder view and at least one selected repository.
		if (!e.isPopupTrigger() || !isFolderView() || selected.isEmpty())
			return;
		final JPopupMenu popup = new JPopupMenu();
		final JMenu move = new JMenu(langBundle.getString("RepositoryManager.moveToFolder"));
		final List<String> targets = new ArrayList<>(model.getFolders());
		// The empty string stands for "no folder" and is listed first.
		targets.add(0, "");
		for (String f : targets) {
			final JMenuItem item = move.add(f.isEmpty() ? langBundle.getString("RepositoryManager.noFolder") : f);
			// All selected repositories move in one background task, followed by a single rebuild.
			item.addActionListener(ev -> background(() -> {
				for (MTRepositoryHeader r : selected)
					model.move(r, f);
				return null;
			}, x -> rebuild()));
		}
		popup.add(move);
		popup.show(tree, e.getX(), e.getY());
	}

	private static class Renderer extends DefaultTreeCellRenderer {
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			final Object o = ((DefaultMutableTreeNode) value).getUserObject();
			if (o instanceof MTRepositoryHeader) {
				final MTRepositoryHeader r = (MTRepositoryHeader) o;
				// Templates get a localized "template" suffix and their own icon.
				setText(r.isTemplate() ? r.getTitle() + " (" + langBundle.getString("NewRepositoryDialog.template") + ")" : r.getTitle());
				setIcon(new HiDpiIcon(URLS.createURL(r.isTemplate() ? "icon:t16/document_plain.png" : "icon:t16/data.png")));
			} else if (o instanceof String) {
				// Folder nodes get the folder icon and keep their name as text.
				setIcon(new HiDpiIcon(URLS.createURL("icon:t16/folder.png")));
			}
			return this;
		}
	}
}
