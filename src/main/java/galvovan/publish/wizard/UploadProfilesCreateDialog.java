/*
 * A modal dialog that creates an upload destination in two steps. On the first card, OK with a
 * chosen service and a non-blank title creates the profile and swaps in that service's profile
 * editor. On the second card, OK saves through the editor and reports the profile to the callback.
 * Once a profile exists, cancelling or closing the window also reports it, with the cancel flag
 * set. Before that point the callback is never called.
 */
package galvovan.publish.wizard;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import se.pelrabex.extensions.uploadservice.UploadException;
import se.pelrabex.extensions.uploadservice.UploadProfile;
import se.pelrabex.extensions.uploadservice.UploadService;
import se.pelrabex.extensions.uploadservice.editor.UploadProfileEditor;
import se.pelrabex.mt.ui.dialog.UIDialog;

/** Creates a destination: choose the kind of upload service, then fill in its profile editor. */
public class UploadProfilesCreateDialog extends UIDialog {

	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

	/**
	 * setProfile and setCancel are always called before run, in that order.
	 */
	public interface CallbackRunnable extends Runnable {
		void setProfile(UploadProfile profile);

		void setCancel(boolean isCancel);
	}

	private final CallbackRunnable callback;
	private final CardLayout cards = new CardLayout();
	private final JPanel content = new JPanel(cards);
	private final JList<UploadService> lstServices;
	private final JTextField txtTitle = new JTextField(24);
	private final JButton btnOk = new JButton(langBundle.getString("Ok"));
	/**
	 * Null while the first card shows. Once set, OK saves through the editor instead of creating a
	 * profile.
	 */
	private UploadProfile profile;
	private UploadProfileEditor editor;

	public UploadProfilesCreateDialog(Dialog parent, List<UploadService> services, CallbackRunnable callback) {
		super(parent, true);
		this.callback = callback;
		setTitle(langBundle.getString("UploadProfilesPanel.createNewProfile"));
		lstServices = new JList<>(services.toArray(new UploadService[0]));
		lstServices.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The service name goes to the default renderer as the text, and the service's small icon
		// is added.
		lstServices.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean sel, boolean focus) {
				UploadService service = (UploadService) value;
				super.getListCellRendererComponent(list, service.getName(), index, sel, focus);
				setIcon(service.getSmallIcon());
				return this;
			}
		});
		// The first service is preselected. With an empty list nothing is selected, and OK does
		// nothing.
		if (!services.isEmpty()) {
			lstServices.setSelectedIndex(0);
		}
		JPanel first = new JPanel(new BorderLayout(6, 6));
		JPanel titleRow = new JPanel(new BorderLayout(6, 0));
		titleRow.add(new JLabel(langBundle.getString("UploadProfilesCreateDialog.title")), BorderLayout.WEST);
		titleRow.add(txtTitle, BorderLayout.CENTER);
		first.add(titleRow, BorderLayout.NORTH);
		first.add(new JScrollPane(lstServices), BorderLayout.CENTER);
		content.add(first, "services");
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		JButton btnCancel = new JButton(langBundle.getString("Cancel"));
		btnOk.addActionListener(e -> ok());
		btnCancel.addActionListener(e -> cancel());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnOk);
		buttons.add(btnCancel);
		getContentPane().add(content, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Closing the window goes through cancel(), so a profile that was already created is still
		// reported to the callback.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent e) {
				cancel();
			}
		});
		pack();
	}

	private void ok() {
		if (profile == null) {
			UploadService service = lstServices.getSelectedValue();
			String title = txtTitle.getText().trim();
			// A missing service or a blank title silently keeps the dialog on the first card.
			if (service == null || title.isEmpty()) {
				return;
			}
			profile = service.createProfile(title, null);
			editor = service.getProfileEditor(profile);
			content.add(editor.getPanel(), "editor");
			cards.show(content, "editor");
			// Packed again to fit the editor panel.
			pack();
			return;
		}
		try {
			// Only a save result of 0 closes the dialog; any other value leaves the editor open.
			if (editor.save() == 0) {
				// The dialog is disposed before the callback runs.
				dispose();
				callback.setProfile(profile);
				callback.setCancel(false);
				callback.run();
			}
		} catch (UploadException ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(), langBundle.getString("Error"), JOptionPane.ERROR_MESSAGE);
		}
	}

	private void cancel() {
		dispose();
		// Nothing is reported if the user cancels before any profile was created.
		if (profile != null) {
			callback.setProfile(profile);
			callback.setCancel(true);
			callback.run();
		}
	}
}
