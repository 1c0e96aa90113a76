/*
 * Lets the user choose which object-info tabs are shown and in what order, starting from the
 * profile's ordered list. Two parallel structures hold the rows: the table model with the
 * visibility check box and label, and the types list with the matching TabType per row, so each
 * move must change both in step. saveSettings writes the current order back to the profile,
 * numbering positions from 0.
 */
package galvovan.gui.objectinfo;

import galvovan.ApplicationProfileDudemeister;
import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;
import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/** Editor of the object-info tabs: visibility and order, saved to the application profile. */
public class ObjectInfoSettings extends JPanel
{
	private final List<TabType> types = new ArrayList<TabType>();
	private final DefaultTableModel tableModel = new DefaultTableModel(new Object[] { "", "" }, 0)
	{
		@Override
		public Class<?> getColumnClass(int c)
		{
			// Column 0 is Boolean so the table draws a check box; only that column is editable.
			return c == 0 ? Boolean.class : String.class;
		}

		@Override
		public boolean isCellEditable(int r, int c)
		{
			return c == 0;
		}
	};
	private final JTable table = new JTable(tableModel);

	public ObjectInfoSettings()
	{
		super(new BorderLayout(5, 0));
		ResourceBundle bundle = Babel.getInstance().getLanguageBundle();
		for (OrderedObjectTabType t : ApplicationProfileDudemeister.instance().getOrderedObjectTabTypes())
		{
			types.add(t.getType());
			tableModel.addRow(new Object[] { t.isVisible(), bundle.getString(t.getType().getResourceBundleKey()) });
		}
		table.setTableHeader(null);
		table.setShowGrid(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getColumnModel().getColumn(0).setMaxWidth(25);
		// Tall enough to show every row without scrolling.
		table.setPreferredScrollableViewportSize(new Dimension(200, table.getRowHeight() * types.size()));
		JToolBar bar = new JToolBar(JToolBar.VERTICAL);
		bar.setFloatable(false);
		bar.add(button("icon:t16/arrow_up.png", bundle.getString("ObjectInfoSettings.moveUp"), -1));
		bar.add(button("icon:t16/arrow_down.png", bundle.getString("ObjectInfoSettings.moveDown"), 1));
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(bar, BorderLayout.EAST);
	}

	/**
	 * step is -1 for the up button and +1 for the down button.
	 */
	private JButton button(String icon, String tip, int step)
	{
		JButton b = new JButton(new HiDpiIcon(URLS.createURL(icon)));
		b.setToolTipText(tip);
		b.addActionListener(e -> shift(table.getSelectedRow(), step));
		return b;
	}

	void shift(int row, int step)
	{
		int to = row + step;
		// Ignores no selection (row -1) and moves past either end; e.g. moving row 0 up gives to =
		// -1 and returns.
		if (row < 0 || to < 0 || to >= types.size())
		{
			return;
		}
		if (table.isEditing())
		{
			// Commits a pending check-box edit before the rows move.
			table.getCellEditor().stopCellEditing();
		}
		tableModel.moveRow(row, row, to);
		// Keeps types in the same order as the table rows.
		Collections.swap(types, row, to);
		table.setRowSelectionInterval(to, to);
	}

	public void saveSettings()
	{
		if (table.isEditing())
		{
			table.getCellEditor().stopCellEditing();
		}
		List<OrderedObjectTabType> list = new ArrayList<OrderedObjectTabType>();
		for (int i = 0; i < types.size(); i++)
		{
			// Row position i becomes the tab's order, so the top row gets 0.
			list.add(new OrderedObjectTabType(types.get(i), (Boolean) tableModel.getValueAt(i, 0), i));
		}
		ApplicationProfileDudemeister.instance().setOrderedObjectTabTypes(list);
	}
}
