package se.pelrabex.mt.ui.renderers;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** Table renderer with padding; subclasses adapt the label in updateRendererComponent. */
public class UITableCellRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
		updateRendererComponent(this, value);
		return this;
	}

	/** Hook called after the default rendering of each cell. */
	public void updateRendererComponent(JLabel label, Object value) {
	}
}
