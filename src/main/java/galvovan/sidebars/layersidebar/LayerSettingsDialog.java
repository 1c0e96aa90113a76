/*
 * Modal dialog that asks for a layer type title and, on OK, saves it on a SwingWorker. With no
 * type passed it creates a new layer type for the diagram's model type; otherwise it retitles and
 * saves the given one. The worker's done sets result before disposing, and showDialog reads result
 * once setVisible returns, so a cancelled or closed dialog yields null. A failed save restores the
 * old title, shows an error and leaves the dialog open for another try.
 */
package galvovan.sidebars.layersidebar;

import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTLayerType;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.mt.shell.modeling.ModelingModel;
import se.pelrabex.mt.ui.dialog.UIDialog;

/** Creates a layer type of a diagram's model type (on top of the others) or edits one, and saves it. */
public class LayerSettingsDialog extends UIDialog {
	private static final ResourceBundle bundle = Babel.getInstance().getLanguageBundle();

	private final JTextField titleField = new JTextField(24);
	private final JButton okButton = new JButton(bundle.getString("OK"));
	/**
	 * Stays null until a save succeeds; it is set on the event thread in done, just before
	 * dispose.
	 */
	private MTLayerType result;

	private LayerSettingsDialog(Frame owner, final MTLayerType type, final ModelingModel model, final MTStore store) {
		super(owner, true);
		// A null type means create mode, which uses the "new" title key and an empty field.
		setTitle(bundle.getString(type == null ? "LayerSidebar.new" : "LayerSidebar.edit"));
		titleField.setText(type == null ? "" : type.getTitle());
		JPanel content = new JPanel(new BorderLayout(8, 8));
		content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		content.add(new JLabel(bundle.getString("LayerSettingsDialog.title")), BorderLayout.WEST);
		content.add(titleField, BorderLayout.CENTER);
		JButton cancel = new JButton(bundle.getString("Cancel"));
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancel);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		// Enter in the text field triggers OK.
		getRootPane().setDefaultButton(okButton);
		okButton.addActionListener(e -> save(type, model, store));
		pack();
	}

	private void save(final MTLayerType type, final ModelingModel model, final MTStore store) {
		final String title = titleField.getText().trim();
		// A blank or whitespace-only title makes OK do nothing, and the dialog stays open.
		if (title.isEmpty()) {
			return;
		}
		// Disabled while the worker runs so a second click cannot start a second save; done
		// re-enables it whatever the outcome.
		okButton.setEnabled(false);
		// Kept because the edit path sets the title on the instance before saving, so a failure
		// must put this one back.
		final String oldTitle = type == null ? null : type.getTitle();
		new SwingWorker<MTLayerType, Void>() {
			@Override
			protected MTLayerType doInBackground() {
				if (type == null) {
					// Create path: the repository makes the layer type under the id of the
					// diagram's model type.
					return store.getCurrentRepository().createLayerType(model.getModelType().getID(), title);
				}
				type.setTitle(title);
				type.save();
				return type;
			}

			@Override
			protected void done() {
				okButton.setEnabled(true);
				try {
					// get rethrows any failure from doInBackground as an ExecutionException, so
					// dispose is reached only after a successful save.
					result = get();
					dispose();
					// Repaints the owner so it shows the new or changed title.
					getOwner().repaint();
				} catch (ExecutionException ex) {
					// Only the edit path changed an existing instance; the create path has nothing
					// to restore.
					if (type != null)
						type.setTitle(oldTitle);
					if (ex.getCause() instanceof MTAccessException) {
						JOptionPane.showMessageDialog(LayerSettingsDialog.this,
								bundle.getString("You_don't_have_the_privileges_needed_to_perform_this_action."),
								bundle.getString("Missing_privilege"), JOptionPane.ERROR_MESSAGE);
					} else {
						ExceptionHandler.show(ex.getCause());
					}
				} catch (InterruptedException ex) {
					// Restores the interrupt flag that get cleared.
					Thread.currentThread().interrupt();
				}
			}
		}.execute();
	}

	/** Shows the dialog; returns the created or edited layer type, null when cancelled. */
	public static MTLayerType showDialog(Frame owner, MTLayerType typeOrNull, ModelingModel model, MTStore store) {
		LayerSettingsDialog dialog = new LayerSettingsDialog(owner, typeOrNull, model, store);
		dialog.setVisible(true);
		return dialog.result;
	}
}
