package galvovan.sidebars.layersidebar;

import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTLayerType;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTUserHeader.RepositoryPrivilege;
import se.pelrabex.extensions.type.ModelType;

/**
 * Layer state per model type. Rows of the current model type: its layer types, highest z-order on top, then one fixed
 * row for the objects on no layer (never moved, edited or removed). Column 0 is the eye, column 1 the layer type.
 */
public class LayerModel extends AbstractTableModel {
	/**
	 * One layer type with its eye state. merge reuses Row instances, so the visibility chosen for
	 * a type outlives a refresh of the layer types.
	 */
	private static class Row {
		final MTLayerType type;
		TriBoolean visible;

		Row(MTLayerType type, TriBoolean visible) {
			this.type = type;
			this.visible = visible;
		}
	}

	/**
	 * Rows per model type, sorted by descending z-order; the list for context is the one the table
	 * shows.
	 */
	private final Map<ModelType, List<Row>> contexts = new HashMap<ModelType, List<Row>>();
	private ModelType context;

	/** Whether the current user may change layer types (privilege and unlocked workspace). */
	static boolean canManage() {
		MTStore store = ExtensionFramework.getStore();
		return store.getCurrentUser().hasPrivileges(RepositoryPrivilege.MANAGE_LAYERS)
				&& !store.getCurrentWorkspace().isLocked();
	}

	private List<Row> rows() {
		// With no context, or a context not yet merged, the table works on an empty list.
		List<Row> rows = context == null ? null : contexts.get(context);
		return rows == null ? Collections.<Row> emptyList() : rows;
	}

	/** Takes the layer types of a model type, keeping the state (and instances) of those already known. */
	private void merge(ModelType type, List<MTLayerType> types) {
		// Rows of the previous merge for this model type; null the first time.
		List<Row> old = contexts.get(type);
		List<Row> rows = new ArrayList<Row>();
		for (MTLayerType t : types) {
			Row row = new Row(t, TriBoolean.TRUE);
			// Matching is by equals. An existing row replaces the fresh one, so its visibility is
			// kept; new types start visible.
			for (Row o : old == null ? Collections.<Row> emptyList() : old) {
				if (o.type.equals(t)) {
					row = o;
				}
			}
			rows.add(row);
		}
		// Highest z-order first: z-orders 0, 2, 1 give rows 2, 1, 0.
		rows.sort((a, b) -> Integer.compare(b.type.getZOrder(), a.type.getZOrder()));
		contexts.put(type, rows);
		// Identity check; only the model type on screen refreshes the table.
		if (type == context) {
			fireTableDataChanged();
		}
	}

	/** Registers the layer types of a model type; true when the caller must push getVisibleTypes to its diagram. */
	public boolean initContext(ModelType type, List<MTLayerType> types) {
		boolean isNew = !contexts.containsKey(type);
		merge(type, types);
		// True for an unknown model type, or when some layer is hidden: 3 types with one FALSE
		// give 2 visible, and 2 < 3.
		return isNew || getVisibleTypes(type).size() < types.size();
	}

	public void contextChanged(ModelType type, List<MTLayerType> types) {
		merge(type, types);
	}

	public void setContext(ModelType type) {
		// Layer types are fetched from the repository only the first time; later switches reuse
		// the cached rows.
		if (type != null && !contexts.containsKey(type)) {
			merge(type, ExtensionFramework.getStore().getCurrentRepository().findLayerTypes(type.getID()));
		}
		// Identity comparison; switching to the same model type fires nothing.
		if (type != context) {
			context = type;
			fireTableDataChanged();
		}
	}

	public void clearType(ModelType type) {
		contexts.remove(type);
		if (type == context) {
			context = null;
			fireTableDataChanged();
		}
	}

	public void clear() {
		contexts.clear();
		context = null;
		fireTableDataChanged();
	}

	public List<MTLayerType> getVisibleTypes(ModelType type) {
		List<MTLayerType> visible = new ArrayList<MTLayerType>();
		for (Row row : contexts.getOrDefault(type, Collections.<Row> emptyList())) {
			// Every state other than FALSE counts as visible.
			if (row.visible != TriBoolean.FALSE) {
				visible.add(row.type);
			}
		}
		return visible;
	}

	/** Follows a visibility change made elsewhere (dimmed layers stay dimmed while visible). */
	public void setVisibility(MTLayerType type, boolean visible) {
		for (List<Row> rows : contexts.values()) {
			for (Row row : rows) {
				// Only hidden rows being shown, or shown rows being hidden, change. A row that is
				// already visible keeps its state, so dimmed stays dimmed.
				if (row.type.equals(type) && visible == (row.visible == TriBoolean.FALSE)) {
					row.visible = visible ? TriBoolean.TRUE : TriBoolean.FALSE;
					// Identity check against the shown list; other model types change silently.
					if (rows == rows()) {
						fireTableCellUpdated(rows.indexOf(row), 0);
					}
				}
			}
		}
	}

	public MTLayerType layerTypeAtRow(int row) {
		// The fixed row (index == size) has no layer type and gives null.
		return row < rows().size() ? rows().get(row).type : null;
	}

	public int rowForLayerType(MTLayerType t) {
		List<Row> rows = rows();
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).type.equals(t)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Moves a layer row; returns, top first, the layer types whose row changed plus any whose z-order does not yet
	 * match its row (z-order = rows above the fixed row below it).
	 */
	public List<MTLayerType> moveRow(int from, int to) {
		List<Row> rows = rows();
		rows.add(to, rows.remove(from));
		List<MTLayerType> changed = new ArrayList<MTLayerType>();
		for (int i = 0; i < rows.size(); i++) {
			// Expected z-order is rows.size() - 1 - i: with 3 layers the top row is 2 and the
			// bottom row is 0. Every row between from and to is reported whether or not its
			// z-order changed.
			if (i >= Math.min(from, to) && i <= Math.max(from, to) || rows.get(i).type.getZOrder() != rows.size() - 1 - i) {
				changed.add(rows.get(i).type);
			}
		}
		fireTableRowsUpdated(Math.min(from, to), Math.max(from, to));
		return changed;
	}

	@Override
	public int getRowCount() {
		// One extra row for the fixed no-layer row; no rows at all without a context.
		return context == null ? 0 : rows().size() + 1;
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public Class<?> getColumnClass(int c) {
		return c == 0 ? TriBoolean.class : Object.class;
	}

	@Override
	public Object getValueAt(int r, int c) {
		// Index equal to the layer count is the fixed row; its eye cell is null.
		if (r == rows().size()) {
			return c == 0 ? null : Babel.getInstance().getLanguageBundle().getString("LayerSidebar.noLayer");
		}
		Row row = rows().get(r);
		return c == 0 ? row.visible : row.type;
	}

	@Override
	public boolean isCellEditable(int r, int c) {
		// The fixed row is never editable; the eye always is, the title only with canManage.
		return r < rows().size() && (c == 0 || canManage());
	}

	@Override
	public void setValueAt(Object value, int r, int c) {
		Row row = rows().get(r);
		if (c == 0) {
			row.visible = (TriBoolean) value;
		} else {
			String title = value.toString().trim();
			// A blank or unchanged title does nothing and nothing is saved.
			if (title.isEmpty() || title.equals(row.type.getTitle())) {
				return;
			}
			// The title changes at once so the table shows it; done() restores oldTitle if the
			// save fails.
			String oldTitle = row.type.getTitle();
			row.type.setTitle(title);
			save(row.type, oldTitle);
		}
		fireTableCellUpdated(r, c);
	}

	private void save(final MTLayerType type, final String oldTitle) {
		new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() {
				type.save();
				return null;
			}

			@Override
			protected void done() {
				try {
					get();
				} catch (ExecutionException ex) {
					// Roll back the title, then redraw everything, since the row index may have
					// moved meanwhile.
					type.setTitle(oldTitle);
					fireTableDataChanged();
					if (ex.getCause() instanceof MTAccessException) {
						JOptionPane.showMessageDialog(null, Babel.getInstance().getLanguageBundle().getString(
								"You_don't_have_the_privileges_needed_to_perform_this_action."),
								Babel.getInstance().getLanguageBundle().getString("Missing_privilege"),
								JOptionPane.ERROR_MESSAGE);
					} else {
						ExceptionHandler.show(ex.getCause());
					}
				} catch (InterruptedException ex) {
					// Keeps the interrupt flag set for the event thread.
					Thread.currentThread().interrupt();
				}
			}
		}.execute();
	}
}
