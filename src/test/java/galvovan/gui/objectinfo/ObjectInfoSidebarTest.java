/*
 * Drives the main window's object-info sidebar on a new repository imported from orders.mtr. Tests
 * select the page or symbol boxes with synthetic mouse presses, then read the visible tabs' titles
 * and texts back on the event thread. openModel loads the first two models, opens the first in the
 * shell and waits for its descriptions. All tests then share that window, its selection and the
 * static fields. Methods without @Order get JUnit's default middle order, so the read-only test,
 * marked Integer.MAX_VALUE, runs last because it disables interaction on the shared panel.
 */
package galvovan.gui.objectinfo;

import static galvovan.gui.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import galvovan.Application;
import galvovan.ApplicationProfileDudemeister;
import galvovan.ApplicationPreference;
import galvovan.ApplicationProperties;
import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.ui.Binder;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.mt.ui.UIHyperlinkLabel;

/** The object-info sidebar of the main window, on a model "Orders" with symbols A (12 documents) and B. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ObjectInfoSidebarTest
{
	/**
	 * Set once in openModel and shared by every test.
	 */
	static MTStore store;
	static MTCompleteModel orders, other;
	static MTCompleteSymbol b;
	/** x of the boxes of A (0 to 100) and B (200 to 300) on the page, which draws the model 20 pixels in. */
	static final int A = 70, B = 270;

	@BeforeAll
	static void openModel() throws Exception
	{
		store = openNewRepository("Info");
		onEdt(() -> {
			// Header order is taken as it comes: the first is Orders and the second is Other. The
			// second vertex of Orders holds symbol B.
			orders = store.getModelStore().findModelHeaders().get(0).load();
			other = store.getModelStore().findModelHeaders().get(1).load();
			b = orders.getVertices().get(1).getSymbol();
			ExtensionFramework.getService(Shell.class).showMainWindow();
			ExtensionFramework.getService(Shell.class).open(orders);
			return null;
		});
		// Purpose is the descriptions tab of the page, so once it shows, the sidebar has loaded.
		await(() -> shown().contains("Purpose"));
	}

	@Test
	void selectedPageShowsTitlePropertiesDocumentsAndDescriptions()
	{
		// With no boxes, only the press off the boxes is made, which selects the page itself.
		select();
		await(() -> shown().containsAll(List.of("Title", "Properties", "Documents", "Purpose")));
		assertTrue(texts("Title").contains("Orders"));
		assertEquals(List.of("Doc a", "Doc b"), texts("Documents").subList(0, 2));
		assertEquals(List.of("Handle orders"), texts("Purpose"));
	}

	@Test
	void oneSymbolShowsItsTabsAndTwoShowTheModelAgain()
	{
		select(A);
		await(() -> shown().containsAll(List.of("Participates in", "Relations", "Custom Relations", "Responsible for document")));
		assertTrue(texts("Title").contains("Receive order"));
		assertEquals(List.of("Doc d", "Doc e"), texts("Responsible for document"));
		assertEquals(List.of("Orders", "Other"), texts("Participates in"));
		assertEquals(List.of("Receive order \u2192 Ship order"), texts("Relations"));
		assertEquals(List.of("Systems"), texts("Custom Relations"));
		// Selecting both boxes shows the model again, so the symbol-only tab disappears.
		select(A, B);
		await(() -> texts("Title").contains("Orders"));
		assertFalse(shown().contains("Participates in"));
	}

	@Test
	void aTabWithMoreThanTenEntriesShowsMoreAndThenAll()
	{
		select(A);
		onEdt(() -> {
			// The current object's info is shown again. Afterwards Documents holds ten of A's
			// twelve entries plus a show-all label, giving 11 texts.
			ObjectInfoManager.instance().showInfo(panel().getModel().getCurrentObject(), true);
			return null;
		});
		await(() -> texts("Documents").size() == 11);
		assertEquals("Show all 12 (10 shown)", texts("Documents").get(10));
		// Clicking the show-all label expands the list to all 12, ending with Doc l.
		click(label("Documents", "Show all 12 (10 shown)"));
		await(() -> texts("Documents").size() == 12);
		assertEquals("Doc l", texts("Documents").get(11));
	}

	@Test
	void aChangeOfTheShownSymbolMadeElsewhereReloadsIt()
	{
		select(B);
		await(() -> texts("Title").contains("Ship order"));
		assertFalse(shown().contains("Documents"));
		onEdt(() -> {
			// A separate copy of B is loaded, changed and saved. The sidebar, still showing B,
			// must pick up the two new document IDs without a new selection.
			MTCompleteSymbol copy = store.getSymbolStore().findSymbolHeaders(List.of(b.getID())).get(0).load();
			copy.setDocumentIDs(List.of(23L, 24L));
			copy.save();
			return null;
		});
		await(() -> texts("Documents").equals(List.of("Doc d", "Doc e")));
	}

	@Test
	void clickingAListedModelOpensIt()
	{
		select(A);
		await(() -> texts("Participates in").contains("Other"));
		click(label("Participates in", "Other"));
		// The nested onEdt runs its call directly, because await already checks the condition on
		// the event thread.
		await(() -> onEdt(() -> ((MTCompleteModel) binder().getSelectedPage().getContent()).getID() == other.getID()));
		onEdt(() -> {
			// Orders is reopened so later tests find it on the selected page.
			ExtensionFramework.getService(Shell.class).open(orders);
			return null;
		});
	}

	@Test
	void theDocumentsEditButtonOpensTheShellEditorAndTheTabFollows() throws Exception
	{
		select();
		await(() -> texts("Documents").size() == 2);
		DecoratorTab tab = tab("Documents");
		// Clicked later, so the modal editor it opens does not block this thread.
		SwingUtilities.invokeLater(() -> find(tab, AbstractButton.class, null).doClick());
		JDialog dialog = window(JDialog.class, null);
		onEdt(() -> {
			// Ticks the first column of the third row, which should add a third document to the
			// tab.
			find(dialog, JTable.class, null).setValueAt(true, 2, 0);
			find(dialog, AbstractButton.class, "OK").doClick();
			return null;
		});
		await(() -> texts("Documents").equals(List.of("Doc a", "Doc b", "Doc c")));
	}

	@Test
	void theGearHidesAndReordersTabsAndTheOrderIsStored()
	{
		select();
		// Kept so the order can be put back at the end, since other tests expect Title first.
		List<OrderedObjectTabType> before = ApplicationProfileDudemeister.instance().getOrderedObjectTabTypes();
		onEdt(() -> {
			ObjectInfoSettings settings = (ObjectInfoSettings) ObjectInfoManager.instance().getSettings()
					.getEditorComponent();
			JTable table = find(settings, JTable.class, null);
			table.setValueAt(false, rowOf(table, "Properties"), 0);
			table.setValueAt(false, rowOf(table, "Descriptions"), 0);
			// Moves Documents up one row at a time until it is at row 0.
			for (int row = rowOf(table, "Documents"); row > 0; row--)
				settings.shift(row, -1);
			ObjectInfoManager.instance().getSettings().saveSettings(settings);
			return null;
		});
		// The list can be empty while the panel rebuilds, hence the isEmpty check before get(0).
		await(() -> !shown().isEmpty() && shown().get(0).equals("Documents") && shown().contains("Title"));
		assertFalse(shown().contains("Properties"));
		assertNull(tab("Purpose"), "hidden descriptions are not in the panel");
		assertTrue(ApplicationProperties.getProperty(ApplicationPreference.OrderedObjectTabTypes.toString())
				.startsWith(TabType.Documents + "/1#"));
		onEdt(() -> {
			ApplicationProfileDudemeister.instance().setOrderedObjectTabTypes(before);
			ObjectInfoManager.instance().showInfo(orders, true);
			return null;
		});
		await(() -> shown().get(0).equals("Title"));
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void readOnlyPanelOpensNothingAndAStaleResultIsIgnored()
	{
		select(A);
		await(() -> texts("Participates in").contains("Other"));
		DecoratorTab documents = tab("Documents");
		onEdt(() -> {
			// data of an object no longer shown arrives late: the tab keeps what it shows
			documents.infoLoaded(new ObjectInfoEvent(this, 1, b, ObjectInfoModel.State.SYMBOL, TabType.Documents,
					List.of(), 0));
			// With interaction disabled, the edit button must be hidden and the model link must
			// not open Other.
			panel().disableUserInteraction();
			return null;
		});
		assertTrue(documents.isVisible());
		assertFalse(find(documents, AbstractButton.class, null).isVisible());
		click(label("Participates in", "Other"));
		// Runs an empty task on the event thread so anything the click queued there has run before
		// the check.
		onEdt(() -> null);
		assertEquals(orders.getID(), onEdt(() -> ((MTCompleteModel) binder().getSelectedPage().getContent()).getID()));
	}

	// --- helpers

	static Binder binder()
	{
		return Application.getMainFrame().getBinder();
	}

	/** Presses the mouse on the shown page off the boxes, then on each box (with Ctrl from the second). */
	static void select(int... boxes)
	{
		onEdt(() -> {
			Component page = (Component) binder().getSelectedPage();
			// At i = -1 the press is at x 5, off the boxes. From i = 1 on, Ctrl is held so each
			// box adds to the selection, and every press is at y 45. Example: select(A, B) presses
			// at 5, then 70, then 270 with Ctrl.
			for (int i = -1; i < boxes.length; i++)
				page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_PRESSED, 0, i > 0 ? InputEvent.CTRL_DOWN_MASK : 0,
						i < 0 ? 5 : boxes[i], 45, 1, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	static ObjectInfoPanel panel()
	{
		// The manager's panel is a scroll pane whose view is the info panel.
		return (ObjectInfoPanel) ((JScrollPane) ObjectInfoManager.instance().getPanel()).getViewport().getView();
	}

	static List<String> shown()
	{
		return onEdt(() -> {
			List<String> r = new ArrayList<String>();
			for (Component c : panel().getComponents())
				if (c instanceof DecoratorTab && c.isVisible())
					r.add(((DecoratorTab) c).getTitle());
			return r;
		});
	}

	static DecoratorTab tab(String title)
	{
		return onEdt(() -> {
			for (Component c : panel().getComponents())
				if (c instanceof DecoratorTab && ((DecoratorTab) c).getTitle().equals(title))
					return (DecoratorTab) c;
			return null;
		});
	}

	/** Texts of the labels and text fields in a visible tab's content. */
	static List<String> texts(String title)
	{
		return onEdt(() -> {
			List<String> r = new ArrayList<String>();
			DecoratorTab t = tab(title);
			// A missing or hidden tab gives an empty list, and labels without text are skipped.
			if (t != null && t.isVisible())
				for (Component c : all(t.getDelegate(), Component.class, null))
					if (c instanceof JLabel && ((JLabel) c).getText() != null)
						r.add(((JLabel) c).getText());
					else if (c instanceof JTextComponent)
						r.add(((JTextComponent) c).getText());
			return r;
		});
	}

	static UIHyperlinkLabel label(String tab, String text)
	{
		return onEdt(() -> find(tab(tab).getDelegate(), UIHyperlinkLabel.class, text));
	}

	static void click(Component c)
	{
		onEdt(() -> {
			// Dispatched synchronously on the event thread at 1,1 inside the component.
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	static int rowOf(JTable table, String text)
	{
		for (int row = 0; row < table.getRowCount(); row++)
			if (text.equals(table.getValueAt(row, 1)))
				return row;
		return -1;
	}
}
