package galvovan.gui.objectinfo;

import static galvovan.gui.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import galvovan.Application;
import galvovan.ApplicationProfileDudemeister;
import galvovan.ApplicationPreference;
import galvovan.ApplicationProperties;
import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;

import java.awt.Component;
import java.awt.Rectangle;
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
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.ui.Binder;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.mt.shell.modeling.impl.ModelingPage;
import se.pelrabex.mt.ui.UIHyperlinkLabel;

/** The object-info sidebar of the main window, on a model "Orders" with symbols A (12 documents) and B. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ObjectInfoSidebarTest
{
	static MTStore store;
	static MTCompleteModel orders, other;
	static MTCompleteSymbol a, b;
	static long vertexA, vertexB;
	static List<Long> docs = new ArrayList<Long>();

	@BeforeAll
	static void openModel() throws Exception
	{
		store = openNewRepository("Info");
		onEdt(() -> {
			for (int i = 0; i < 12; i++)
				docs.add(store.getDocumentStore().createDocument("Doc " + (char) ('a' + i), "").getID());
			orders = store.getModelStore().createModel("PROCESS_MODEL", "Orders");
			MTCompleteVertex va = orders.addSymbol("PROCESS", "Receive order", new Rectangle(0, 0, 100, 50));
			MTCompleteVertex vb = orders.addSymbol("PROCESS", "Ship order", new Rectangle(200, 0, 100, 50));
			a = va.getSymbol();
			b = vb.getSymbol();
			vertexA = va.getID();
			vertexB = vb.getID();
			orders.addEdge("IS_FOLLOWED_BY", a.getID(), b.getID());
			orders.setDocumentIDs(docs.subList(0, 2));
			orders.setAttribute(store.getCurrentRepository().createAttributeType("Purpose", "se.pelrabex.plain.text", null),
					"Handle orders \r\n");
			orders.save();
			other = store.getModelStore().createModel("PROCESS_MODEL", "Other");
			other.addVertex(a.getID(), new Rectangle(0, 0, 100, 50));
			other.save();
			a.setDocumentIDs(docs);
			a.save();
			store.getCurrentRepository().createList("Systems", "PROCESS");
			ExtensionFramework.getService(Shell.class).showMainWindow();
			ExtensionFramework.getService(Shell.class).open(orders);
			return null;
		});
		await(() -> shown().contains("Purpose"));
	}

	@Test
	void selectedPageShowsTitlePropertiesDocumentsAndDescriptions()
	{
		select();
		await(() -> shown().containsAll(List.of("Title", "Properties", "Documents", "Purpose")));
		assertTrue(texts("Title").contains("Orders"));
		assertEquals(List.of("Doc a", "Doc b"), texts("Documents").subList(0, 2));
		assertEquals(List.of("Handle orders"), texts("Purpose"));
	}

	@Test
	void oneSymbolShowsItsTabsAndTwoShowTheModelAgain()
	{
		select(vertexA);
		await(() -> shown().containsAll(List.of("Participates in", "Relations", "Custom Relations")));
		assertTrue(texts("Title").contains("Receive order"));
		assertEquals(List.of("Orders", "Other"), texts("Participates in"));
		assertEquals(List.of("Receive order \u2192 Ship order"), texts("Relations"));
		assertEquals(List.of("Systems"), texts("Custom Relations"));
		select(vertexA, vertexB);
		await(() -> texts("Title").contains("Orders"));
		assertFalse(shown().contains("Participates in"));
	}

	@Test
	void aTabWithMoreThanTenEntriesShowsMoreAndThenAll()
	{
		select(vertexA);
		onEdt(() -> {
			ObjectInfoManager.instance().showInfo(panel().getModel().getCurrentObject(), true);
			return null;
		});
		await(() -> texts("Documents").size() == 11);
		assertEquals("Show all 12 (10 shown)", texts("Documents").get(10));
		click(label("Documents", "Show all 12 (10 shown)"));
		await(() -> texts("Documents").size() == 12);
		assertEquals("Doc l", texts("Documents").get(11));
	}

	@Test
	void aChangeOfTheShownSymbolMadeElsewhereReloadsIt()
	{
		select(vertexB);
		await(() -> texts("Title").contains("Ship order"));
		assertFalse(shown().contains("Responsible for document"));
		onEdt(() -> {
			MTCompleteSymbol copy = store.getSymbolStore().findSymbolHeaders(List.of(b.getID())).get(0).load();
			copy.setResponsibleForDocumentIDs(docs.subList(3, 5));
			copy.save();
			return null;
		});
		await(() -> texts("Responsible for document").equals(List.of("Doc d", "Doc e")));
	}

	@Test
	void clickingAListedModelOpensIt()
	{
		select(vertexA);
		await(() -> texts("Participates in").contains("Other"));
		click(label("Participates in", "Other"));
		await(() -> onEdt(() -> ((MTCompleteModel) binder().getSelectedPage().getContent()).getID() == other.getID()));
		onEdt(() -> {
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
		SwingUtilities.invokeLater(() -> find(tab, AbstractButton.class, null).doClick());
		JDialog dialog = window(JDialog.class, null);
		onEdt(() -> {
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
		List<OrderedObjectTabType> before = ApplicationProfileDudemeister.instance().getOrderedObjectTabTypes();
		onEdt(() -> {
			ObjectInfoSettings settings = (ObjectInfoSettings) ObjectInfoManager.instance().getSettings()
					.getEditorComponent();
			JTable table = find(settings, JTable.class, null);
			table.setValueAt(false, rowOf(table, "Properties"), 0);
			for (int row = rowOf(table, "Documents"); row > 0; row--)
				settings.shift(row, -1);
			ObjectInfoManager.instance().getSettings().saveSettings(settings);
			return null;
		});
		await(() -> !shown().isEmpty() && shown().get(0).equals("Documents") && shown().contains("Title"));
		assertFalse(shown().contains("Properties"));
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
		select(vertexA);
		await(() -> texts("Participates in").contains("Other"));
		DecoratorTab documents = tab("Documents");
		onEdt(() -> {
			// data of an object no longer shown arrives late: the tab keeps what it shows
			documents.infoLoaded(new ObjectInfoEvent(this, 1, b, ObjectInfoModel.State.SYMBOL, TabType.Documents,
					List.of(), 0));
			panel().disableUserInteraction();
			return null;
		});
		assertTrue(documents.isVisible());
		assertFalse(find(documents, AbstractButton.class, null).isVisible());
		click(label("Participates in", "Other"));
		onEdt(() -> null);
		assertEquals(orders.getID(), onEdt(() -> ((MTCompleteModel) binder().getSelectedPage().getContent()).getID()));
	}

	// --- helpers

	static Binder binder()
	{
		return Application.getMainFrame().getBinder();
	}

	static void select(Long... vertexIds)
	{
		onEdt(() -> {
			for (var p : binder().findAllPages())
				if (p instanceof ModelingPage && ((MTCompleteModel) p.getContent()).getID() == orders.getID())
				{
					((ModelingPage) p).select(List.of(vertexIds));
					return null;
				}
			throw new AssertionError("Orders not open");
		});
	}

	static ObjectInfoPanel panel()
	{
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
