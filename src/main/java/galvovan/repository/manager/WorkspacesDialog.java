/*
 * Modal dialog that lists a repository's workspaces in a table and changes them through the store.
 * Every change, whether New, Remove or an edited cell, goes through run. run calls the store in a
 * SwingWorker, reloads the whole list with findWorkspaces, and replaces the table rows on the
 * event thread. The constructor's run(() -> null) does the first load. The Model shows title,
 * creation time, locked and default for each header, and turns a cell edit into one editWorkspace
 * call that carries all three editable values.
 */
package galvovan.repository.manager;

import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;

import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTWorkspaceHeader;
import se.pelrabex.mt.ui.dialog.UIDialog;
import se.pelrabex.mt.ui.dialog.UIInputDialog;

/** Workspaces (snapshots) of a repository: create, rename, lock, choose the default one, remove. */
public class WorkspacesDialog extends UIDialog {

	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
	/**
	 * Resource keys of the headers; their order fixes the column indexes 0 to 3 used by getValueAt
	 * and setValueAt.
	 */
	private static final String[] COLUMNS = { "WorkspacesDialog.title", "WorkspacesDialog.created", "WorkspacesDialog.locked", "WorkspacesDialog.default" };

	private final MTStore store;
	private final MTRepositoryHeader repository;
	private final Model model = new Model();
	private final JTable table = new JTable(model);
	private final JButton removeButton = new JButton(langBundle.getString("Remove"));

	public WorkspacesDialog(Frame owner, MTStore store, MTRepositoryHeader repository) {
		super(owner, true);
		this.store = store;
		this.repository = repository;
		setTitle(langBundle.getString("galvovan.repository.viewer.menu.editSnapshots") + " - " + repository.getTitle());
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Remove is enabled only while a row is selected, which keeps the row index read in its
		// action valid.
		table.getSelectionModel().addListSelectionListener(e -> removeButton.setEnabled(table.getSelectedRow() >= 0));
		removeButton.setEnabled(false);
		final JButton newButton = new JButton(langBundle.getString("New"));
		final JButton closeButton = new JButton(langBundle.getString("Close"));
		newButton.addActionListener(e -> {
			final String title = UIInputDialog.showInputDialog(this, langBundle.getString("New"), langBundle.getString("WorkspacesDialog.newWorkspace"), false);
			// A null title means the input was cancelled, so nothing is created or reloaded.
			if (title != null)
				run(() -> store.createWorkspace(repository, title));
		});
		removeButton.addActionListener(e -> {
			final MTWorkspaceHeader ws = model.rows.get(table.getSelectedRow());
			if (JOptionPane.showConfirmDialog(this, langBundle.getString("WorkspacesDialog.confirmRemove"), ws.getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
				run(() -> {
					store.removeWorkspace(ws);
					return null;
				});
		});
		closeButton.addActionListener(e -> dispose());
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(newButton);
		buttons.add(removeButton);
		buttons.add(closeButton);
		final JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.SOUTH);
		setContentPane(panel);
		setSize(560, 320);
		setLocationRelativeTo(owner);
		// Loads the initial list without changing anything.
		run(() -> null);
	}

	/** Runs a store change off the event thread, then reloads the list. */
	private void run(Callable<?> change) {
		// If change.call() throws, findWorkspaces is not reached. The exception reaches done() as
		// an ExecutionException whose cause is shown, and the table keeps its old rows.
		new SwingWorker<List<MTWorkspaceHeader>, Void>() {
			@Override
			protected List<MTWorkspaceHeader> doInBackground() throws Exception {
				change.call();
				return new ArrayList<>(store.findWorkspaces(repository));
			}

			@Override
			protected void done() {
				try {
					// The rows are replaced only in done(), on the event thread, and the table is
					// told that all data changed.
					model.rows = get();
					model.fireTableDataChanged();
				} catch (InterruptedException ex) {
					// Restores the interrupt flag instead of swallowing it.
					Thread.currentThread().interrupt();
				} catch (ExecutionException ex) {
					ExceptionHandler.show(ex.getCause());
				}
			}
		}.execute();
	}

	private class Model extends AbstractTableModel {
		/**
		 * Replaced wholesale by run after each load and never changed in place.
		 */
		List<MTWorkspaceHeader> rows = new ArrayList<>();

		public int getRowCount() {
			return rows.size();
		}

		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int column) {
			return langBundle.getString(COLUMNS[column]);
		}

		@Override
		public Class<?> getColumnClass(int column) {
			// Title and creation time are text; locked and default are Boolean, so JTable draws
			// them as check boxes.
			return column < 2 ? String.class : Boolean.class;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// The creation time is never editable. The default box of the current default
			// workspace is also locked, so it cannot be unticked, although another workspace's box
			// can be ticked.
			return column != 1 && !(column == 3 && rows.get(row).isDefault());
		}

		public Object getValueAt(int row, int column) {
			final MTWorkspaceHeader ws = rows.get(row);
			switch (column) {
			case 0:
				return ws.getTitle();
			case 1:
				// Formatted with the default locale's date and time style.
				return DateFormat.getDateTimeInstance().format(ws.getCreated());
			case 2:
				return ws.isLocked();
			default:
				return ws.isDefault();
			}
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			final MTWorkspaceHeader ws = rows.get(row);
			// Only the edited column takes the new value; the other two come from the current
			// header. Example: ticking locked on "Draft" sends ("Draft", true, its current default
			// flag).
			final String title = column == 0 ? value.toString().trim() : ws.getTitle();
			final boolean locked = column == 2 ? (Boolean) value : ws.isLocked();
			final boolean isDefault = column == 3 ? (Boolean) value : ws.isDefault();
			// A title that is empty after trimming is ignored; the cell keeps showing the stored
			// title because getValueAt reads the header.
			if (!title.isEmpty())
				run(() -> {
					store.editWorkspace(ws, title, locked, isDefault);
					return null;
				});
		}
	}
}
