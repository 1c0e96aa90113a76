/*
 * Renders a list cell for a repository language as its locale's flag and its title. The default
 * language's title is shown in bold. Any other value keeps the default rendering.
 */
package galvovan.language;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import se.pelrabex.extensions.store.MTLanguageHeader;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/** A repository language as its flag and title, bold for the default language. */
public class LanguageListCellRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// The super call sets the selection colours and the default text first. The lines below
		// only replace text and icon for MTLanguageHeader values.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof MTLanguageHeader) {
			MTLanguageHeader language = (MTLanguageHeader) value;
			// Swing renders label text that starts with <html> as HTML, which is how the default
			// language's title appears bold.
			setText(language.isDefaultLanguage() ? String.format("<html><b>%s</b></html>", language.getTitle())
					: language.getTitle());
			setIcon(new HiDpiIcon(language.getLocale().getIconURL()));
		}
		return this;
	}
}
