/*
 * Shows a modal dialog that edits one upload profile using the editor panel its upload service
 * supplies, under a header with the service's small icon and name. The constructor builds the
 * widgets, then asks the service for an editor bound to the profile and shows that editor's panel
 * as the only card. OK saves through the editor only when it reports changes. A zero save result
 * closes the dialog and then runs the caller's callback, while an UploadException is shown in an
 * error box and leaves the dialog open. Sizes are kept in a static map shared by all instances,
 * keyed by what the profile's getUploadService returns.
 */
package galvovan.publish.wizard;

import galvovan.language.Babel;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;

import se.pelrabex.extensions.uploadservice.UploadException;
import se.pelrabex.extensions.uploadservice.UploadProfile;
import se.pelrabex.extensions.uploadservice.UploadService;
import se.pelrabex.extensions.uploadservice.editor.UploadProfileEditor;
import se.pelrabex.mt.ui.dialog.UIDialog;

public class UploadProfilesEditDialog extends UIDialog {

    private ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
    private UploadProfileEditor profileEditor;
    private Runnable editedCallBack;
    private UploadProfile uploadProfile;

    /**
     * Saved size for UploadServices
     */
    private static Map<Class<? extends UploadService>, Dimension> sizeMap = new HashMap<Class<? extends UploadService>, Dimension>();

    public UploadProfilesEditDialog(JDialog parent, UploadService service,
            UploadProfile uploadProfile, Runnable editedCallBack) {
        super(parent, true);
        // The widgets must exist before updatePanel fills panelEdit and lblLogo. The profile must
        // also be set first, because updatePanel passes it to the service's editor.
        initComponents();
        this.editedCallBack = editedCallBack;
        this.uploadProfile = uploadProfile;
        updatePanel(service);
        setTitle(uploadProfile.getTitle());
    }

    public UploadProfile getCurrentProfile() {
        return uploadProfile;
    }

    private void updatePanel(UploadService editingService) {
        // Clearing first leaves exactly one card, named by the service id, so showing that id
        // always selects the current editor.
        panelEdit.removeAll();
        CardLayout cl = (CardLayout) (panelEdit.getLayout());

        profileEditor = editingService.getProfileEditor(uploadProfile);
        lblLogo.setIcon(editingService.getSmallIcon());
        lblLogo.setText(String.format("<html><h3>%s</h3></html>", editingService.getName()));
        panelEdit.add(profileEditor.getPanel(), editingService.getId());
        cl.show(panelEdit, editingService.getId());
        panelEdit.validate();
        panelEdit.repaint();
        // The size is applied before pack, so the final layout is computed from the newly added
        // editor panel.
        setSize(true);
        pack();
    }
    private JButton btnCancel;
    private JButton btnOk;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JLabel lblLogo;
    private JPanel panelEdit;

    private void initComponents() {
        panelEdit = new JPanel();
        btnOk = new JButton();
        btnCancel = new JButton();
        lblLogo = new JLabel();
        jSeparator1 = new JSeparator();
        jSeparator2 = new JSeparator();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // CardLayout is required, because updatePanel casts the layout to CardLayout.
        panelEdit.setLayout(new CardLayout());

        btnOk.setText(langBundle.getString("Ok"));
        btnOk.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });

        btnCancel.setText(langBundle.getString("Cancel"));
        btnCancel.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        lblLogo.setText("jLabel1");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(panelEdit, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap(122, Short.MAX_VALUE).addComponent(btnOk).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(btnCancel).addContainerGap()).addComponent(jSeparator1).addComponent(jSeparator2).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(lblLogo).addContainerGap()));
        // Both separators have a fixed height of 10. panelEdit alone takes extra vertical space,
        // and the OK and Cancel buttons are aligned on their text baselines.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(lblLogo).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(panelEdit, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(btnOk).addComponent(btnCancel)).addContainerGap()));

        pack();
    }

    private void btnOkActionPerformed(ActionEvent evt) {
        // With no changes the dialog closes without saving, and the callback is not run.
        if (profileEditor.isChanged()) {
            try {
                int result = profileEditor.save();
                // Only a zero result closes the dialog. Any other value leaves it open with the
                // edits in place. Closing happens before the callback runs.
                if (result == 0) {
                    dispose();
                    editedCallBack.run();
                }
            } catch (UploadException ex) {
                // The dialog stays open after the error is shown, so the user can correct the
                // input and press OK again. The option the user picks in the error box is not
                // used.
                JOptionPane.showConfirmDialog(this, ex.getMessage(),
                        langBundle.getString("Error"), JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.ERROR_MESSAGE);
            }
        } else {
            dispose();
        }
    }

    private void btnCancelActionPerformed(ActionEvent evt) {
        // Cancel never saves and never runs the callback.
        dispose();
    }

    @Override
    protected Dimension getPreviousSize() {
        return sizeMap.get(uploadProfile.getUploadService());
    }

    @Override
    protected void setPreviousSize(Dimension size) {
        sizeMap.put(uploadProfile.getUploadService(), size);
    }
}
