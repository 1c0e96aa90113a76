package se.pelrabex.mt.gui.bubble;

import static galvovan.gui.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JWindow;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteSymbol;

class SymbolBubbleEditorTest {

	private static MTCompleteModel model;

	@BeforeAll
	static void openRepository() {
		model = openNewRepository("Bubble").getModelStore().createModel("PROCESS_MODEL", "Sales");
		for (String title : new String[]{"Check order", "Reorder stock", "Order handling", "Invoice", "Late order"}) {
			model.addSymbol("PROCESS", title, new Rectangle(0, 0, 80, 40));
		}
		model.save();
	}

	@Test
	void typingListsMatchesBestFirstAndPickingOneReplaces() throws Exception {
		Bubble bubble = show("order");
		await(() -> !rows(bubble).isEmpty() && rows(bubble).get(0) instanceof SearchMatch);
		List<?> rows = onEdt(() -> rows(bubble));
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
			all(renamed.getContentPane(), JToggleButton.class, null).get(1).doClick();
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
			find(bubble.getContentPane(), JTextField.class, null).setText(typed);
			return bubble;
		});
	}

	private static boolean press(Bubble bubble, String key) {
		JTextField field = find(bubble.getContentPane(), JTextField.class, null);
		field.getActionMap().get(field.getInputMap().get(KeyStroke.getKeyStroke(key))).actionPerformed(null);
		return true;
	}

	private static List<?> rows(Bubble bubble) {
		for (Window w : bubble.getOwnedWindows()) {
			if (w instanceof JWindow && w.isVisible()) {
				return find((JWindow) w, CompletionList.class, null).getRows();
			}
		}
		return List.of();
	}
}
