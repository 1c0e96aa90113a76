/*
 * Asks for one line of text in an OK/Cancel option pane and returns it trimmed.
 */
package se.pelrabex.mt.ui.dialog;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Text input dialog. */
public class UIInputDialog {

	/**
	 * @param allowEmpty when false, an empty (blank) answer counts as cancel
	 * @return the text, or null when cancelled
	 */
	public static String showInputDialog(Component parent, String title, String initialValue, boolean allowEmpty) {
		// The second argument is the field's width in columns.
		final JTextField field = new JTextField(initialValue, 24);
		field.addAncestorListener(new javax.swing.event.AncestorListener() {
			public void ancestorAdded(javax.swing.event.AncestorEvent e) {
				// Deferred past the current event so that selection and focus are applied once the
				// field is in the shown dialog.
				SwingUtilities.invokeLater(() -> {
					field.selectAll();
					field.requestFocusInWindow();
				});
			}
			public void ancestorRemoved(javax.swing.event.AncestorEvent e) {
			}
			public void ancestorMoved(javax.swing.event.AncestorEvent e) {
			}
		});
		if (JOptionPane.showConfirmDialog(parent, field, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return null;
		final String text = field.getText().trim();
		// The trimmed text is returned even when allowEmpty is true, so "  " becomes "" there and
		// null otherwise.
		return text.isEmpty() && !allowEmpty ? null : text;
	}
}
