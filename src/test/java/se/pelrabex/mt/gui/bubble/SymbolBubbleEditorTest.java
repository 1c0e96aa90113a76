package se.pelrabex.mt.gui.bubble;

import static org.junit.jupiter.api.Assertions.assertEquals;

import galvovan.AppData;
import galvovan.Application;
import galvovan.ApplicationProfileDudemeister;
import galvovan.RepositoryConfigurationDudemeister;
import galvovan.language.Babel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTStore;

class SymbolBubbleEditorTest {

	private static MTCompleteModel model;

	@BeforeAll
	static void openRepository() throws Exception {
		if (!ExtensionFramework.isStarted()) {
			System.setProperty("user.home", Files.createTempDirectory("bubble").toString());
			new AppData(Application.getVersion());
			ApplicationProfileDudemeister.initProfile();
			Babel.getInstance();
			ExtensionFramework.start();
			RepositoryConfigurationDudemeister.init(ExtensionFramework.getStore());
		}
		MTStore store = ExtensionFramework.getStore();
		store.openRepository(store.createRepository(null, "Bubble " + System.nanoTime(), null, false));
		model = store.getModelStore().createModel("PROCESS_MODEL", "Sales");
		for (String title : new String[]{"Check order", "Reorder stock", "Order handling", "Invoice", "Late order"}) {
			model.addSymbol("PROCESS", title, new Rectangle(0, 0, 80, 40));
		}
		model.save();
	}

	@Test
	void typingListsMatchesBestFirstAndPickingOneReplaces() throws Exception {
		Bubble bubble = show("order");
		long end = System.currentTimeMillis() + 10_000;
		List<?> rows = List.of();
		while ((rows.isEmpty() || !(rows.get(0) instanceof SearchMatch)) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			rows = onEdt(() -> rows(bubble));
		}
		assertEquals(List.of("Order handling", "Late order", "Reorder stock"),
				rows.stream().map(row -> ((SearchMatch) row).getTitle()).toList());
		onEdt(() -> press(bubble, "DOWN") && press(bubble, "ENTER"));
		assertEquals(List.of(((SearchMatch) rows.get(0)).getID()), bubble.told);
	}

	@Test
	void enterRenamesWithTheEditedFontAndEscapeCancels() throws Exception {
		Bubble renamed = show("Check orders");
		onEdt(() -> {
			renamed.setShowTextSettings(true);
			find(renamed.getContentPane(), JToggleButton.class, 1).doClick();
			return press(renamed, "ENTER");
		});
		assertEquals(List.of("Check orders", true), renamed.told);
		Bubble cancelled = show("Something else");
		onEdt(() -> {
			((JComponent) cancelled.getContentPane()).getActionMap().get("cancel").actionPerformed(null);
			return true;
		});
		assertEquals(List.of("cancel"), cancelled.told);
	}

	/** A bubble on "Check order" that records what it was told. */
	private static class Bubble extends SymbolBubbleEditor<Object> {
		final List<Object> told = new ArrayList<>();

		Bubble(MTCompleteSymbol symbol) {
			super(model, null, symbol.getTitle(), new StoreSearchMatchListFactory(symbol),
					new Font(Font.DIALOG, Font.PLAIN, 12), Color.BLACK, true);
		}

		@Override
		protected void onChange(String newText, Font font, Color color, boolean colorEdited) {
			told.add(newText);
			told.add(font.isBold());
		}

		@Override
		protected void onReplace(long id, Font font, Color color, boolean colorEdited) {
			told.add(id);
		}

		@Override
		protected void onCancel() {
			told.add("cancel");
		}
	}

	private static Bubble show(String typed) throws Exception {
		return onEdt(() -> {
			JFrame frame = new JFrame();
			frame.setBounds(100, 100, 400, 300);
			frame.setVisible(true);
			Bubble bubble = new Bubble(model.getVertices().stream().map(v -> v.getSymbol())
					.filter(symbol -> symbol.getTitle().equals("Check order")).findFirst().get());
			bubble.show(frame, 200, 50);
			find(bubble.getContentPane(), JTextField.class, 0).setText(typed);
			return bubble;
		});
	}

	private static boolean press(Bubble bubble, String key) {
		JTextField field = find(bubble.getContentPane(), JTextField.class, 0);
		field.getActionMap().get(field.getInputMap().get(KeyStroke.getKeyStroke(key))).actionPerformed(null);
		return true;
	}

	private static List<?> rows(Bubble bubble) {
		for (Window w : bubble.getOwnedWindows()) {
			if (w instanceof JWindow && w.isVisible()) {
				return find((JWindow) w, CompletionList.class, 0).getRows();
			}
		}
		return List.of();
	}

	/** The n-th component of a type in the tree of c. */
	private static <T> T find(Container c, Class<T> type, int n) {
		List<Component> found = new ArrayList<>();
		collect(c, type, found);
		return type.cast(found.get(n));
	}

	private static void collect(Container c, Class<?> type, List<Component> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(child);
			}
			if (child instanceof Container) {
				collect((Container) child, type, found);
			}
		}
	}

	private static <T> T onEdt(Callable<T> job) throws Exception {
		FutureTask<T> task = new FutureTask<>(job);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}
}
