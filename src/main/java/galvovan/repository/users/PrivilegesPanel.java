/*
 * Shows one check box per repository privilege in a titled, vertically stacked panel and tracks
 * whether the user has changed any of them. Subclasses supply each box's starting state and
 * whether it may be changed, and they receive add and remove calls when changes are saved. The
 * constructor calls those abstract methods through the two-argument addPrivilege. Subclass
 * implementations therefore run before the subclass's own field initializers. Any item change
 * marks the panel edited and fires an "edited" property change, and reset and saveChanges clear
 * it.
 */
package galvovan.repository.users;

import galvovan.language.Babel;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.jdesktop.swingx.VerticalLayout;

import se.pelrabex.extensions.store.MTUserHeader.RepositoryPrivilege;
import se.pelrabex.mt.ui.buttons.UIMultiValueCheckBox;
import se.pelrabex.mt.ui.buttons.UIMultiValueCheckBox.State;

public abstract class PrivilegesPanel extends JPanel {

    private final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    /**
     * EnumMap iterates in the enum's declaration order, so getPrivileges, reset and saveChanges
     * walk the boxes in that order, which may differ from the order the boxes are added to the
     * panel.
     */
    private final Map<RepositoryPrivilege, UIMultiValueCheckBox> map = new EnumMap<>(RepositoryPrivilege.class);

    private boolean edited;

    public PrivilegesPanel() {
        super();
        setLayout(new VerticalLayout());
        TitledBorder b = BorderFactory.createTitledBorder(langBundle.getString("PrivilegesPanel.title"));
        b.setTitleFont(b.getTitleFont().deriveFont(14.0f));
        setBorder(b);
        addPrivilege(RepositoryPrivilege.MANAGE_USERS, "privilege_manage_users");
        addPrivilege(RepositoryPrivilege.MANAGE_WORKFLOW, "privilege_manage_workflow");
        addPrivilege(RepositoryPrivilege.LANGUAGE_EDIT, "privilege_edit_language");
        addPrivilege(RepositoryPrivilege.MANAGE_LISTS, "privilege_manage_lists");
        addPrivilege(RepositoryPrivilege.MANAGE_LAYERS, "privilege_manage_layers");
        addPrivilege(RepositoryPrivilege.SNAPSHOT_CREATE, "privilege_create_snapshot");
        addPrivilege(RepositoryPrivilege.SNAPSHOT_LOCK, "privilege_lock_snapshot");
        addPrivilege(RepositoryPrivilege.THROW_OUT, "privilege_throw_out");
        addPrivilege(RepositoryPrivilege.EXPORT_DATA, "privilege_export");
        addPrivilege(RepositoryPrivilege.PUBLISH, "privilege_publish");
        addPrivilege(RepositoryPrivilege.MANAGE_FIELDS, "privilege_fields");
        addPrivilege(RepositoryPrivilege.LOCK_PREFIX, "privilege_prefix");
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        boolean old = this.edited;
        this.edited = edited;
        // Listeners get the "edited" event only when the value actually changes, so many clicks in
        // a row notify them once.
        firePropertyChange("edited", old, edited);
    }

    abstract boolean isPrivilegeEditable(RepositoryPrivilege privilege);

    abstract State getInitialState(RepositoryPrivilege privilege);

    abstract void addPrivilege(RepositoryPrivilege privilege);

    abstract void removePrivilege(RepositoryPrivilege privilege);

    public List<RepositoryPrivilege> getPrivileges() {
        List<RepositoryPrivilege> list = new ArrayList<>();
        for (Map.Entry<RepositoryPrivilege, UIMultiValueCheckBox> entry : map.entrySet()) {
            // Only SELECTED boxes count, disabled ones included; a box in any other state is left
            // out of the list.
            if (entry.getValue().getState() == State.SELECTED) {
                list.add(entry.getKey());
            }
        }
        return list;
    }

    public void reset(List<RepositoryPrivilege> privileges) {
        for (Map.Entry<RepositoryPrivilege, UIMultiValueCheckBox> entry : map.entrySet()) {
            entry.getValue().setState(privileges.contains(entry.getKey()) ? State.SELECTED : State.UNSELECTED);
        }
        // Cleared after the loop so that any item events fired by setState, each of which would
        // set edited to true, don't leave the freshly loaded panel marked as changed.
        setEdited(false);
    }

    public void saveChanges() {
        for (Map.Entry<RepositoryPrivilege, UIMultiValueCheckBox> entry : map.entrySet()) {
            RepositoryPrivilege priv = entry.getKey();
            UIMultiValueCheckBox cb = entry.getValue();
            // Boxes the subclass reported as not editable are skipped, and a state other than
            // SELECTED or UNSELECTED leads to no call, so those privileges are left as they were.
            if (cb.isEnabled()) {
                if (cb.getState() == State.UNSELECTED) {
                    removePrivilege(priv);
                } else if (cb.getState() == State.SELECTED) {
                    addPrivilege(priv);
                }
            }
        }
        setEdited(false);
    }

    /**
     * Builds one box labelled from the language bundle; ResourceBundle.getString throws
     * MissingResourceException if langKey is absent, which would abort the constructor.
     */
    private void addPrivilege(RepositoryPrivilege priv, String langKey) {
        UIMultiValueCheckBox cb = new UIMultiValueCheckBox(langBundle.getString(langKey), getInitialState(priv));
        cb.setFont(cb.getFont().deriveFont(14.0f));
        cb.setEnabled(isPrivilegeEditable(priv));
        cb.addItemListener(evt -> setEdited(true));
        add(cb);
        map.put(priv, cb);
    }

}
