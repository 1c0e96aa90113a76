/*
 * Builds the repository manager's menu bar. The Repository and View menus take their items from
 * the shared RepositoryActions by action id, and the Settings and Help menus use local actions.
 * Two settings dialogs are built on demand with JOptionPane. The server list dialog turns its
 * table rows into servers through toServers and saves them through ServerSettingsManager. The
 * preferences dialog writes the local repository settings and the application language to the
 * profile and stores the properties.
 */
package galvovan.repository.manager;

import galvovan.Application;
import galvovan.ApplicationPreference;
import galvovan.ApplicationProfileDudemeister;
import galvovan.ApplicationProperties;
import galvovan.language.Babel;
import galvovan.language.Babel.ApplicationLanguage;
import galvovan.repository.manager.RepositoryActions.ActionID;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import se.pelrabex.extensions.store.connection.Server;
import se.pelrabex.mt.settings.ServerSettingsManager;

/** Menu bar of the repository manager: the repository actions, server list, preferences, exit and about. */
public class RepositoryMenu {

	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

	/**
	 * The manager is the parent window of every message and dialog, and it receives the exit and
	 * reload calls.
	 */
	private final RepositoryManager manager;
	private final RepositoryActions actions;
	/**
	 * Built once in the constructor, so the Help menu and any caller of getAboutAction share the
	 * same Action instance.
	 */
	private final Action aboutAction;

	public RepositoryMenu(RepositoryManager manager, RepositoryActions actions) {
		this.manager = manager;
		this.actions = actions;
		// The about text is the localized main window title and the application's version name,
		// shown on two lines.
		aboutAction = action("RepositoryMenu.about", () -> JOptionPane.showMessageDialog(manager,
				langBundle.getString("MainFrame.title") + "\n" + Application.getVersionName(),
				langBundle.getString("RepositoryMenu.about"), JOptionPane.INFORMATION_MESSAGE));
	}

	public JMenuBar createMenu() {
		final JMenuBar bar = new JMenuBar();
		final JMenu file = new JMenu(langBundle.getString("RepositoryMenu.repository"));
		// Each null in the id list becomes a separator. The trailing null separates the repository
		// actions from the Exit item added next.
		add(file, ActionID.NEW_REPOSITORY, ActionID.OPEN_REPOSITORY, null, ActionID.RENAME_REPOSITORY, ActionID.CONVERT_TO_TEMPLATE,
				ActionID.CONVERT_TO_REPOSITORY, ActionID.REMOVE_REPOSITORIES, null, ActionID.NEW_FOLDER, ActionID.RENAME_FOLDER,
				ActionID.REMOVE_FOLDER, null, ActionID.WORKSPACES, null, ActionID.BACKUP_REPOSITORIES, ActionID.RESTORE_REPOSITORIES,
				ActionID.RESTORE_DEMO_REPOSITORY, null);
		file.add(action("RepositoryMenu.exit", manager::exit));
		bar.add(file);

		final JMenu view = new JMenu(langBundle.getString("RepositoryMenu.view"));
		add(view, ActionID.TOGGLE_FOLDERS, ActionID.REFRESH);
		bar.add(view);

		final JMenu settings = new JMenu(langBundle.getString("RepositoryMenu.settings"));
		final Action servers = action("RepositoryMenu.servers", this::editServers);
		// Servers stays disabled unless the profile enables server repositories and also marks the
		// server list preference as editable.
		servers.setEnabled(ApplicationProfileDudemeister.instance().isServerRepositoryEnabled()
				&& ApplicationProfileDudemeister.instance().getEditability(ApplicationPreference.ServerRepositories));
		settings.add(servers);
		settings.add(action("RepositoryMenu.preferences", this::editPreferences));
		bar.add(settings);

		final JMenu help = new JMenu(langBundle.getString("RepositoryMenu.help"));
		help.add(aboutAction);
		bar.add(help);
		return bar;
	}

	public Action getAboutAction() {
		return aboutAction;
	}

	/** The menu registers no listeners outside its own items. */
	public void dispose() {
	}

	/**
	 * Walks the ids in order and adds a separator for each null and the shared action for each id,
	 * so one Action can appear in several menus.
	 */
	private void add(JMenu menu, ActionID... ids) {
		for (ActionID id : ids)
			if (id == null)
				menu.addSeparator();
			else
				menu.add(actions.getAction(id));
	}

	/**
	 * Wraps a Runnable in an Action whose name is the localized text for the key. The event itself
	 * is ignored.
	 */
	private static Action action(String key, Runnable run) {
		return new AbstractAction(langBundle.getString(key)) {
			@Override
			public void actionPerformed(ActionEvent e) {
				run.run();
			}
		};
	}

	/** Edits the server list; saving it makes the manager rebuild its tabs ("serversSaved"). */
	private void editServers() {
		// Three columns: name, host and port. Every cell is editable, because DefaultTableModel
		// allows editing by default.
		final DefaultTableModel model = new DefaultTableModel(new Object[] { langBundle.getString("RepositoryMenu.serverName"),
				langBundle.getString("RepositoryMenu.serverHost"), langBundle.getString("RepositoryMenu.serverPort") }, 0);
		try {
			// If loading throws, the error is shown and the dialog still opens with the rows added
			// before the failure.
			for (Server s : ServerSettingsManager.getInstance().loadServers())
				model.addRow(new Object[] { s.getName(), s.getHostname(), Integer.toString(s.getHttpPort()) });
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(manager, ex.toString(), langBundle.getString("Error"), JOptionPane.ERROR_MESSAGE);
		}
		final JTable table = new JTable(model);
		final JButton add = new JButton(langBundle.getString("New"));
		// A new row starts with a localized placeholder name, localhost and port 8080. The user is
		// expected to edit it before saving.
		add.addActionListener(e -> model.addRow(new Object[] { langBundle.getString("RepositoryMenu.newServer"), "localhost", "8080" }));
		final JButton remove = new JButton(langBundle.getString("Remove"));
		remove.addActionListener(e -> {
			// An open cell edit is cancelled before the row is removed. Otherwise the editor could
			// write its value into whichever row takes the removed row's index.
			if (table.isEditing())
				table.getCellEditor().cancelCellEditing();
			if (table.getSelectedRow() >= 0)
				model.removeRow(table.getSelectedRow());
		});
		final JPanel buttons = new JPanel();
		buttons.add(add);
		buttons.add(remove);
		final JPanel panel = new JPanel(new BorderLayout());
		final JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new java.awt.Dimension(460, 180));
		panel.add(scroll, BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.SOUTH);
		// The dialog is shown again after every failed save, with the same table and edits, until
		// the save succeeds or the user cancels. Cancel leaves without saving anything.
		while (JOptionPane.showConfirmDialog(manager, panel, langBundle.getString("RepositoryMenu.servers"), JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
			// Commits the cell still being edited. Otherwise the text typed into it would not
			// reach the model before toServers reads it.
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			try {
				ServerSettingsManager.getInstance().saveServers(toServers(model));
				return;
			} catch (Exception ex) {
				// Shows the exception's message, which for invalid rows is the localized text plus
				// the offending name built in toServers.
				JOptionPane.showMessageDialog(manager, ex.getMessage(), langBundle.getString("Error"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/** The rows as servers: names unique and not empty, ports 1-65535. */
	static List<Server> toServers(DefaultTableModel model) {
		// Checks the rows in order and throws at the first bad row, so either every row becomes a
		// server or none is returned.
		final List<Server> servers = new ArrayList<>();
		// Names are compared exactly after trimming, so "Main" and "main" count as different and
		// are both accepted.
		final Set<String> names = new HashSet<>();
		for (int row = 0; row < model.getRowCount(); row++) {
			// Cells go through String.valueOf and trim, so a name typed as " dev " becomes "dev".
			final String name = String.valueOf(model.getValueAt(row, 0)).trim();
			final String host = String.valueOf(model.getValueAt(row, 1)).trim();
			int port;
			try {
				// A port that is not an integer becomes -1 and then fails the range check. For
				// example, "80a" gives -1 and is rejected, while "8080" passes.
				port = Integer.parseInt(String.valueOf(model.getValueAt(row, 2)).trim());
			} catch (NumberFormatException ex) {
				port = -1;
			}
			// names.add returns false for a name already seen, so a second row called "dev" throws
			// with "dev" in the message.
			if (name.isEmpty() || host.isEmpty() || !names.add(name) || port < 1 || port > 65535)
				throw new IllegalArgumentException(langBundle.getString("RepositoryMenu.invalidServer") + " " + name);
			servers.add(new Server(name, host, port));
		}
		return servers;
	}

	/** Local repositories on/off and their folder; the language, used from the next start. */
	private void editPreferences() {
		final ApplicationProfileDudemeister profile = ApplicationProfileDudemeister.instance();
		// The checkbox starts from the profile and can be changed only when the LocalRepository
		// preference is editable.
		final JCheckBox local = new JCheckBox(langBundle.getString("RepositoryMenu.localRepositories"), profile.isLocalRepositoryEnabled());
		local.setEnabled(profile.getEditability(ApplicationPreference.LocalRepository));
		final JTextField path = new JTextField(profile.getLocalRepositoryPath(), 30);
		// The path field depends on whether the checkbox is enabled, not on whether it is ticked,
		// so an editable path stays editable with local repositories switched off.
		path.setEnabled(local.isEnabled() && profile.getEditability(ApplicationPreference.LocalRepositoryPath));
		final JPanel panel = new JPanel(new GridLayout(0, 1, 0, 4));
		panel.add(local);
		panel.add(new JLabel(langBundle.getString("RepositoryMenu.localPath")));
		panel.add(path);
		final JComboBox<ApplicationLanguage> language = new JComboBox<>(Babel.getInstance().getInstalledLanguages());
		language.setSelectedItem(Babel.getInstance().getCurrentLanguage());
		language.setEnabled(profile.getEditability(ApplicationPreference.ApplicationLanguage));
		panel.add(new JLabel(langBundle.getString("RepositoryMenu.language")));
		panel.add(language);
		panel.add(new JLabel(langBundle.getString("RepositoryMenu.languageNextStart")));
		// Cancel or closing the dialog returns before anything is written or stored.
		if (JOptionPane.showConfirmDialog(manager, panel, langBundle.getString("RepositoryMenu.preferences"), JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return;
		// The path is saved only when the field is enabled and its trimmed text differs from the
		// profile. The open local tab then reloads from the new folder.
		if (path.isEnabled() && !path.getText().trim().equals(profile.getLocalRepositoryPath())) {
			profile.setLocalRepositoryPath(path.getText().trim());
			if (manager.getCurrentView() instanceof LocalRepositorySourceView)
				manager.getCurrentView().reload();
		}
		// The local flag is written only when its checkbox could be changed and the choice differs
		// from the profile.
		if (local.isEnabled() && local.isSelected() != profile.isLocalRepositoryEnabled())
			profile.setLocalRepositoryEnabled(local.isSelected());
		// The language is written whenever the combo box is enabled, even when the selection is
		// unchanged. The label added above says it applies from the next start.
		if (language.isEnabled())
			profile.setApplicationLanguage(((ApplicationLanguage) language.getSelectedItem()).getISOName());
		// Runs after every confirmed dialog, whether or not a value changed.
		ApplicationProperties.storeProperties();
	}
}
