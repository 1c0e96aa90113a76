/*
 * Shows the layer types of the model type behind the selected diagram page as a table, with a
 * visibility checkbox in column 0 and the layer type in column 1, and lets the user add, edit,
 * rename, remove and reorder them. Binder page events attach a ModelChangeListener to each opened
 * modeling model, switch the shown model type on selection, and drop layer data when the last page
 * of a type closes. Visibility edits in the table flow back through tableChanged to every open
 * model of the same type, as visible lists and opacities. Removals and z-order saves run on
 * SwingWorkers behind a wait cursor. refresh rebuilds the shared LayerModel together with its
 * editor, renderer and transfer handler.
 */
package galvovan.sidebars.layersidebar;

import galvovan.Application;
import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTLayerType;
import se.pelrabex.extensions.store.MTLayerTypeHeader;
import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTUserHeader;
import se.pelrabex.extensions.store.MTWorkspaceHeader;
import se.pelrabex.extensions.store.event.MTRepositoryStateListener;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.ui.Binder;
import se.pelrabex.extensions.ui.BinderAdapter;
import se.pelrabex.extensions.ui.BinderEvent;
import se.pelrabex.extensions.ui.Page;
import se.pelrabex.extensions.ui.Sidebar;
import se.pelrabex.extensions.ui.SidebarSettings;
import se.pelrabex.mt.shell.modeling.ModelingModel;
import se.pelrabex.mt.shell.modeling.ModelingModelAdapter;
import se.pelrabex.mt.shell.modeling.ModelingModelEvent;
import se.pelrabex.mt.shell.modeling.impl.ModelingPage;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.UICellEditor;
import se.pelrabex.mt.ui.UIToolBar;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * Holds one LayerModel shared by all model types, and setContext picks which model type's rows are
 * shown. The final table row is kept out of edit, remove and move operations throughout.
 * Implements TableModelListener to react to visibility edits and ListSelectionListener to keep
 * toolbar actions in step with the selection.
 */
public class LayerSidebar extends JPanel implements Sidebar, TableModelListener, ListSelectionListener {

	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

	/**
	 * Opacity given to a layer type whose visibility cell holds TriBoolean.TRULSE; any other value
	 * restores 1.0.
	 */
	private static final float OPACITY = 0.3f;
	private ListSelectionModel selectionModel;
	/**
	 * True only when the current user has the MANAGE_LAYERS privilege and the current workspace is
	 * not locked. It is ANDed into action enabling, so a read-only user sees add, edit, remove,
	 * move and refresh disabled.
	 */
	private boolean layersEditable = false;
	
	/**
	 * Set for the duration of refresh so tableChanged handles UPDATE events even when no cell
	 * editor is active.
	 */
	private boolean refreshed = false;

	/**
	 * One listener per open modeling model, kept so pageClosed can detach exactly the instance
	 * that pageOpened attached.
	 */
	private Map<ModelingModel, ModelChangeListener> modelListeners = new HashMap<ModelingModel, ModelChangeListener>();
	/**
	 * Model of the selected modeling page, or null when the selected page holds no complete model.
	 * tableChanged and updateButtons check it, while the layer-editing paths expect it to be set.
	 */
	private ModelingModel currentModel;

	/**
	 * Replaced, not mutated, by refresh, so code must read this field each time rather than keep
	 * the reference.
	 */
	private LayerModel layerModel;
	
	private LayerSidebarTransferHandler transferHandler;
	
	private Action addAction;
	private Action editAction;
	private Action removeAction;
	private Action moveUpAction;
	private Action moveDownAction;
	private Action refreshAction;

	/**
	 * Keeps layerModel in step with a modeling model's own layer changes, and pushes the sidebar's
	 * stored visibility into a model once it loads.
	 */
	private class ModelChangeListener extends ModelingModelAdapter {

		@Override
		public void modelChanged(ModelingModelEvent evt) {
			ModelingModel source = evt.getSource();
			// When layer types are added or removed, the model's full current list is handed to
			// layerModel so it rebuilds the rows for that model type.
			if (evt.getID() == ModelingModelEvent.LAYER_TYPE_ADDED || evt.getID() == ModelingModelEvent.LAYER_TYPE_REMOVED) {
				layerModel.contextChanged(source.getModelType(), source.getLayerTypes());
			} else if (evt.getID() == ModelingModelEvent.VISIBLE_LAYERS_CHANGED) {
				// Visibility is recomputed for each layer type by checking membership in the
				// visible list with equals. For example, with types A, B, C and visible list [B],
				// A and C are set hidden and B visible.
				for (MTLayerType type : source.getLayerTypes()) {
					boolean isVisible = false;
					for (MTLayerType l : source.getVisibleLayerTypes()) {
						if (l.equals(type)) {
							isVisible = true;
							break;
						}
					}
					layerModel.setVisibility(type, isVisible);
				}
			}
			// Re-applying the context only for the selected model refreshes the rows on screen;
			// events from background pages update the shared model without changing what is
			// displayed.
			if (currentModel != null && currentModel.equals(source)) {
				layerModel.setContext(currentModel.getModelType());
			}
		}
		@Override
		public void modelLoaded(ModelingModelEvent evt) {
			ModelingModel source = evt.getSource();
			// When initContext returns true, the visible types the sidebar holds for this model
			// type are copied onto the freshly loaded model.
			if (layerModel.initContext(source.getModelType(), source.getLayerTypes())) {
				source.setVisibleLayerTypes(layerModel.getVisibleTypes(source.getModelType()));
			}
		}
	}

	/**
	 * Tracks repository and workspace lifecycle, so the sidebar resets on close and recomputes
	 * editability on open.
	 */
	private class RepoListener implements MTRepositoryStateListener {

		@Override
		public void repositoryClosing(MTRepositoryHeader repository, MTWorkspaceHeader workspace) {
			Runnable swingRunner = new Runnable() {

				@Override
				public void run() {
					refresh(true);
				}

			};
			// refresh touches Swing components, so it must run on the event dispatch thread.
			// invokeAndWait makes the closing thread wait until the sidebar is reset, and any
			// failure there is only logged.
			if (SwingUtilities.isEventDispatchThread()) {
				swingRunner.run();
			} else {
				try {
					SwingUtilities.invokeAndWait(swingRunner);
				} catch (Exception ex) {
					Logger.getLogger(LayerSidebar.class.getName()).log(Level.SEVERE, null, ex);
				}
			}

		}

		@Override
		public void workspaceOpened(MTWorkspaceHeader workspace) {
			// Same editability rule as the constructor, evaluated again because the user and the
			// workspace may differ after opening.
			layersEditable = ExtensionFramework.getStore().getCurrentUser().hasPrivileges(MTUserHeader.RepositoryPrivilege.MANAGE_LAYERS);
			layersEditable = layersEditable && !ExtensionFramework.getStore().getCurrentWorkspace().isLocked();
		}
		@Override
		public void repositoryOpened(MTRepositoryHeader repository, MTWorkspaceHeader workspace) {

		}


	}
	
	private final RepoListener repoListener = new RepoListener();

	/**
	 * Follows binder pages: it attaches listeners on open, detaches them and prunes layer data on
	 * close, and switches the shown model type on selection.
	 */
	private BinderAdapter binderAdapter = new BinderAdapter() {

			@Override
			public void pageClosed(BinderEvent evt) {
				// Only modeling pages whose content is an MTCompleteModel get listeners, so other
				// pages are ignored on both open and close.
				if (!(evt.getPage().getContent() instanceof MTCompleteModel) || !(evt.getPage() instanceof ModelingPage))
					return;
				ModelingPage page = (ModelingPage) evt.getPage();
				ModelingModel m = page.getModelingModel();
				m.removeModelingModelListener(null);
				// Looked up in modelListeners because only the instance stored by pageOpened can
				// be removed.
				if (modelListeners.get(m) != null) {
					m.removeModelingModelListener(modelListeners.get(m));
					modelListeners.remove(m);
				}

				ModelType modelType = m.getModelType();
				boolean hasOthers = false;
				Binder binder = Application.getMainFrame().getBinder();
				// Model types are compared by reference. Layer data for a type is dropped only
				// when no other open modeling page shows the same type; for example, closing one
				// of two pages of type T keeps T's rows.
				for (Page otherPage : binder.findAllPages()) {
					if (page == otherPage)
						continue;
					if (!(otherPage instanceof ModelingPage))
						continue;
					ModelType otherType = ((ModelingPage)otherPage).getModelingModel().getModelType();
					if (otherType == modelType) {
						hasOthers = true;
						break;
					}
				}
				if (!hasOthers) {
					layerModel.clearType(modelType);
				}
			}

			@Override
			public void pageOpened(BinderEvent evt) {
				if (!(evt.getPage().getContent() instanceof MTCompleteModel) || !(evt.getPage() instanceof ModelingPage))
					return;
				ModelingPage page = (ModelingPage) evt.getPage();
				ModelingModel m = page.getModelingModel();

				ModelChangeListener listener = new ModelChangeListener();

				// New pages start with dimmed layers wherever the sidebar's visibility cell is
				// TRULSE, so the page matches what the table already shows. Types with no row
				// (rowForLayerType gives -1) are skipped.
				for (MTLayerType type : m.getLayerTypes()) {
					int row = layerModel.rowForLayerType(type);
					if (row != -1) {
						TriBoolean bool = (TriBoolean) layerModel.getValueAt(row, 0);
						if (bool == TriBoolean.TRULSE) {
							m.setLayerTypeOpacity(type, OPACITY);
						}
					}
				}

				// Stored under the model so pageClosed can later remove this exact listener.
				m.addModelingModelListener(listener);
				modelListeners.put(m, listener);
			}

			@Override
			public void pageSelected(BinderEvent evt) {
				// A page without a complete model clears the current model, the selection, the
				// context and the actions. Otherwise the page's model becomes currentModel and its
				// model type's rows are shown.
				if (!(evt.getPage().getContent() instanceof MTCompleteModel)) {
					clearInfo();
				} else {
					ModelingPage source = (ModelingPage) evt.getPage();
					ModelingModel model = currentModel = source.getModelingModel();
					// Only add and refresh are enabled here; updateButtons settles the rest when
					// the selection changes.
					addAction.setEnabled(layersEditable);
					refreshAction.setEnabled(layersEditable);
					layerModel.setContext(model.getModelType());
				}
			}

		};

	private JScrollPane jScrollPane1;
	private JTable table;
	private JToolBar tb;

	/**
	 * Creates new form LayerSidebar
	 */
	public LayerSidebar() {
		// Editability is computed before the actions exist, because createActions and later
		// selection updates read it.
		ExtensionFramework.getStore().addRepositoryStateListener(repoListener);
		layersEditable = ExtensionFramework.getStore().getCurrentUser().hasPrivileges(MTUserHeader.RepositoryPrivilege.MANAGE_LAYERS);
		layersEditable = layersEditable && !ExtensionFramework.getStore().getCurrentWorkspace().isLocked();
		// initComponents must run before createActions, which casts tb to UIToolBar and adds the
		// actions to it.
		initComponents();
		createActions();

		layerModel = new LayerModel();
		// Setting the model recreates the table's columns, so the width, renderer and editor setup
		// below has to follow this line.
		table.setModel(layerModel);
		layerModel.addTableModelListener(this);

	
		table.setTableHeader(null);
		table.setShowGrid(false);
		jScrollPane1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));


		// One renderer serves both the TriBoolean visibility column and every other column.
		LayerTableCellRenderer renderer = new LayerTableCellRenderer();
		table.setDefaultRenderer(TriBoolean.class, renderer);
		table.setDefaultRenderer(Object.class, renderer);

		// Visibility cells are edited with a three-state checkbox that has one eye icon per state.
		table.setDefaultEditor(TriBoolean.class, new TriCheckboxTableEditor(
				new TriCheckbox(new HiDpiIcon(URLS.createURL("icon:t16/eye.png")), new HiDpiIcon(URLS.createURL("icon:t16/eye_delete.png")), new HiDpiIcon(URLS.createURL("icon:t16/eye_disabled.png"))), table));

		// Column 0 holds the visibility checkbox and is fixed at 25 px; column 1 shows the layer
		// type and keeps at least 125 px.
		table.getColumnModel().getColumn(0).setWidth(25);
		table.getColumnModel().getColumn(0).setMaxWidth(25);

		table.getColumnModel().getColumn(1).setMinWidth(125);

		table.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				table.repaint();
			}
		});

		selectionModel = table.getSelectionModel();
		selectionModel.addListSelectionListener(this);
		// Several rows may be selected, but valueChanged turns drag off whenever more than one is,
		// so drag and drop only ever moves a single row.
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		table.setDragEnabled(true);
		table.setDropMode(DropMode.ON);
		// The transfer handler is built around the current layerModel, so it is created only after
		// the model is installed.
		initTableDnD();

		table.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() != MouseEvent.BUTTON1)
					return;
				// A double left-click on the name column opens the settings dialog for the
				// selected row; clicks on the visibility column are left to the cell editor.
				if (e.getClickCount() == 2) {
					int column = table.columnAtPoint(e.getPoint());
					if (column == 1)
						editSelected();
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// The popup trigger is checked on both press and release because platforms differ
				// in which of the two events reports it.
				if (e.isPopupTrigger()) {
					showPopup(e);
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPopup(e);
				}
			}

			private void showPopup(MouseEvent e) {
				int row = table.rowAtPoint(e.getPoint());
				if (row != -1) {
					// Right-clicking an unselected row selects only that row. Right-clicking
					// inside an existing selection keeps it, so the menu acts on the whole
					// selection.
					if (!table.isRowSelected(row)) {
						table.setRowSelectionInterval(row, row);
					}
					JPopupMenu menu = new JPopupMenu();
					menu.add(new AbstractAction(langBundle.getString("LayerSidebar.rename")) {
						@Override
						public void actionPerformed(ActionEvent ev) {
							// Rename edits column 1 in place through the editor from
							// setupRenameEditor, and focuses that editor so typing goes straight
							// into the text field.
							table.editCellAt(row, 1);
							table.getEditorComponent().requestFocusInWindow();
						}
					});
					menu.add(editAction);
					menu.add(removeAction);
					menu.show(table, e.getX(), e.getY());
				}
			}

		});

		table.getSelectionModel().addListSelectionListener(this);
		// Binder events drive attaching, detaching and switching the context; this listener is
		// removed again in dispose.
		Application.getMainFrame().getBinder().addBinderListener(binderAdapter);
		
		setupRenameEditor();
		
		// Presses on the empty viewport area below the rows end any cell edit and clear the
		// selection.
		jScrollPane1.getViewport().addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				focusLost();
			}
		});
	}
	
	/**
	 * Builds the toolbar actions with icons and localized tooltips. Edit and remove also get names
	 * because they appear as items in the row popup menu.
	 */
	private void createActions() {
		addAction = new AbstractAction("", new HiDpiIcon(URLS.createURL("icon:t24/plus.png"))) {

			@Override
			public void actionPerformed(ActionEvent e) {
				addLayer();
			}

		};
		addAction.putValue(Action.SHORT_DESCRIPTION, langBundle.getString("LayerSidebar.new")); //$NON-NLS-1$
		editAction = new AbstractAction("", new HiDpiIcon(URLS.createURL("icon:t24/pencil.png"))) {

			@Override
			public void actionPerformed(ActionEvent e) {
				editSelected();
			}

		};
		editAction.putValue(Action.NAME, langBundle.getString("LayerSidebar.edit")); //$NON-NLS-1$
		editAction.putValue(Action.SHORT_DESCRIPTION, langBundle.getString("LayerSidebar.edit")); //$NON-NLS-1$

		removeAction = new AbstractAction("", new HiDpiIcon(URLS.createURL("icon:t24/delete.png"))) {

			@Override
			public void actionPerformed(ActionEvent e) {
				removeLayer();
			}

		};
		removeAction.putValue(Action.NAME, langBundle.getString("LayerSidebar.remove")); //$NON-NLS-1$
		removeAction.putValue(Action.SHORT_DESCRIPTION, langBundle.getString("LayerSidebar.remove")); //$NON-NLS-1$

		moveUpAction = new AbstractAction("", new HiDpiIcon(URLS.createURL("icon:t24/arrow_up.png"))) {

			@Override
			public void actionPerformed(ActionEvent e) {
				moveUp();
			}

		};
		moveUpAction.putValue(Action.SHORT_DESCRIPTION, langBundle.getString("LayerSidebar.moveUp")); //$NON-NLS-1$

		moveDownAction = new AbstractAction("", new HiDpiIcon(URLS.createURL("icon:t24/arrow_down.png"))) {

			@Override
			public void actionPerformed(ActionEvent e) {
				moveDown();
			}

		};
		moveDownAction.putValue(Action.SHORT_DESCRIPTION, langBundle.getString("LayerSidebar.moveDown")); //$NON-NLS-1$
		
		refreshAction = new AbstractAction("", new HiDpiIcon(URLS.createURL("icon:t24/refresh.png"))) {

			@Override
			public void actionPerformed(ActionEvent e) {
				refresh(false);
			}

		};
		refreshAction.putValue(Action.SHORT_DESCRIPTION, langBundle.getString("LayerSidebar.refresh")); //$NON-NLS-1$

		// Toolbar order is refresh, add, edit, remove, a gap, then move up and move down.
		UIToolBar toolBar = (UIToolBar) tb;
		toolBar.addLeft(refreshAction);
		toolBar.addLeft(addAction);
		toolBar.addLeft(editAction);
		toolBar.addLeft(removeAction);
		toolBar.addSpaceLeft();
		toolBar.addLeft(moveUpAction);
		toolBar.addLeft(moveDownAction);
	}
	
	
	/**
	 * Puts the sidebar in the no-diagram state: no current model, no selection, no shown type, and
	 * all actions off.
	 */
	private void clearInfo() {
		currentModel = null;
		table.clearSelection();
		layerModel.setContext(null);
		setEnabledButtons(false);
	}

	/**
	 * Replaces layerModel with a fresh one and rewires everything built around it. With
	 * resetForNewRepository true, the current model is forgotten and the table is left empty.
	 * Otherwise each open modeling page re-seeds the new model and has all its layer types made
	 * visible at full opacity.
	 */
	private void refresh(boolean resetForNewRepository) {
		refreshed = true;
		
		// The old model is cleared and detached before the new one takes its place, so
		// tableChanged only hears events from the new model afterwards.
		layerModel.clear();
		layerModel.removeTableModelListener(this);
		layerModel = new LayerModel();
		layerModel.addTableModelListener(this);
		
		// The old handler is tied to the old layerModel, so it is disposed here and initTableDnD
		// builds a new one at the end.
		transferHandler.dispose();
		
		if (resetForNewRepository) {
			currentModel = null;
		} else {
			if (Application.getMainFrame() != null) {
				Binder binder = Application.getMainFrame().getBinder();
				for (Page page : binder.findAllPages()) {
					if (page instanceof ModelingPage) {
						ModelingPage modelingPage = (ModelingPage) page;
						ModelingModel modelingModel = modelingPage.getModelingModel();
						layerModel.initContext(modelingModel.getModelType(), modelingModel.getLayerTypes());
						List<MTLayerType> layerTypes = modelingModel.getLayerTypes();
						// Each open model is reset to show every layer type at opacity 1, which
						// undoes any TRULSE dimming.
						modelingModel.setVisibleLayerTypes(layerTypes);
						for (MTLayerType layerType : layerTypes)
							modelingModel.setLayerTypeOpacity(layerType, 1f);
					}
				}
				layerModel.setContext(currentModel.getModelType());
			}
		}
		// setModel recreates the columns and drops their widths and the column 1 editor, which is
		// why those and the rename editor are set again after it.
		table.setModel(layerModel);
	
		table.setDefaultRenderer(Object.class, new LayerTableCellRenderer());
		table.getColumnModel().getColumn(0).setWidth(20);
		table.getColumnModel().getColumn(0).setMaxWidth(20);
		table.getColumnModel().getColumn(1).setMinWidth(125);
		table.setSize(table.getSize());
		
		setupRenameEditor();
		
		initTableDnD();
		refreshed = false;
	}

	/**
	 * Fixed identifier the sidebar framework uses for this sidebar.
	 */
	@Override
	public String getID() {
		return "se.pelrabex.layer.sidebar"; //$NON-NLS-1$
	}

	@Override
	public String getTitle() {
		return langBundle.getString("[Layers]"); //$NON-NLS-1$
	}

	@Override
	public Icon getIcon() {
		return new HiDpiIcon(URLS.createURL("icon:t32/layers.png")); //$NON-NLS-1$
	}

	@Override
	public Icon getMediumIcon() {
		return new HiDpiIcon(URLS.createURL("icon:t24/layers.png")); //$NON-NLS-1$
	}

	@Override
	public Icon getSmallIcon() {
		return new HiDpiIcon(URLS.createURL("icon:t16/layers.png")); //$NON-NLS-1$
	}

	@Override
	public SidebarSettings getSettings() {
		return null;
	}

	/**
	 * The panel itself is the sidebar's content.
	 */
	@Override
	public JComponent getContent() {
		return this;
	}

	/**
	 * Unregisters the two listeners that the constructor registered.
	 */
	@Override
	public void dispose() {
		ExtensionFramework.getStore().removeRepositoryStateListener(repoListener);
		Application.getMainFrame().getBinder().removeBinderListener(binderAdapter);
	}

	/**
	 * Commits any cell edit in progress before clearing the selection, so a typed name is not
	 * lost.
	 */
	@Override
	public void focusLost() {
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
		table.clearSelection();
	}

	/**
	 * Reacts to visibility edits by pushing them to every open model of the current model type.
	 */
	@Override
	public void tableChanged(TableModelEvent e) {
		if (Application.getMainFrame() == null || currentModel == null)
			return;// ignore if not opened a diagram
		// UPDATE events are acted on only while a cell is being edited or a refresh is running, so
		// programmatic updates such as setVisibility from ModelChangeListener do not echo back
		// into the models.
		if (e.getType() == TableModelEvent.UPDATE) {
			if(!table.isEditing() && !refreshed)
				return;
			int col = e.getColumn();
			int row = e.getFirstRow();
			ModelType currentType = currentModel.getModelType();
			if (col == 0) { //mark visible
				// The whole visible list for the current type is applied to each open model of
				// that type, not just the edited row.
				List<MTLayerType> visibleTypes = layerModel.getVisibleTypes(currentType);
				for (ModelingModel m : findOpenModelsByType(currentType)) {
					m.setVisibleLayerTypes(visibleTypes);
				}
				// Opacity follows the edited row's state: TRULSE gives 0.3 and any other value
				// gives 1.0. For example, setting a layer to TRULSE dims it to 0.3 in all open
				// models of the type.
				if (layerModel.getValueAt(row, col) instanceof TriBoolean && layerModel.getValueAt(row, 1) instanceof MTLayerType) {
					TriBoolean bool = (TriBoolean)layerModel.getValueAt(row, col);
					MTLayerType layerType = (MTLayerType)layerModel.getValueAt(row, 1);
					float opacity = 1f;
					if (bool == TriBoolean.TRULSE) {
						opacity = OPACITY;
					}
					for (ModelingModel m : findOpenModelsByType(currentType)) {
						m.setLayerTypeOpacity(layerType, opacity);
					}
				}
			}
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Button state waits for the final selection event, so the intermediate steps of a drag
		// selection do not flicker the toolbar.
		if (!e.getValueIsAdjusting()) {
			updateButtons();
		}
		if (table.getSelectedRowCount() > 1)
			table.setDragEnabled(false);
		else
			table.setDragEnabled(true);
	}

	/**
	 * Enables actions from the selection. Example with 5 rows: no selection or row 4 (the last)
	 * enables only add and refresh; row 0 enables all but move up; row 3 enables all but move
	 * down; a multi-row selection turns off move, edit and remove. Every result is still limited
	 * by layersEditable.
	 */
	private void updateButtons() {
		int row = table.getSelectedRow();
		if (row == -1) {
			setEnabledButtons(false);
			// Add and refresh are offered only while a model is selected.
			if (currentModel != null) {
				addAction.setEnabled(layersEditable);
				refreshAction.setEnabled(layersEditable);
			}		
			return;
		}
		if (row == table.getRowCount() - 1) {
			setEnabledButtons(false);
			addAction.setEnabled(layersEditable);
			refreshAction.setEnabled(layersEditable);
			return;
		}
		// With more than one row selected, add and refresh keep whatever state they already had.
		if(table.getSelectedRowCount() <= 1) {		
			setEnabledButtons(true);
		} else {
			moveDownAction.setEnabled(false);
			moveUpAction.setEnabled(false);
			removeAction.setEnabled(false);
			editAction.setEnabled(false);
		}

		if (row == table.getRowCount() - 2) {
			moveDownAction.setEnabled(false);
		}
		if (row == 0) {
			moveUpAction.setEnabled(false);
		}
	}

	/**
	 * Opens the settings dialog for the first selected row's layer type. It does nothing for a
	 * read-only user, an empty selection or the last row.
	 */
	private void editSelected() {
		if (!layersEditable)
			return;
		int index = table.getSelectedRow();
		if (index >= 0 && index != table.getRowCount() - 1) {
			LayerSettingsDialog.showDialog(Application.getMainFrame(), layerModel.layerTypeAtRow(index), currentModel, ExtensionFramework.getStore());
		}
	}

	/**
	 * The flag is ANDed with layersEditable, so passing true never enables anything for a
	 * read-only user.
	 */
	private void setEnabledButtons(boolean enabled) {
		enabled = enabled && layersEditable;
		addAction.setEnabled(enabled);
		editAction.setEnabled(enabled);
		removeAction.setEnabled(enabled);
		moveDownAction.setEnabled(enabled);
		moveUpAction.setEnabled(enabled);
		refreshAction.setEnabled(enabled);
	}
	
	/**
	 * Installs the text editor on column 1. A layer type value is replaced by its title, so the
	 * text field starts with the readable name.
	 */
	private void setupRenameEditor() {
		UICellEditor editor = new UICellEditor(table, new JTextField()) {

			@Override
			public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
				if (value instanceof MTLayerTypeHeader)
					value = ((MTLayerTypeHeader)value).getTitle();
				
				return super.getTableCellEditorComponent(table, value, isSelected, row, column);
			}
			
		};
		table.getColumnModel().getColumn(1).setCellEditor(editor);
	}

	/**
	 * Removes a layer type from the store on a background thread, then updates the open models and
	 * the table on the event dispatch thread.
	 */
	private class RemoveWorker extends SwingWorker<Void, Void> {

		private volatile MTLayerType layerType;

		public RemoveWorker(MTLayerType type) {
			layerType = type;
		}

		@Override
		protected Void doInBackground() throws Exception {
			// Runs off the event dispatch thread; any exception here surfaces through get() in
			// done.
			layerType.remove();
			return null;
		}

		@Override
		protected void done() {
			try {
				get();
				// On success, each open model of the current model type drops the layer type, and
				// layerModel is rebuilt from the current model's list.
				for (Page p : Application.getMainFrame().getBinder().findAllPages()) {
					if (p instanceof ModelingPage) {
						ModelingModel modelingModel = ((ModelingPage) p).getModelingModel();
						if (modelingModel.getModelType().equals(currentModel.getModelType())) {
							modelingModel.removeLayerType(layerType);
						}
					}
				}
				layerModel.contextChanged(currentModel.getModelType(), currentModel.getLayerTypes());
			} catch (InterruptedException ex) {
				Logger.getLogger(LayerSidebar.class.getName()).log(Level.SEVERE, null, ex);
			} catch (ExecutionException ex) {
				// Missing privileges get a localized dialog; any other failure goes to
				// ExceptionHandler.
				if (ex.getCause() instanceof MTAccessException) {
					JOptionPane.showMessageDialog(LayerSidebar.this, langBundle.getString("You_don't_have_the_privileges_needed_to_perform_this_action."), langBundle.getString("Missing_privilege"), JOptionPane.ERROR_MESSAGE);
					Logger.getLogger(LayerSidebar.class.getName()).log(Level.SEVERE, null, ex);
				} else {
					ExceptionHandler.show(ex);
				}
			} finally {
				// Pairs with displayWaitCursor in removeLayer, so the cursor is restored on
				// success and failure alike.
				Application.hideWaitCursor();
			}
		}

	}

	/**
	 * Saves the layer types whose z-order changed on a background thread, with the same error
	 * handling as RemoveWorker.
	 */
	private class SwitchZOrderWorker extends SwingWorker<Void, Void> {

		private final List<MTLayerType> types;

		public SwitchZOrderWorker(List<MTLayerType> types) {
			this.types = types;
		}

		@Override
		protected Void doInBackground() throws Exception {
			// Types are saved in list order; the first failing save stops the loop, and its
			// exception is reported in done.
			for (MTLayerType t : types) t.save();

			return null;
		}

		@Override
		protected void done() {
			try {
				get();
			} catch (InterruptedException ex) {
				Logger.getLogger(LayerSidebar.class.getName()).log(Level.SEVERE, null, ex);
			} catch (ExecutionException ex) {
				if (ex.getCause() instanceof MTAccessException) {
					JOptionPane.showMessageDialog(LayerSidebar.this, langBundle.getString("You_don't_have_the_privileges_needed_to_perform_this_action."), langBundle.getString("Missing_privilege"), JOptionPane.ERROR_MESSAGE);
					Logger.getLogger(LayerSidebar.class.getName()).log(Level.SEVERE, null, ex);
				} else {
					ExceptionHandler.show(ex);
				}
			} finally {
				Application.hideWaitCursor();
			}
		}

	}

	/**
	 * Collects the modeling models of every open modeling page whose model type equals the given
	 * one. The result is empty when the main frame does not exist yet.
	 */
	private Collection<ModelingModel> findOpenModelsByType(ModelType type) {
		List<ModelingModel> result = new ArrayList<ModelingModel>();
		if (Application.getMainFrame() == null)
			return result;
		Binder binder = Application.getMainFrame().getBinder();
		for (Page page : binder.findAllPages()) {
			if (page instanceof ModelingPage) {
				ModelingModel modelingModel = ((ModelingPage) page).getModelingModel();
				ModelType otherPageType = modelingModel.getModelType();
				if (type.equals(otherPageType)) {
					result.add(modelingModel);
				}
			}
		}
		return result;
	}

	/**
	 * Opens the settings dialog with no layer type so that a new one is created. A returned type
	 * is added to every open model of the current model type, and a null result changes nothing.
	 */
	private void addLayer() {
		MTLayerType type = LayerSettingsDialog.showDialog(Application.getMainFrame(), null, currentModel, ExtensionFramework.getStore());
		if (type != null) {
			for (Page p : Application.getMainFrame().getBinder().findAllPages()) {
				if (p instanceof ModelingPage) {
					ModelingModel modelingModel = ((ModelingPage) p).getModelingModel();
					if (modelingModel.getModelType().equals(currentModel.getModelType())) {
						modelingModel.addLayerType(type);
					}
				}
			}
		}
	}

	private void removeLayer() {
		int row = table.getSelectedRow();
		// nothing selected, or the last row, which is never removed
		if (row == -1 || row == table.getRowCount() - 1)
			return;
		// Column 1 holds the layer type object in each row other than the last.
		MTLayerType layer = (MTLayerType) table.getValueAt(row, 1);
		RemoveWorker remover = new RemoveWorker(layer);
		// The wait cursor is hidden again in RemoveWorker.done.
		Application.displayWaitCursor();
		remover.execute();
	}

	/**
	 * Moves the single selected layer one row up; neither the first row nor the last row can move
	 * up.
	 */
	private void moveUp() {
		if (table.getSelectedRowCount() != 1)
			return;
		int from = table.getSelectedRow();
		if (from > 0 && from < table.getRowCount() - 1) {
			List<MTLayerType> changedTypes = layerModel.moveRow(from, from - 1);
			Integer[] zorders = new Integer[changedTypes.size()];
			for (int i = 0; i < changedTypes.size(); i++) {
				// Each type that moveRow reports as changed gets z-order rowCount - 2 - its new
				// row, so the top row gets the highest value. For example, with 5 rows a type now
				// at row 1 gets 2 and one now at row 2 gets 1.
				zorders[i] = layerModel.getRowCount() - 1 - layerModel.rowForLayerType(changedTypes.get(i)) - 1;
			}
			switchLayerTypeZOrders(changedTypes, zorders);
			// The selection follows the moved row, so repeated clicks keep moving the same layer.
			selectionModel.setSelectionInterval(from - 1, from - 1);
		}
	}

	/**
	 * Moves the single selected layer one row down. The row just above the last cannot move, so no
	 * layer ever moves into the last row.
	 */
	private void moveDown() {
		if (table.getSelectedRowCount() != 1)
			return;
		int from = table.getSelectedRow();
		if (from < table.getRowCount() - 2) {
			List<MTLayerType> changedTypes = layerModel.moveRow(from, from + 1);
			Integer[] zorders = new Integer[changedTypes.size()];
			for (int i = 0; i < changedTypes.size(); i++) {
				zorders[i] = layerModel.getRowCount() - 1 - layerModel.rowForLayerType(changedTypes.get(i)) - 1;
			}
			switchLayerTypeZOrders(changedTypes, zorders);
			selectionModel.setSelectionInterval(from + 1, from + 1);
		}
	}

	/**
	 * Applies new z-orders to the open models, then to the layer type objects, and saves them in
	 * the background; changedTypes and zOrders are matched by index. Being package-private, it can
	 * be called from other classes in this package.
	 */
	void switchLayerTypeZOrders(List<MTLayerType> changedTypes, Integer[] zOrders) {
		Collection<ModelingModel> models = findOpenModelsByType(currentModel.getModelType());
		for (ModelingModel inform : models) {
			for (int i = 1; i < changedTypes.size(); i++) {
				inform.setLayerZOrder(changedTypes, Arrays.asList(zOrders));
			}
		}

		// The in-memory types get their new z-order before the worker saves them, so the save
		// writes these values.
		for (int i = 0; i < zOrders.length; i++) {
			changedTypes.get(i).setZOrder(zOrders[i]);
		}

		SwitchZOrderWorker worker = new SwitchZOrderWorker(changedTypes);
		Application.displayWaitCursor();
		worker.execute();
	}
	
	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {//GEN-BEGIN:initComponents
        jScrollPane1 = new JScrollPane();
        table = new JTable();
        // Created as a UIToolBar, which createActions relies on when it casts tb.
        tb = new UIToolBar(JToolBar.HORIZONTAL);

        jScrollPane1.setBorder(null);

        // This generated four-column model is replaced by a LayerModel in the constructor.
        table.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jScrollPane1.setViewportView(table);

        tb.setFloatable(false);
        tb.setRollover(true);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The toolbar and the table span the full width inside container gaps. Vertically, the
        // toolbar has a fixed 42 px height above a scroll pane that takes the remaining space.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 397, Short.MAX_VALUE)
                    .addComponent(tb, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(tb, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 334, Short.MAX_VALUE)
                .addContainerGap())
        );
    }//GEN-END:initComponents

	/**
	 * Creates a transfer handler bound to the table, this sidebar and the current layerModel, so
	 * it must be rebuilt whenever layerModel is replaced.
	 */
	private void initTableDnD() {
		transferHandler = new LayerSidebarTransferHandler(table, this, layerModel);
		table.setTransferHandler(transferHandler);
	}
}
