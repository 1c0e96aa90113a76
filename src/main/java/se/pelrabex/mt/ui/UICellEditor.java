package se.pelrabex.mt.ui;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Text cell editor in the table's font. Editing starts from the keyboard (F2, typing) or from code (editCellAt),
 * never from mouse clicks, which the tables use for their own actions.
 */
public class UICellEditor extends DefaultCellEditor
{
	public UICellEditor(JTable table, JTextField field)
	{
		super(field);
		field.setFont(table.getFont());
		field.setBorder(BorderFactory.createLineBorder(table.getSelectionBackground()));
	}

	@Override
	public boolean isCellEditable(EventObject e)
	{
		return !(e instanceof MouseEvent);
	}
}
