/*
 * Lets a single selected layer row be dragged onto another row of the table. createTransferable
 * records the dragged row in dragRow. canImport and importData accept drops only on rows before
 * the last one, and only while dragRow is set. exportDone resets dragRow to -1. moveRow applies
 * the move to the model, sends the sidebar the new z-orders and selects the moved row.
 */
package galvovan.sidebars.layersidebar;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

import se.pelrabex.extensions.store.MTLayerType;

/** Drag and drop of one layer row onto another row: moves it and saves the new z-orders. */
public class LayerSidebarTransferHandler extends TransferHandler {
	private JTable table;
	private LayerSidebar sidebar;
	private LayerModel model;
	/**
	 * -1 while no drag from this handler is under way; canImport refuses any drop then.
	 */
	private int dragRow = -1;

	public LayerSidebarTransferHandler(JTable table, LayerSidebar sidebar, LayerModel model) {
		this.table = table;
		this.sidebar = sidebar;
		this.model = model;
	}

	@Override
	public int getSourceActions(JComponent c) {
		return MOVE;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		int row = table.getSelectedRow();
		// Refuses the drag with no selection, several selected rows, the last row, or without the
		// manage right.
		if (row < 0 || row >= model.getRowCount() - 1 || table.getSelectedRowCount() != 1 || !LayerModel.canManage()) {
			return null; // the fixed last row never moves
		}
		dragRow = row;
		return new StringSelection(String.valueOf(row));
	}

	@Override
	public boolean canImport(TransferSupport support) {
		if (!support.isDrop() || dragRow < 0) {
			return false;
		}
		int to = ((JTable.DropLocation) support.getDropLocation()).getRow();
		return to >= 0 && to < model.getRowCount() - 1;
	}

	@Override
	public boolean importData(TransferSupport support) {
		if (!canImport(support)) {
			return false;
		}
		int to = ((JTable.DropLocation) support.getDropLocation()).getRow();
		if (to != dragRow) {
			moveRow(dragRow, to);
		}
		return true;
	}

	/** Moves the row in the model, tells the sidebar the new z-orders and selects the moved row. */
	void moveRow(int from, int to) {
		List<MTLayerType> changed = model.moveRow(from, to);
		Integer[] zOrders = new Integer[changed.size()];
		for (int i = 0; i < zOrders.length; i++) {
			// Z-orders count up from the row just above the fixed last row. Example with 5 rows: a
			// layer on row 0 gets 3, and one on row 3 gets 0.
			zOrders[i] = model.getRowCount() - 2 - model.rowForLayerType(changed.get(i));
		}
		sidebar.switchLayerTypeZOrders(changed, zOrders);
		// The moved row stays selected at its new index.
		table.getSelectionModel().setSelectionInterval(to, to);
	}

	@Override
	protected void exportDone(JComponent source, Transferable data, int action) {
		dragRow = -1;
	}

	/**
	 * Drops the references; the handler must not be used afterwards.
	 */
	public void dispose() {
		table = null;
		sidebar = null;
		model = null;
	}
}
