/*
 * Builds one Swing Action for each ActionID when constructed and keeps them in an EnumMap, so the
 * menu and every view share the same Action objects and their enabled state. Each action gets its
 * label and tooltip from the language bundle, an optional icon, and starts disabled. When an
 * action fires, its handler asks the manager for its current view at that moment and forwards the
 * call to it, so one action always targets whichever view is selected.
 */
package galvovan.repository.manager;

import galvovan.language.Babel;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.EnumMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;

import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * Holds the actions for one manager. The manager is only captured by the handlers here, not
 * called, so it may still be under construction when this runs.
 */
public class RepositoryActions {
	
	/**
	 * Keys for getAction. The constructor puts an entry for each of the 15 constants, so getAction
	 * returns null only for a null id.
	 */
	public enum ActionID {
		NEW_REPOSITORY,
		NEW_FOLDER,
		OPEN_REPOSITORY,
		CONVERT_TO_TEMPLATE,
		CONVERT_TO_REPOSITORY,
		RENAME_REPOSITORY,
		RENAME_FOLDER,
		REMOVE_REPOSITORIES,
		REMOVE_FOLDER,
		TOGGLE_FOLDERS,
		REFRESH,
		WORKSPACES,
		BACKUP_REPOSITORIES,
		RESTORE_REPOSITORIES,
		RESTORE_DEMO_REPOSITORY;
	}

	/**
	 * Loaded once when the class initializes, so labels use the language that is active at that
	 * point.
	 */
	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
	/**
	 * Filled only by the constructor and never changed afterwards.
	 */
	private Map<ActionID, Action> map = new EnumMap<ActionID, Action>(ActionID.class);

	/**
	 * The manager is read inside each handler rather than once here, so each action reaches the
	 * view that is current when it fires.
	 */
	public RepositoryActions(final RepositoryManager manager) {

        // The variable is reused, but each block assigns a new AbstractAction before it is stored,
        // so each map entry is a distinct object.
        Action action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	manager.getCurrentView().createRepository();
            }
        };
        setActionProperties(action, langBundle.getString("galvovan.repository.viewer.menu.new"), "plus.png", false);
        map.put(ActionID.NEW_REPOSITORY, action);

        action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	manager.getCurrentView().createFolder();
            }
        };
        setActionProperties(action, langBundle.getString("galvovan.repository.viewer.menu.newFolder"), "folder_add.png", false);
        map.put(ActionID.NEW_FOLDER, action);

        action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	manager.getCurrentView().openRepository();
            }
        };
        setActionProperties(action, langBundle.getString("galvovan.repository.viewer.menu.open"), "magnifying_glass.png", false);
        map.put(ActionID.OPEN_REPOSITORY, action);

        action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	manager.getCurrentView().renameRepository();
            }
        };
        setActionProperties(action, langBundle.getString("galvovan.repository.viewer.menu.rename"), "pencil.png", false);
        map.put(ActionID.RENAME_REPOSITORY, action);

        // This action and the next one both call setTemplate on the view: true converts to a
        // template and false converts back. They share the same icon.
        action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	manager.getCurrentView().setTemplate(true);
            }
        };
        setActionProperties(action, langBundle.getString("galvovan.repository.viewer.menu.convertRepository"), "objects_exchange.png", false);
        map.put(ActionID.CONVERT_TO_TEMPLATE, action);

        action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	manager.getCurrentView().setTemplate(false);
            }
        };
        setActionProperties(action, langBundle.getString("galvovan.repository.viewer.menu.convertTemplate"), "objects_exchange.png", false);
        map.put(ActionID.CONVERT_TO_REPOSITORY, action);

        action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	manager.getCurrentView().renameFolder();
            }
        };
        setActionProperties(action, langBundle.getString("galvovan.repository.viewer.menu.renameFolder"), "folder_edit.png", false);
        map.put(ActionID.RENAME_FOLDER, action);

        action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	manager.getCurrentView().removeRepositories();
            }
        };
        setActionProperties(action, langBundle.getString("galvovan.repository.viewer.menu.remove"), "delete.png", false);
        map.put(ActionID.REMOVE_REPOSITORIES, action);

        action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	manager.getCurrentView().removeFolder();
            }
        };
        setActionProperties(action, langBundle.getString("galvovan.repository.viewer.menu.removeFolder"), "folder_delete.png", false);
        map.put(ActionID.REMOVE_FOLDER, action);

        action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	// The string comes from the view's own getCurrentView, not from the manager's.
            	// Putting the literal first means a null result falls through to reload() instead
            	// of throwing.
            	if ("dashboard".equals(manager.getCurrentView().getCurrentView()))
            		manager.getCurrentView().reloadDashboard();
            	else
            		manager.getCurrentView().reload();
            }
        };
        setActionProperties(action, langBundle.getString("galvovan.repository.viewer.menu.refreshView"), "refresh.png", false);
        map.put(ActionID.REFRESH, action);

        action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	manager.getCurrentView().editWorkspaces();
            }
        };
        setActionProperties(action, langBundle.getString("galvovan.repository.viewer.menu.editSnapshots"), "clock.png", false);
        map.put(ActionID.WORKSPACES, action);

        action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	manager.getCurrentView().backupRepositories();
            }
        };
        // A null icon name skips the SMALL_ICON value, so this entry and the two restore entries
        // that follow have text only.
        setActionProperties(action, langBundle.getString("galvovan.repository.viewer.menu.backup"), null, false);
        map.put(ActionID.BACKUP_REPOSITORIES, action);

        action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	manager.getCurrentView().restoreRepositories();
            }
        };
        setActionProperties(action, langBundle.getString("galvovan.repository.viewer.menu.restore"), null, false);
        map.put(ActionID.RESTORE_REPOSITORIES, action);

        action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	manager.getCurrentView().restoreDemoRepository();
            }
        };
        setActionProperties(action, langBundle.getString("galvovan.repository.viewer.menu.restoreDemo"), null, false);
        map.put(ActionID.RESTORE_DEMO_REPOSITORY, action);

        action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	manager.getCurrentView().toggleFolderView();
            }
        };
        setActionProperties(action, langBundle.getString("galvovan.repository.viewer.menu.switchLocalView"), "folders.png", false);
        map.put(ActionID.TOGGLE_FOLDERS, action);
	}

	/**
	 * Returns the shared instance, so enabling or disabling it here updates every component that
	 * uses it.
	 */
	public Action getAction(ActionID id) {
		return map.get(id);
	}
	
	/**
	 * Every caller passes false for enabled, so each action stays disabled until something enables
	 * it.
	 */
	private void setActionProperties(Action action, String title, String icon, boolean enabled) {
		action.putValue(Action.NAME, title);
		// The tooltip is set to the same text as the label.
		action.putValue(Action.SHORT_DESCRIPTION, title);
		if (icon != null)
	    	try {
				// java.net.URL throws MalformedURLException when no handler is registered for the
				// "icon" protocol. In that case the action is left without an icon and setup
				// continues.
				action.putValue(Action.SMALL_ICON, new HiDpiIcon(new URL("icon:t24/" + icon)));
			} catch (MalformedURLException e) {
				/* just don't use an icon */
			}
        action.setEnabled(enabled);
	}
}
