/*
 * Runs a dialog where the user picks which colour scheme the current repository uses and manages
 * the stored schemes: create, edit, rename, remove, copy, import and export. Toolbar actions and
 * list events gather input on the Swing event thread, then hand the store work to SwingWorker
 * subclasses. Each worker's doInBackground shows an indeterminate progress dialog through one
 * shared mediator, calls the store and hides the dialog in a finally block. The workers that
 * create, rename, copy or remove schemes queue a LoadColorSchemesWorker once they finish, which
 * rebuilds both the list and combo models from the server's list. Ok saves the combo choice to the
 * current repository and then closes the dialog.
 */
package galvovan.repository.settings;

import galvovan.Application;
import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;
import galvovan.util.progressbar.DefaultProgressBarMediator;
import galvovan.util.progressbar.ProgressBarDialog;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTColorScheme;
import se.pelrabex.extensions.store.MTColorSchemeHeader;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.mt.colors.ColorSchemeEditor;
import se.pelrabex.mt.colors.ColorSchemeExporter;
import se.pelrabex.mt.colors.ColorSchemeImporter;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.UIToolBar;
import se.pelrabex.mt.ui.dialog.UIDialog;
import se.pelrabex.mt.ui.dialog.UIInputDialog;
import se.pelrabex.mt.ui.laf.HiDpiIcon;
import se.pelrabex.mt.ui.renderers.UIListCellRenderer;

public class ColorProfilesManager extends UIDialog {

    /**
     * Loaded once for the class and used for every visible string, including those set in
     * initComponents.
     */
    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
    /**
     * Taken from ExtensionFramework in the constructor; every worker reads and writes schemes
     * through it.
     */
    private final MTStore store;
    /**
     * One mediator serves all workers, so showProgress and hideProgress always reconfigure and
     * toggle the same progress dialog.
     */
    private final DefaultProgressBarMediator progress;
    /**
     * Assigned in buildToolBar, which the constructor calls before it registers the selection
     * listener that enables and disables these actions.
     */
    private Action copyAction, editAction, exportAction, importAction, newAction, removeAction, renameAction;

    /**
     * Creates new form ColorProfilesManager
     */
    public ColorProfilesManager(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // Must run first: it creates every widget the following lines configure, and it fills the
        // list and combo with placeholder models that are replaced below and by the first load.
        initComponents();
        // Needs toolBar from initComponents, and must run before the selection listener below is
        // added, because that listener dereferences the action fields.
        buildToolBar();
        setTitle(langBundle.getString("Color_profiles"));
        // Replaces the untranslated button texts set in initComponents.
        btnOk.setText(langBundle.getString("Ok"));
        btnCancel.setText(langBundle.getString("Cancel"));

        progress = new DefaultProgressBarMediator();
        // Sets up the progress dialog for this window before any worker calls showProgress.
        ProgressBarDialog.createDialog(progress, this);

        this.store = ExtensionFramework.getStore();

        // Empty model until the first load; the combo also stays disabled, from initComponents,
        // until LoadColorSchemesWorker.done enables it.
        selectedColorSchemeCombo.setModel(new DefaultComboBoxModel());
        selectedColorSchemeCombo.setEditable(false);
        // One renderer type for both widgets shows scheme titles, and shows a null entry as the
        // standard scheme.
        selectedColorSchemeCombo.setRenderer(new ColorSchemeRenderer());
        allColorSchemesList.setCellRenderer(new ColorSchemeRenderer());

        // Several rows may be selected so that remove can act on them together; the listener below
        // limits edit, rename and copy to exactly one row.
        allColorSchemesList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        allColorSchemesList.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Only the final event of a selection gesture updates the actions, not each
                // intermediate step of a drag.
                if (!e.getValueIsAdjusting()) {
                    int selectionCount = allColorSchemesList.getSelectedIndices().length;

                    // Example: with three rows selected, edit, rename and copy are disabled and
                    // remove is enabled; with none selected, all four are disabled.
                    editAction.setEnabled(selectionCount == 1);
                    renameAction.setEnabled(selectionCount == 1);
                    removeAction.setEnabled(selectionCount > 0);
                    copyAction.setEnabled(selectionCount == 1);
                }
            }
        });

        allColorSchemesList.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(final MouseEvent e) {
                // A double-click or more opens the editor; editProfile ignores a null selection,
                // so double-clicking an empty list does nothing.
                if (e.getClickCount() > 1) {
                    editProfile();
                }
            }
        });

        // The current-scheme load is chained after the list load's done, so the combo already
        // holds the scheme headers when selection happens; a non-editable JComboBox rejects a
        // non-null item that no model element equals.
        new LoadColorSchemesWorker() {

            @Override
            protected void done() {
                // Runs the normal model rebuild before starting the chained worker.
                super.done();
                new LoadCurrentColorSchemesWorker().execute();
            }
        }.execute();
    }

    private void buildToolBar() {
        // The cast holds because initComponents creates toolBar as a UIToolBar.
        UIToolBar colorProfilesSideToolBar = (UIToolBar) toolBar;

        // Each action only forwards to a private method, which runs on the event thread.
        newAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                createProfile();
            }
        };

        // New, import and export start enabled; edit, rename, remove and copy start disabled until
        // the selection listener sees a suitable selection.
        setActionProperties(newAction, langBundle.getString("New_Profile"), "plus.png", true);

        editAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                editProfile();
            }
        };

        setActionProperties(editAction, langBundle.getString("Edit_Profile"), "pencil.png", false);

        renameAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                renameProfile();
            }
        };

        setActionProperties(renameAction, langBundle.getString("Rename_Profile"), "font_edit.png", false);

        removeAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                removeProfiles();
            }
        };

        setActionProperties(removeAction, langBundle.getString("Remove_profile(s)"), "delete.png", false);

        copyAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                copyProfile();
            }
        };

        setActionProperties(copyAction, langBundle.getString("Make_a_Copy"), "copy.png", false);

        importAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                importProfile();
            }
        };

        setActionProperties(importAction, langBundle.getString("Import_Profiles"), "box_into.png", true);

        exportAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                exportProfile();
            }
        };

        setActionProperties(exportAction, langBundle.getString("Export_Profiles"), "box_out.png", true);

        // Edit, rename and remove go in the top group, copy, import and export in the bottom
        // group.
        colorProfilesSideToolBar.addTop(newAction);
        colorProfilesSideToolBar.addTop(editAction);
        colorProfilesSideToolBar.addTop(renameAction);
        colorProfilesSideToolBar.addTop(removeAction);

        colorProfilesSideToolBar.addBottom(copyAction);
        colorProfilesSideToolBar.addBottom(importAction);
        colorProfilesSideToolBar.addBottom(exportAction);
    }

    private void copyProfile() {
        // Returns the first selected row or null; copy is enabled only for a single selection, and
        // the null check covers an empty one.
        MTColorSchemeHeader oldScheme = allColorSchemesList.getSelectedValue();
        if (oldScheme != null) {
            // The suggested name is the translated copy prefix followed by the source title.
            // Unlike create and rename, no local duplicate check follows; CopyColorSchemeWorker
            // checks the name against the server.
            String newName = UIInputDialog.showInputDialog(this, langBundle.getString("Copy_profile"), langBundle.getString("Copy_of_") + oldScheme.getTitle(), false);
            if (newName != null) {
                new CopyColorSchemeWorker(oldScheme, newName).execute();
            }
        }
    }

    private void createProfile() {
        String newName = null;
        // Starts true so the prompt is shown at least once.
        boolean nameIsAlreadyUsed = true;
        while (nameIsAlreadyUsed) {
            newName = UIInputDialog.showInputDialog(this, langBundle.getString("New_color_profile"), langBundle.getString("New_profile"), false);
            // Cancelling or entering an empty name ends without creating anything.
            if (newName == null || newName.length() == 0) {
                return;
            }
            // Case-insensitive check against the loaded list: "night" is refused when "Night"
            // exists, and the prompt reopens with the fixed default name rather than the refused
            // input.
            nameIsAlreadyUsed = isNameUsed(newName);
            if (nameIsAlreadyUsed) {
                JOptionPane.showMessageDialog(this, langBundle.getString("A_profile_with_that_name_already_exists"), langBundle.getString("New_color_profile"), JOptionPane.INFORMATION_MESSAGE);
            }
        }
        // The worker checks the name again against the server, since the list here is only the
        // last loaded snapshot.
        new NewColorSchemeWorker(newName).execute();
    }

    private void exportProfile() {
        // The exporter dialog does all the work; no reload follows, unlike import.
        ColorSchemeExporter.showDialog();
    }

    private void importProfile() {
        int result = ColorSchemeImporter.showDialog();
        // The list is reloaded only when showDialog returns 1; any other result leaves the models
        // as they are.
        if (result == 1) {
            new LoadColorSchemesWorker().execute();
        }
    }

    private void removeProfiles() throws HeadlessException {
        int result = JOptionPane.showConfirmDialog(this, langBundle.getString("Are_you_sure_you_wish_to_remove_the_selected_color_profiles?"), langBundle.getString("Remove_profiles"), JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
            // Takes the selected headers now, on the event thread, so selection changes while the
            // worker runs do not alter what is removed.
            Object[] selected = allColorSchemesList.getSelectedValues();
            MTColorSchemeHeader comboSelected = null;
            // Before the first load the combo is disabled and its selection is ignored.
            // comboSelected stays null when nothing, or the null standard entry, is selected.
            if (selectedColorSchemeCombo.isEnabled()) {
                if (selectedColorSchemeCombo.getSelectedIndex() != -1) {
                    comboSelected = (MTColorSchemeHeader) selectedColorSchemeCombo.getSelectedItem();
                }
            }
            new RemoveColorSchemeWorker(selected, comboSelected).execute();
        }
    }

    private void renameProfile() {

        // The rename action is enabled only when exactly one row is selected.
        MTColorSchemeHeader oldSchemeHeader = allColorSchemesList.getSelectedValue();

        String oldName = oldSchemeHeader.getTitle();

        // After a refused name the loop keeps newName, so the next prompt shows the refused input
        // for correction.
        String newName = oldName; //default value in input dialog

        boolean nameIsAlreadyUsed = true;
        while (nameIsAlreadyUsed) {
            newName = UIInputDialog.showInputDialog(this, langBundle.getString("Rename_color_profile"), newName, false);
            // Cancelling, keeping the exact old name or clearing the field ends without renaming.
            if (newName == null || newName.equals(oldName) || newName.length() == 0) {
                return;
            }
            // A change of case only, such as "night" to "Night", skips the local check, which
            // would otherwise match the scheme's own entry.
            nameIsAlreadyUsed = !newName.equalsIgnoreCase(oldName) && isNameUsed(newName);

            if (nameIsAlreadyUsed) {
                JOptionPane.showMessageDialog(this, langBundle.getString("A_profile_with_that_name_already_exists"), langBundle.getString("New_color_profile"), JOptionPane.INFORMATION_MESSAGE);
            }
        }
        new RenameColorSchemeWorker(oldSchemeHeader, newName).execute();
    }

    /**
     * Linear, case-insensitive scan of the list model, which has no null standard entry; an empty
     * model gives false.
     */
    private boolean isNameUsed(String name) {
        ListModel<MTColorSchemeHeader> model = allColorSchemesList.getModel();

        for (int i = 0; i < model.getSize(); i++) {
            MTColorSchemeHeader cs = model.getElementAt(i);
            if (name.equalsIgnoreCase(cs.getTitle())) {
                return true;
            }
        }
        return false;
    }

    private void setActionProperties(Action action, String title, String icon, boolean enabled) {
        // The same text serves as the label and as the tooltip.
        action.putValue(Action.NAME, title);
        action.putValue(Action.SHORT_DESCRIPTION, title);
        if (icon != null) {
            // Icons resolve through the application's "icon:" URL form; a null icon name leaves
            // the action without one.
            action.putValue(Action.SMALL_ICON, new HiDpiIcon(URLS.createURL("icon:t24/" + icon)));
        }
        action.setEnabled(enabled);
    }

    private void editProfile() {
        // Shared by the edit action and the list double-click; null when no row is selected.
        MTColorSchemeHeader profile = allColorSchemesList.getSelectedValue();

        if (profile != null) {
            new EditColorSchemeWorker(profile).execute();
        }
    }

    /**
     * Configures the shared mediator for a plain, button-less wait with an indeterminate bar; each
     * worker calls this at the start of doInBackground.
     */
    private void showProgress(String title, String text) {
        progress.setCancelButtonVisible(false);
        progress.setOkButtonVisible(false);
        progress.setDialogTitle(title);
        progress.setProgressText(text);
        progress.setIndeterminate(true);
        progress.showDialog();
    }

    private void hideProgress() {
        try {
            // Waits 200 ms before hiding, so each operation keeps the progress dialog up for at
            // least that long after its work ends; an interrupt only cuts the wait short and the
            // dialog is still hidden.
            Thread.sleep(200);
        } catch (InterruptedException e) {
        }
        progress.hideDialog(false);
    }

    /**
     * Keeps elements in its own list instead of the parent's storage, while selection tracking
     * stays in DefaultComboBoxModel. This lets LoadColorSchemesWorker put a null standard entry at
     * index 0.
     */
    private static class ColorSchemeComboBoxModel extends DefaultComboBoxModel {

        private List<MTColorSchemeHeader> profiles = new ArrayList<>();

        public ColorSchemeComboBoxModel(List<MTColorSchemeHeader> profiles) {
            // Keeps the caller's list object itself; LoadColorSchemesWorker passes a new list on
            // each load.
            this.profiles = profiles;
        }

        @Override
        public void addElement(Object anObject) {
            // Non-header objects, null among them, are ignored here, so the null entry can only
            // come from the constructor's list.
            if (anObject instanceof MTColorSchemeHeader) {
                profiles.add((MTColorSchemeHeader) anObject);
                setSelectedItem(anObject);
            }
        }

        @Override
        public Object getElementAt(int index) {
            return profiles.get(index);
        }

        @Override
        public int getIndexOf(Object anObject) {
            // Matches by equals; in a loaded model the null standard entry sits at index 0.
            return profiles.indexOf(anObject);
        }

        @Override
        public int getSize() {
            return profiles.size();
        }

        @Override
        public void insertElementAt(Object anObject, int index) {
            if (anObject instanceof MTColorSchemeHeader) {
                profiles.add(index, (MTColorSchemeHeader) anObject);
                setSelectedItem(anObject);
            }
        }

        @Override
        public void removeAllElements() {
            profiles.clear();
        }

        @Override
        public void removeElement(Object anObject) {
            if (anObject instanceof MTColorSchemeHeader) {
                profiles.remove((MTColorSchemeHeader) anObject);
            }
        }

        @Override
        public void removeElementAt(int index) {
            profiles.remove(index);
        }

        public void updateAll() {
            // Fires one change over the whole list so views repaint entries whose titles changed
            // in place.
            fireContentsChanged(this, 0, profiles.size());
        }
    }

    private class ColorSchemeRenderer extends UIListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // Non-header, non-null values keep whatever text the superclass renderer set.
            if (value instanceof MTColorSchemeHeader) {
                label.setText(((MTColorSchemeHeader) value).getTitle());
            } else if (value == null) {
                // Null is the leading combo entry, and also what the combo shows when nothing is
                // selected, so both appear as this standard name.
                label.setText("2c8 Standard");
            }
            return label;
        }
    }

    /**
     * Read-only list model over a list it does not change itself; its helper methods only fire
     * events, so the backing list must already hold the change when they are called.
     */
    private class ColorSchemeListModel extends AbstractListModel {

        private List<MTColorSchemeHeader> profiles = new ArrayList<>();

        public ColorSchemeListModel(List<MTColorSchemeHeader> profiles) {
            this.profiles = profiles;
        }

        @Override
        public int getSize() {
            return profiles.size();
        }

        @Override
        public Object getElementAt(int index) {
            return profiles.get(index);
        }

        public void newColorScheme(MTColorSchemeHeader colorScheme) {
            // Looks the scheme up by equals and reports a single-row insertion at that index.
            int index = profiles.indexOf(colorScheme);
            fireIntervalAdded(this, index, index);
        }

        public void renameColorScheme(MTColorSchemeHeader colorScheme) {
            int index = profiles.indexOf(colorScheme);
            fireContentsChanged(this, index, index);
        }

        public void removedColorScheme(int[] removedIndices) {
            // Fires one single-row removal for each index, in the order given.
            for (int i : removedIndices) {
                fireIntervalRemoved(this, i, i);
            }
        }

        public void updateAll() {
            fireContentsChanged(this, 0, profiles.size());
        }
    }

    private class SaveCurrentColorSchemeWorker extends SwingWorker<Void, Object> {

        @Override
        protected Void doInBackground() throws Exception {
            showProgress(langBundle.getString("Save"), langBundle.getString("Saving_current_color_profile"));
            try {
                // A null selection means the standard entry; it is stored on the repository like
                // any header.
                MTColorSchemeHeader cs = (MTColorSchemeHeader) selectedColorSchemeCombo.getSelectedItem();

                MTRepository rep = store.getCurrentRepository();
                rep.setColorScheme(cs);
                // The repository is saved before the store is told to update its scheme.
                rep.save();
                store.updateColorScheme();
            } finally {
                hideProgress();
            }
            return null;
        }

        @Override
        protected void done() {
            // get rethrows any background failure, so the main frame is repainted and the dialog
            // disposed only after a successful save; a failure leaves the dialog open and surfaces
            // as a RuntimeException.
            try {
                get();
                Application.getMainFrame().repaint();
                dispose();
            } catch (InterruptedException | ExecutionException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    private class EditColorSchemeWorker extends SwingWorker<MTColorScheme, Object> {

        private final MTColorSchemeHeader colorSchemeHeader;

        public EditColorSchemeWorker(MTColorSchemeHeader colorSchemeHeader) {
            this.colorSchemeHeader = colorSchemeHeader;
        }

        @Override
        protected MTColorScheme doInBackground() throws Exception {
            showProgress(langBundle.getString("Load"), langBundle.getString("Loading_color_profile"));
            try {
                MTColorScheme result = null;
                // Fetches a fresh header list from the server and expands the first header whose
                // ID matches; if none matches, the result stays null.
                for (MTColorSchemeHeader cs : store.getServer().findColorSchemes()) {
                    if (cs.getID() == colorSchemeHeader.getID()) {
                        result = cs.expand();
                        break;
                    }
                }
                return result;
            } finally {
                hideProgress();
            }
        }

        @Override
        protected void done() {
            try {
                // get hands the expanded scheme to the editor, which opens centred on this dialog.
                ColorSchemeEditor editor = new ColorSchemeEditor(ColorProfilesManager.this, true, get());
                editor.setLocationRelativeTo(ColorProfilesManager.this);
                editor.setVisible(true);
            } catch (InterruptedException | ExecutionException ex) {
                throw new RuntimeException(ex);
            }

        }
    }

    private class RemoveColorSchemeWorker extends SwingWorker<Void, Object> {

        /**
         * Header that the combo showed when removal began, or null.
         */
        private final MTColorSchemeHeader comboSelected;
        private final Object[] selected;

        public RemoveColorSchemeWorker(Object[] selected, MTColorSchemeHeader colorScheme) {
            this.selected = selected;
            this.comboSelected = colorScheme;
        }

        @Override
        protected Void doInBackground() throws Exception {
            showProgress(langBundle.getString("Remove"), langBundle.getString("Removing_color_profile(s)"));
            try {
                // Each scheme is removed on its own: an MTAccessException is shown and the loop
                // moves on, while any other exception ends the loop and reaches done through get.
                for (Object obj : selected) {
                    try {
                        MTColorSchemeHeader scheme = (MTColorSchemeHeader) obj;
                        if (comboSelected != null && comboSelected.equals(scheme)) {
                            // This code runs off the event thread, so resetting the combo to the
                            // standard entry is queued there; it is queued before the scheme
                            // itself is removed.
                            SwingUtilities.invokeLater(() -> selectedColorSchemeCombo.setSelectedItem(null));
                        }
                        scheme.remove();
                    } catch (MTAccessException ex) {
                        ExceptionHandler.show(ex);
                    }

                }
            } finally {
                hideProgress();
            }
            return null;
        }

        @Override
        protected void done() {
            try {
                get();
                // Both reloads are queued together; unlike the constructor they are not chained,
                // so neither waits for the other.
                new LoadColorSchemesWorker().execute();
                new LoadCurrentColorSchemesWorker().execute();
            } catch (InterruptedException | ExecutionException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    private class LoadColorSchemesWorker extends SwingWorker<List<MTColorSchemeHeader>, Object> {

        @Override
        protected List<MTColorSchemeHeader> doInBackground() throws Exception {
            showProgress(langBundle.getString("Load"), langBundle.getString("Loading_color_schemes"));
            try {
                // The server's complete list of headers; the models below are rebuilt from it.
                return store.getServer().findColorSchemes();
            } finally {
                hideProgress();
            }
        }

        @Override
        protected void done() {
            try {
                List<MTColorSchemeHeader> profiles = get();

                if (profiles.isEmpty()) {
                    // With no schemes left, the selection is reset to the standard entry before
                    // the models are swapped.
                    selectedColorSchemeCombo.setSelectedItem(null);
                }

                // A separate copy, so the list model and the combo model do not share one list.
                List<MTColorSchemeHeader> profilesWithoutStandard = new ArrayList<>(profiles);

                allColorSchemesList.setModel(new ColorSchemeListModel(profilesWithoutStandard));

                List<MTColorSchemeHeader> profilesWithStandard = new ArrayList<>();
                // Example: if the server returns [A, B], the list shows A and B, while the combo
                // shows the standard entry, A and B.
                profilesWithStandard.add(null);
                profilesWithStandard.addAll(profilesWithoutStandard);

                ColorSchemeComboBoxModel repModel = new ColorSchemeComboBoxModel(profilesWithStandard);
                // Read before the model swap so that the previous choice can be restored in the
                // new model.
                Object previouslySelected = selectedColorSchemeCombo.getSelectedItem();
                selectedColorSchemeCombo.setModel(repModel);

                // JComboBox keeps this only if an element in the new model equals it; a removed
                // scheme no longer matches.
                selectedColorSchemeCombo.setSelectedItem(previouslySelected);

                // The null entry makes the count at least one, and an unmatched selection falls
                // back to index 0, the standard entry.
                if (selectedColorSchemeCombo.getItemCount() != 0) {
                    if (selectedColorSchemeCombo.getSelectedIndex() == -1) {
                        selectedColorSchemeCombo.setSelectedIndex(0);
                    }
                }

                // No row stays selected after a reload, so edit, rename and copy need a fresh
                // selection.
                allColorSchemesList.clearSelection();
                // The combo becomes usable only after the first load succeeds; removeProfiles
                // reads its selection only from then on.
                selectedColorSchemeCombo.setEnabled(true);
            } catch (InterruptedException | ExecutionException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    private class LoadCurrentColorSchemesWorker extends SwingWorker<MTColorSchemeHeader, Object> {

        @Override
        protected MTColorSchemeHeader doInBackground() throws Exception {
            showProgress(langBundle.getString("Load"), langBundle.getString("Loading_current_color_scheme"));
            try {
                // Asks the current repository which scheme it uses; null means the standard one.
                return store.getCurrentRepository().findColorScheme();
            } finally {
                hideProgress();
            }
        }

        @Override
        protected void done() {
            try {
                MTColorSchemeHeader currentColorScheme = get();
                // Matching goes through JComboBox, so the header must equal an element loaded by
                // LoadColorSchemesWorker.
                if (currentColorScheme != null) {
                    selectedColorSchemeCombo.setSelectedItem(currentColorScheme);
                } else {
                    selectedColorSchemeCombo.setSelectedItem(null);
                }
            } catch (InterruptedException | ExecutionException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Returns 1 when the name is refused and 0 when the rename was saved.
     */
    private class RenameColorSchemeWorker extends SwingWorker<Integer, Object> {

        private final MTColorSchemeHeader colorScheme;
        private final String name;

        public RenameColorSchemeWorker(MTColorSchemeHeader colorScheme, String name) {
            this.colorScheme = colorScheme;
            this.name = name;
        }

        @Override
        protected Integer doInBackground() throws Exception {
            showProgress(langBundle.getString("Rename"), langBundle.getString("Renaming_color_profile"));
            try {
                //if the update happens between the if check and the rename execute
                //we may have profiles named the same
                if (store.getServer().findColorScheme(name) != null || name.equals("2c8 Standard")) {
                    return 1;
                }

                // The full scheme is loaded so that saving it keeps its data together with the new
                // title.
                MTColorScheme oldScheme = colorScheme.expand();
                oldScheme.setTitle(name);
                oldScheme.save();
                return 0;
            } finally {
                hideProgress();
            }
        }

        @Override
        protected void done() {
            try {
                // 1 shows a warning and leaves the models unchanged; 0 reloads the list so the new
                // title appears.
                if (get() == 1) {
                    JOptionPane.showMessageDialog(ColorProfilesManager.this, langBundle.getString("A_profile_with_that_name_already_exists"), langBundle.getString("New_color_profile"), JOptionPane.WARNING_MESSAGE);
                } else {
                    new LoadColorSchemesWorker().execute();
                }
            } catch (InterruptedException | ExecutionException | HeadlessException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * A null result means the name was refused; otherwise the saved new scheme is returned.
     */
    private class NewColorSchemeWorker extends SwingWorker<MTColorScheme, Void> {

        private final String name;

        public NewColorSchemeWorker(String name) {
            this.name = name;
        }

        @Override
        protected MTColorScheme doInBackground() throws Exception {
            showProgress(langBundle.getString("New"), langBundle.getString("Creating_new_color_profile"));
            try {
                //if the update happens between the if check and the save
                //we may have profiles named the same
                if (store.getServer().findColorScheme(name) != null || name.equals("2c8 Standard")) {
                    return null;
                }

                // The server creates the scheme, which exists in the store only after save.
                MTColorScheme newScheme = store.getServer().createColorScheme();
                newScheme.setTitle(name);
                newScheme.save();
                return newScheme;
            } finally {
                hideProgress();
            }
        }

        @Override
        protected void done() {
            try {
                MTColorScheme newScheme = get();
                if (newScheme == null) {
                    JOptionPane.showMessageDialog(ColorProfilesManager.this, langBundle.getString("A_profile_with_that_name_already_exists"), langBundle.getString("New_color_profile"), JOptionPane.INFORMATION_MESSAGE);
                } else {
                    // The new scheme is passed as a header, and the edit worker looks it up again
                    // by ID. The editor and the list reload are queued together, so neither waits
                    // for the other.
                    new EditColorSchemeWorker(newScheme).execute();
                    new LoadColorSchemesWorker().execute();
                }
            } catch (InterruptedException | ExecutionException | HeadlessException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Returns 1 when the name is refused and 0 when the copy was saved.
     */
    private class CopyColorSchemeWorker extends SwingWorker<Integer, Void> {

        private final MTColorSchemeHeader colorScheme;
        private final String name;

        public CopyColorSchemeWorker(MTColorSchemeHeader colorScheme, String name) {
            this.colorScheme = colorScheme;
            this.name = name;
        }

        @Override
        protected Integer doInBackground() throws Exception {
            showProgress(langBundle.getString("Copy"), langBundle.getString("Copying_color_profile"));
            try {
                // The source is expanded before the name check, so it is read even when the copy
                // is then refused.
                MTColorScheme expand = colorScheme.expand();
                //if the update happens between the if check and the save
                //we may have profiles named the same
                if (store.getServer().findColorScheme(name) != null || name.equals("2c8 Standard")) {
                    return 1;
                }

                MTColorScheme newScheme = store.getServer().createColorScheme();
                newScheme.setTitle(name);
                // The new scheme takes the source's scheme data under the new title.
                newScheme.setColorSchemeData(expand.getColorSchemeData());
                newScheme.save();
                return 0;
            } finally {
                hideProgress();
            }
        }

        @Override
        protected void done() {
            try {
                if (get() == 1) {
                    // On success the list is reloaded; on refusal a message is shown under the
                    // copy-specific title.
                    JOptionPane.showMessageDialog(ColorProfilesManager.this, langBundle.getString("A_profile_with_that_name_already_exists"), langBundle.getString("Could_not_copy_profile"), JOptionPane.INFORMATION_MESSAGE);
                } else {
                    new LoadColorSchemesWorker().execute();
                }
            } catch (InterruptedException | ExecutionException | HeadlessException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        btnCancel = new javax.swing.JButton();
        btnOk = new javax.swing.JButton();
        chooseProfileLabel = new javax.swing.JLabel();
        // Typed to hold headers; the generated placeholder models put strings in until the
        // constructor and the first load replace them.
        selectedColorSchemeCombo = new javax.swing.JComboBox<MTColorSchemeHeader>();
        jScrollPane1 = new javax.swing.JScrollPane();
        allColorSchemesList = new javax.swing.JList<MTColorSchemeHeader>();
        // Created as a UIToolBar so that the cast in buildToolBar holds.
        toolBar = new UIToolBar(UIToolBar.VERTICAL);

        // Closing the window discards changes exactly like Cancel; nothing is saved.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // Placeholder text, replaced with the translated label in the constructor.
        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        btnOk.setText("Ok");
        btnOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        // This label is translated here, not in the constructor.
        chooseProfileLabel.setText(langBundle.getString("Color_profile:"));

        // Placeholder model, replaced in the constructor; the combo stays disabled until the first
        // load completes.
        selectedColorSchemeCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        selectedColorSchemeCombo.setEnabled(false);

        // Placeholder rows, replaced when LoadColorSchemesWorker.done installs a
        // ColorSchemeListModel.
        allColorSchemesList.setModel(new javax.swing.AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        jScrollPane1.setViewportView(allColorSchemesList);

        // Fixed vertical toolbar beside the list.
        toolBar.setFloatable(false);
        toolBar.setOrientation(javax.swing.SwingConstants.VERTICAL);
        toolBar.setRollover(true);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Columns: the label and combo row over the scrolling list, with the 36-pixel-wide toolbar
        // to the right, and Ok and Cancel right-aligned below.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 360, Short.MAX_VALUE)
                        .addComponent(btnOk)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnCancel))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                .addComponent(chooseProfileLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(selectedColorSchemeCombo, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addComponent(jScrollPane1))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(toolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        // Ok and Cancel share one width whatever their translated texts are.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {btnCancel, btnOk});

        // Rows from top to bottom: combo and label, an 18-pixel gap, the list beside the toolbar,
        // another 18-pixel gap, then the buttons.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(selectedColorSchemeCombo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(chooseProfileLabel))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(toolBar, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 307, Short.MAX_VALUE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btnCancel)
                    .addComponent(btnOk))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        // Closes without saving the combo choice.
        dispose();
    }//GEN-LAST:event_btnCancelActionPerformed

    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOkActionPerformed
        // The dialog stays open until the save worker's done succeeds and disposes it.
        new SaveCurrentColorSchemeWorker().execute();
    }//GEN-LAST:event_btnOkActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JList<MTColorSchemeHeader> allColorSchemesList;
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnOk;
    private javax.swing.JLabel chooseProfileLabel;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JComboBox<MTColorSchemeHeader> selectedColorSchemeCombo;
    private javax.swing.JToolBar toolBar;
    // End of variables declaration//GEN-END:variables
}
