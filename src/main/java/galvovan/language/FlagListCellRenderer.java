/*
 * Renders a list cell for an MTLocale value as a flag icon plus readable text taken from the enum
 * constant's name. Any other value keeps the default rendering.
 */
package galvovan.language;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import se.pelrabex.extensions.store.MTLocale;
import se.pelrabex.mt.tools.text.StringUtil;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/** An MTLocale as its flag and readable name. */
public class FlagListCellRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// The super call sets the colours, the border and the value's toString text. Only MTLocale
		// values then get their text and icon replaced.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof MTLocale) {
			MTLocale locale = (MTLocale) value;
			// Drops the first five characters of the constant name before StringUtil turns the
			// rest into text, so every constant name must be at least five characters long.
			setText(StringUtil.enumToString(locale.name().substring(5)));
			setIcon(new HiDpiIcon(locale.getIconURL()));
		}
		return this;
	}
}
