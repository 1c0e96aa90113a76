/*
 * Tests the layers sidebar of the main window with two models open, whose layer types start as
 * Controls, Risks and Notes. The table has one row per layer type plus a fixed last row for
 * objects on no layer. Column 0 holds the eye state and column 1 the layer header. Setup opens the
 * repository, shows the sidebar and opens both models. The static store, sidebar and table are
 * shared, so each test leaves its changes to the layer list for the next one; later tests read the
 * current rows instead of assuming fixed titles. @Order makes the table-content test run first and
 * the locked-workspace test last. JUnit gives unannotated tests a default order value between the
 * two, so they run in between.
 */
package galvovan.sidebars.layersidebar;

import static galvovan.gui.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import galvovan.Application;
import galvovan.MainFrame;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTLayerType;
import se.pelrabex.extensions.store.MTLayerTypeHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTWorkspaceHeader;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.extensions.ui.Page;
import se.pelrabex.mt.shell.modeling.ModelingModel;
import se.pelrabex.mt.shell.modeling.impl.ModelingPage;

/** The layers sidebar of the main window on two open process models with the layer types Controls, Risks, Notes. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LayerSidebarTest
{
	/**
	 * Shared by all tests; openModels sets sidebar and table, and resets them when the
	 * locked-workspace test reopens the repository.
	 */
	static MTStore store;
	static LayerSidebar sidebar;
	static JTable table;

	@BeforeAll
	static void openTwoModelsWithLayers() throws Exception
	{
		store = openNewRepository("Layers");
		openModels();
	}

	/** Shows the layers sidebar and opens every model, the first one selected. */
	static void openModels()
	{
		onEdt(() -> {
			ExtensionFramework.getService(Shell.class).showMainWindow();
			MainFrame frame = Application.getMainFrame();
			// Clicking this button shows the layers sidebar, which must exist before it can be
			// found.
			find(frame, AbstractButton.class, text("[Layers]")).doClick();
			sidebar = find(frame, LayerSidebar.class, null);
			table = find(sidebar, JTable.class, null);
			store.getModelStore().findModelHeaders().forEach(ExtensionFramework.getService(Shell.class)::open);
			return null;
		});
		// Opening happens asynchronously, so the test waits until both models have a modeling
		// page.
		await(() -> models().size() == 2);
		onEdt(() -> {
			// Opening the first model again selects its page; the table shows the layer types of
			// the selected model.
			ExtensionFramework.getService(Shell.class).open(store.getModelStore().findModelHeaders().get(0));
			return null;
		});
		// Four rows: three layer types plus the fixed last row.
		await(() -> table.getRowCount() == 4);
	}

	@Test
	@Order(1)
	void theTableListsTheLayerTypesOfTheSelectedModelAndAFixedLastRow()
	{
		assertEquals(List.of("Controls", "Risks", "Notes", "Objects on no layer"), rows());
		onEdt(() -> {
			assertTrue(button("New").isEnabled());
			// The fixed last row can't be edited, removed, moved or renamed and has no layer type.
			// The row above it, the lowest real layer, can move up but not down.
			int last = table.getRowCount() - 1;
			table.setRowSelectionInterval(last, last);
			assertFalse(button("Edit").isEnabled() || button("Remove").isEnabled() || button("Move Up").isEnabled());
			assertFalse(table.isCellEditable(last, 0) || table.isCellEditable(last, 1));
			assertNull(((LayerModel) table.getModel()).layerTypeAtRow(last));
			table.setRowSelectionInterval(last - 1, last - 1);
			assertFalse(button("Move Down").isEnabled());
			assertTrue(button("Move Up").isEnabled());
			return null;
		});
	}

	@Test
	void clickingTheEyeCyclesShownDimmedHiddenOnEveryOpenModel()
	{
		MTLayerType top = onEdt(() -> ((LayerModel) table.getModel()).layerTypeAtRow(0));
		clickEye(0);
		// The eye cycles TRUE, TRULSE, FALSE, TRUE. In the middle state the layer still counts as
		// visible in every open model, and only FALSE drops it from all of them.
		assertEquals(TriBoolean.TRULSE, onEdt(() -> table.getValueAt(0, 0)));
		assertTrue(models().stream().allMatch(m -> m.getVisibleLayerTypes().contains(top)));
		clickEye(0);
		assertEquals(TriBoolean.FALSE, onEdt(() -> table.getValueAt(0, 0)));
		assertTrue(models().stream().noneMatch(m -> m.getVisibleLayerTypes().contains(top)));
		clickEye(0);
		assertEquals(TriBoolean.TRUE, onEdt(() -> table.getValueAt(0, 0)));
		assertTrue(models().stream().allMatch(m -> m.getVisibleLayerTypes().contains(top)));
	}

	@Test
	void refreshShowsAllLayersAgain()
	{
		// From TRUE, two clicks reach FALSE, hiding the second layer.
		clickEye(1);
		clickEye(1);
		assertEquals(TriBoolean.FALSE, onEdt(() -> table.getValueAt(1, 0)));
		onEdt(() -> {
			button("Refresh").doClick();
			return null;
		});
		await(() -> table.getValueAt(1, 0) == TriBoolean.TRUE);
		// Refresh restores every layer to shown in each model: the visible count equals the row
		// count minus the fixed row.
		assertTrue(models().stream().allMatch(m -> m.getVisibleLayerTypes().size() == table.getRowCount() - 1));
	}

	@Test
	void plusAddsALayerOnTopAndThePencilEditsIt()
	{
		// A new layer goes on top, at row 0 and first in each model's list.
		inDialog("New", "Owners");
		await(() -> rows().get(0).equals("Owners"));
		assertTrue(models().stream().allMatch(m -> m.getLayerTypes().get(0).getTitle().equals("Owners")));
		onEdt(() -> {
			// Edit acts on the selected row, so row 0 is selected first.
			table.setRowSelectionInterval(0, 0);
			return null;
		});
		inDialog("Edit", "Owners and roles");
		await(() -> storedTitles().contains("Owners and roles"));
		await(() -> rows().get(0).equals("Owners and roles"));
	}

	@Test
	void renamingFromThePopupAndRemovingWork()
	{
		int count = onEdt(() -> table.getRowCount());
		onEdt(() -> {
			// A right-button press inside the title cell of row 0, with popupTrigger true, opens
			// the context menu. The menu may sit in a window of its own, so every window is
			// searched and the first "Rename" item found is kept.
			Rectangle cell = table.getCellRect(0, 1, true);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
					cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3));
			JMenuItem rename = null;
			for (Window w : Window.getWindows())
				rename = rename != null ? rename : find(w, JMenuItem.class, "Rename");
			rename.doClick();
			((JTextField) table.getEditorComponent()).setText("Renamed");
			// stopCellEditing commits the typed title, which must then reach the stored layer
			// types.
			table.getCellEditor().stopCellEditing();
			return null;
		});
		await(() -> storedTitles().contains("Renamed"));
		assertEquals("Renamed", rows().get(0));
		onEdt(() -> {
			table.setRowSelectionInterval(0, 0);
			button("Remove").doClick();
			return null;
		});
		// Remove on row 0 deletes the renamed layer from the table and from storage.
		await(() -> table.getRowCount() == count - 1);
		assertFalse(storedTitles().contains("Renamed"));
	}

	@Test
	void upDownAndDragChangeTheZOrderWhichIsStored()
	{
		// Worked order with layers A, B, C. Move Up on row 2 gives A, C, B. Move Down on row 0
		// gives C, A, B. Dragging row 2 to row 0 gives B, C, A. The expected list replays the same
		// swaps and the final move.
		List<String> expected = layerRows();
		onEdt(() -> {
			table.setRowSelectionInterval(2, 2);
			button("Move Up").doClick();
			table.setRowSelectionInterval(0, 0);
			button("Move Down").doClick();
			((LayerSidebarTransferHandler) table.getTransferHandler()).moveRow(2, 0);
			return null;
		});
		Collections.swap(expected, 1, 2);
		Collections.swap(expected, 0, 1);
		expected.add(0, expected.remove(2));
		assertEquals(expected, layerRows());
		await(() -> storedTitles().equals(expected));
		for (MTLayerType t : onEdt(() -> store.getCurrentRepository().findLayerTypes("PROCESS_MODEL")))
			assertEquals(expected.size() - 1 - expected.indexOf(t.getTitle()), t.getZOrder());
		assertTrue(models().stream().allMatch(m -> titles(m.getLayerTypes()).equals(expected)));
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void theButtonsAreDisabledInALockedWorkspace()
	{
		onEdt(() -> {
			// A new workspace "Frozen" is edited with both flags true and the repository is opened
			// again; openModels then rebuilds the main window state and refinds the sidebar and
			// table.
			MTWorkspaceHeader locked = store.createWorkspace(store.getCurrentRepository(), "Frozen");
			store.editWorkspace(locked, "Frozen", true, true);
			store.openRepository(store.getCurrentRepository());
			return null;
		});
		openModels();
		onEdt(() -> {
			assertFalse(button("New").isEnabled());
			table.setRowSelectionInterval(0, 0);
			assertFalse(button("Edit").isEnabled() || button("Remove").isEnabled() || button("Move Down").isEnabled());
			// In the locked workspace the title can't be edited, but the eye column still can.
			assertFalse(table.isCellEditable(0, 1));
			assertTrue(table.isCellEditable(0, 0));
			return null;
		});
	}

	// --- helpers

	static AbstractButton button(String toolTip)
	{
		// The string passed to find is the button's tool tip, as the tests' own names for the tool
		// bar buttons show.
		return find(sidebar, AbstractButton.class, toolTip);
	}

	static void clickEye(int row)
	{
		// Sends a left press and release five pixels inside the eye cell, with the button mask
		// only on the press. It then waits until the value differs by identity from the one before
		// and no editor is left open.
		Object before = onEdt(() -> table.getValueAt(row, 0));
		onEdt(() -> {
			Rectangle cell = table.getCellRect(row, 0, true);
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
				table.dispatchEvent(new MouseEvent(table, id, 0, id == MouseEvent.MOUSE_PRESSED
						? InputEvent.BUTTON1_DOWN_MASK : 0, cell.x + 5, cell.y + 5, 1, false, MouseEvent.BUTTON1));
			return null;
		});
		await(() -> table.getValueAt(row, 0) != before && !table.isEditing());
	}

	/** Fills the settings dialog opened by a tool bar button and confirms it. */
	static void inDialog(String toolTip, String title)
	{
		// click doesn't wait for the modal dialog, so window fetches it once shown; the last wait
		// ensures the dialog is closed before the caller checks the table.
		click(sidebar, toolTip);
		LayerSettingsDialog dialog = window(LayerSettingsDialog.class, null);
		onEdt(() -> {
			find(dialog, JTextField.class, null).setText(title);
			find(dialog, AbstractButton.class, "OK").doClick();
			return null;
		});
		await(() -> !dialog.isShowing());
	}

	static List<ModelingModel> models()
	{
		return onEdt(() -> {
			List<ModelingModel> r = new ArrayList<ModelingModel>();
			// Only modeling pages count, so other pages open in the main frame are skipped.
			for (Page p : Application.getMainFrame().getBinder().findAllPages())
				if (p instanceof ModelingPage)
					r.add(((ModelingPage) p).getModelingModel());
			return r;
		});
	}

	static List<String> rows()
	{
		return onEdt(() -> {
			List<String> r = new ArrayList<String>();
			for (int row = 0; row < table.getRowCount(); row++)
			{
				Object v = table.getValueAt(row, 1);
				// Layer rows hold a header in column 1; the fixed row's value is turned into text
				// with String.valueOf.
				r.add(v instanceof MTLayerTypeHeader ? ((MTLayerTypeHeader) v).getTitle() : String.valueOf(v));
			}
			return r;
		});
	}

	static List<String> layerRows()
	{
		List<String> r = rows();
		// Drops the fixed last row, leaving only the layer types in table order; the table always
		// has at least that row.
		r.remove(r.size() - 1);
		return r;
	}

	static List<String> storedTitles()
	{
		// The stored list is compared directly with the table order, so storage keeps layer types
		// top first.
		return onEdt(() -> titles(store.getCurrentRepository().findLayerTypes("PROCESS_MODEL")));
	}

	static List<String> titles(List<? extends MTLayerTypeHeader> types)
	{
		List<String> r = new ArrayList<String>();
		types.forEach(t -> r.add(t.getTitle()));
		return r;
	}
}
