/*
 * Settings editor of a sidebar. Save and discard each receive the component that
 * getEditorComponent supplied.
 */
package se.pelrabex.extensions.ui;

import javax.swing.JComponent;

public interface SidebarSettings {

	JComponent getEditorComponent();

	void saveSettings(JComponent editorComponent);

	void discardSettings(JComponent editorComponent);
}
