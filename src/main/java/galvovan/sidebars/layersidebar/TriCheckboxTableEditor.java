package galvovan.sidebars.layersidebar;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/** Editor of the eye column: one click on the box advances the state and ends editing at once. */
public class TriCheckboxTableEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
	private final TriCheckbox box;

	public TriCheckboxTableEditor(TriCheckbox box, JTable table) {
		this.box = box;
		box.setOpaque(true);
		box.setBackground(table.getSelectionBackground());
		box.addActionListener(this);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		box.setState((TriBoolean) value);
		return box;
	}

	@Override
	public Object getCellEditorValue() {
		return box.getState();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// JTable sets the value while still editing, then removes the editor
		stopCellEditing();
	}
}
