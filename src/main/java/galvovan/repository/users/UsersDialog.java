/*
 * Modal dialog that lists the current repository's users and edits the privileges of the selected
 * ones together. reload fetches the users, and whether the current user may manage them, through
 * inBackground, then restores the selection by user ID. Each selection change first offers to save
 * unsaved edits, then builds a fresh PrivilegesPanel and result map with createPrivilegesPanel.
 * save has the panel write its choices into that map, writes only the sets that differ to the
 * users in the background, and reloads with the same selection.
 */
package galvovan.repository.users;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTUserHeader;
import se.pelrabex.extensions.store.MTUserHeader.RepositoryPrivilege;
import se.pelrabex.mt.ui.buttons.UIMultiValueCheckBox.State;
import se.pelrabex.mt.ui.dialog.UIDialog;

/** The open repository's users; the privileges of the selected ones are edited together and saved through the store. */
public class UsersDialog extends UIDialog {

	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

	private final JList<MTUserHeader> userList = new JList<>();
	private final JPanel privilegesHolder = new JPanel(new BorderLayout());
	private final JButton saveButton = new JButton(langBundle.getString("Save"));
	/**
	 * Set by reload's task and false until the first load ends, so the panel built by the
	 * constructor cannot be edited.
	 */
	private boolean canManage;
	private PrivilegesPanel privileges;
	/**
	 * Map the current panel writes into; replaced on every selection change together with the
	 * panel.
	 */
	private Map<MTUserHeader, Set<RepositoryPrivilege>> newPrivileges;

	public UsersDialog(JFrame owner) {
		super(owner, true);
		setTitle(langBundle.getString("UsersDialog.title"));
		userList.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				// Renders each user by name instead of the header's toString.
				return super.getListCellRendererComponent(list, ((MTUserHeader) value).getName(), index, isSelected,
						cellHasFocus);
			}
		});
		userList.addListSelectionListener(e -> {
			// Reacts only to the final event of a selection gesture, so the save prompt appears
			// once.
			if (!e.getValueIsAdjusting()) {
				selectionChanged();
			}
		});
		JScrollPane users = new JScrollPane(userList);
		users.setBorder(BorderFactory.createTitledBorder(langBundle.getString("UsersDialog.users")));
		users.setPreferredSize(new Dimension(220, 380));
		saveButton.setEnabled(false);
		saveButton.addActionListener(e -> save());
		JButton close = new JButton(langBundle.getString("Close"));
		close.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(saveButton);
		buttons.add(close);
		add(users, BorderLayout.WEST);
		add(privilegesHolder, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		// Builds a panel for an empty selection so the holder is filled before the first load.
		selectionChanged();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		// First load with nothing to reselect.
		reload(List.of());
	}

	private void reload(List<Long> selectIds) {
		inBackground(() -> {
			MTStore store = ExtensionFramework.getStore();
			canManage = store.getCurrentUser().hasPrivileges(RepositoryPrivilege.MANAGE_USERS);
			return store.getCurrentRepository().findUsers();
		}, users -> {
			userList.setListData(users.toArray(new MTUserHeader[0]));
			List<Integer> indices = new ArrayList<>();
			for (int i = 0; i < users.size(); i++) {
				// Users are matched by ID, not by header object, when the selection is restored.
				if (selectIds.contains(users.get(i).getID())) {
					indices.add(i);
				}
			}
			userList.setSelectedIndices(indices.stream().mapToInt(Integer::intValue).toArray());
			// Also called directly, so a panel is built with the newly loaded canManage even if no
			// selection event fired.
			selectionChanged();
		});
	}

	private void selectionChanged() {
		// Only an edited panel prompts. Answering no discards the edits, because the panel and map
		// are replaced just below.
		if (privileges != null && privileges.isEdited()
				&& JOptionPane.showConfirmDialog(this, langBundle.getString("UsersDialog.saveQuestion"),
						getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			save();
		}
		newPrivileges = new LinkedHashMap<>();
		privileges = createPrivilegesPanel(userList.getSelectedValuesList(), canManage, newPrivileges);
		// The Save button follows the new panel's "edited" property. It is reset just below
		// because a new panel starts unedited.
		privileges.addPropertyChangeListener("edited", e -> saveButton.setEnabled(privileges.isEdited()));
		saveButton.setEnabled(false);
		privilegesHolder.removeAll();
		privilegesHolder.add(privileges);
		privilegesHolder.revalidate();
		privilegesHolder.repaint();
	}

	private void save() {
		// Writes the panel's check box states into newPrivileges.
		privileges.saveChanges();
		// The task keeps this map even if a selection change replaces the field before the task
		// runs.
		Map<MTUserHeader, Set<RepositoryPrivilege>> changed = newPrivileges;
		inBackground(() -> {
			changed.forEach((user, set) -> {
				// Only sets that differ are written. Example: a user holding {A} whose result set
				// is still {A} is skipped.
				if (!set.equals(user.getPrivileges())) {
					user.setPrivileges(set);
				}
			});
			return null;
		}, done -> reload(userList.getSelectedValuesList().stream().map(MTUserHeader::getID).toList()));
	}

	/**
	 * A panel with the privileges of several users: one they all have is checked, one only some have is mixed. Its
	 * saveChanges() sets a checked privilege in {@code result} for all of them, removes an unchecked one from all, and
	 * leaves a mixed one as each user had it; {@code result} starts with each user's current privileges.
	 */
	static PrivilegesPanel createPrivilegesPanel(List<MTUserHeader> users, boolean editable,
			Map<MTUserHeader, Set<RepositoryPrivilege>> result) {
		// Each user gets a separate EnumSet filled from getPrivileges(), so the panel's edits go
		// to result and not to the header's own set.
		for (MTUserHeader user : users) {
			result.put(user, EnumSet.noneOf(RepositoryPrivilege.class));
			result.get(user).addAll(user.getPrivileges());
		}
		class UsersPrivilegesPanel extends PrivilegesPanel {

			@Override
			boolean isPrivilegeEditable(RepositoryPrivilege privilege) {
				// Nothing can be edited without the manage right or with no users selected.
				return editable && !users.isEmpty();
			}

			@Override
			State getInitialState(RepositoryPrivilege privilege) {
				// Example: with 3 users, 0 holders is UNSELECTED, 3 is SELECTED, and 1 or 2 is
				// MIXED. An empty selection counts 0 and shows UNSELECTED.
				long having = users.stream().filter(user -> user.getPrivileges().contains(privilege)).count();
				return having == 0 ? State.UNSELECTED : having == users.size() ? State.SELECTED : State.MIXED;
			}

			@Override
			void addPrivilege(RepositoryPrivilege privilege) {
				// Checking a privilege adds it to every selected user's set; a mixed privilege
				// that is never touched is left as each user had it.
				result.values().forEach(set -> set.add(privilege));
			}

			@Override
			void removePrivilege(RepositoryPrivilege privilege) {
				result.values().forEach(set -> set.remove(privilege));
			}
		}
		return new UsersPrivilegesPanel();
	}
}
