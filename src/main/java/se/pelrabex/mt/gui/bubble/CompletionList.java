/*
 * Shows a one-column, read-only table of completion rows in a borderless popup window placed just
 * below an anchor component. setRows fills the table and then shows or hides the window. Listeners
 * on the anchor move the window with it and dispose of it when the anchor stops showing. Keyboard
 * code steers the selection with moveSelection and reads it with getSelectedValue. A mouse click
 * hands the row's value to the pick listener.
 */
package se.pelrabex.mt.gui.bubble;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/** Completion rows (SearchMatch, null = loading, String = message) in a window under the search component. */
public class CompletionList extends JScrollPane {

	/**
	 * This caps the window height, not the row count. With 20 rows of height 16 and zero insets,
	 * the window is 8 * 16 = 128 pixels tall and the rest scrolls.
	 */
	private static final int VISIBLE_ROWS = 8;

	private final JComponent anchor;
	/**
	 * Cells are never editable, so a click selects a row instead of starting an edit.
	 */
	private final DefaultTableModel model = new DefaultTableModel(0, 1) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private final JTable table;
	/**
	 * Until a caller sets them, no row has a tooltip and clicks are ignored.
	 */
	private Function<Object, String> tooltip = value -> null;
	private Consumer<Object> pickListener = value -> {
	};
	/**
	 * This is null while the list is hidden. showList creates it and hideList disposes of it.
	 */
	private JWindow window;

	public CompletionList(JComponent searchComponent) {
		anchor = searchComponent;
		table = new JTable(model) {
			@Override
			public String getToolTipText(MouseEvent e) {
				int row = rowAtPoint(e.getPoint());
				return row < 0 ? null : tooltip.apply(getValueAt(row, 0));
			}
		};
		table.setTableHeader(null);
		table.setShowGrid(false);
		// The table never takes focus, so typing stays in the search field while the selection is
		// driven through moveSelection.
		table.setFocusable(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ToolTipManager.sharedInstance().registerComponent(table);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int row = table.rowAtPoint(e.getPoint());
				if (row >= 0) {
					// The picked value can be a SearchMatch, null for the loading row, or a String
					// message. The listener must handle all three.
					pickListener.accept(model.getValueAt(row, 0));
				}
			}
		});
		setViewportView(table);
		anchor.addHierarchyListener(e -> {
			if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && !anchor.isShowing()) {
				hideList();
			}
		});
		// When any ancestor moves or resizes, the window is placed again, so it stays right under
		// the anchor.
		anchor.addHierarchyBoundsListener(new HierarchyBoundsAdapter() {
			@Override
			public void ancestorMoved(HierarchyEvent e) {
				placeList();
			}

			@Override
			public void ancestorResized(HierarchyEvent e) {
				placeList();
			}
		});
	}

	public void setRenderer(TableCellRenderer renderer) {
		table.setDefaultRenderer(Object.class, renderer);
	}

	public void setRowHeight(int height) {
		table.setRowHeight(height);
	}

	public void setTooltip(Function<Object, String> tooltip) {
		this.tooltip = tooltip;
	}

	void setPickListener(Consumer<Object> pickListener) {
		this.pickListener = pickListener;
	}

	/** Shows the rows under the search component, or hides the list when there are none. */
	void setRows(List<?> rows) {
		model.setRowCount(0);
		for (Object row : rows) {
			model.addRow(new Object[]{row});
		}
		if (rows.isEmpty()) {
			hideList();
		}
		else {
			showList();
		}
	}

	Object getSelectedValue() {
		int row = table.getSelectedRow();
		return row < 0 ? null : model.getValueAt(row, 0);
	}

	void moveSelection(int delta) {
		int rows = model.getRowCount();
		if (rows > 0) {
			int selected = table.getSelectedRow();
			// The selection wraps around. With 5 rows, selected row 4 and delta +1, floorMod(5, 5)
			// gives row 0. With no selection, delta -1 picks row 4, and delta +1 picks row 0.
			int row = selected < 0 ? (delta > 0 ? 0 : rows - 1) : Math.floorMod(selected + delta, rows);
			table.setRowSelectionInterval(row, row);
			table.scrollRectToVisible(table.getCellRect(row, 0, true));
		}
	}

	boolean isListShowing() {
		return window != null && window.isVisible();
	}

	void hideList() {
		if (window != null) {
			window.dispose();
			window = null;
		}
	}

	private void showList() {
		Window owner = SwingUtilities.getWindowAncestor(anchor);
		// If the anchor has no window or is not showing, the rows are kept but no popup appears.
		if (owner == null || !anchor.isShowing()) {
			return;
		}
		// A new window is built when the anchor now sits in a different owner window, after the
		// old one is disposed.
		if (window == null || window.getOwner() != owner) {
			hideList();
			window = new JWindow(owner);
			// The popup can never take focus, so showing it does not pull focus away from the
			// search field.
			window.setFocusableWindowState(false);
			window.setType(Window.Type.POPUP);
			window.getContentPane().add(this);
		}
		placeList();
		window.setVisible(true);
	}

	private void placeList() {
		if (window != null && anchor.isShowing()) {
			Point p = anchor.getLocationOnScreen();
			Insets in = getInsets();
			// Example: 3 rows of height 20 with 1-pixel insets give 3 * 20 + 2 = 62 pixels.
			int height = Math.min(model.getRowCount(), VISIBLE_ROWS) * table.getRowHeight() + in.top + in.bottom;
			// The popup has the same width as the anchor and starts at its bottom edge.
			window.setBounds(p.x, p.y + anchor.getHeight(), anchor.getWidth(), height);
			window.validate();
		}
	}
}
