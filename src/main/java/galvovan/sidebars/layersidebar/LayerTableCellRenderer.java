/*
 * Table cell renderer: a TriBoolean shows as a centered eye icon with no text, a layer type header
 * as its title, and any other value as the default renderer shows it.
 */
package galvovan.sidebars.layersidebar;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import se.pelrabex.extensions.store.MTLayerTypeHeader;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/** Renders the eye of a TriBoolean and the title of a layer type. */
public class LayerTableCellRenderer extends DefaultTableCellRenderer {
	private final Icon eye = new HiDpiIcon(URLS.createURL("icon:t16/eye.png"));
	private final Icon eyeDelete = new HiDpiIcon(URLS.createURL("icon:t16/eye_delete.png"));
	private final Icon eyeDisabled = new HiDpiIcon(URLS.createURL("icon:t16/eye_disabled.png"));

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// hasFocus is passed as false, so no cell ever draws a focus border.
		super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
		// Reset first because the same label renders every cell, and an icon or alignment left
		// from another cell would carry over.
		setIcon(null);
		setHorizontalAlignment(LEADING);
		if (value instanceof TriBoolean) {
			setText(null);
			setHorizontalAlignment(CENTER);
			// TRUE shows the eye, FALSE the crossed eye, and TRULSE the disabled eye.
			setIcon(value == TriBoolean.TRUE ? eye : value == TriBoolean.FALSE ? eyeDelete : eyeDisabled);
		} else if (value instanceof MTLayerTypeHeader) {
			setText(((MTLayerTypeHeader) value).getTitle());
		}
		return this;
	}
}
