/*
 * Two GUI tests. The first opens the demo repository's "Order to delivery" model and double-clicks
 * a point on its modeling page. It then edits the title in the bubble editor that appears and
 * polls until the local repository file contains the new quoted title. The second builds a
 * UnicodePicker, clears its block list selection and expects the character table to have no rows.
 */
package se.pelrabex.mt.gui.bubble;

import static galvovan.gui.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import galvovan.Application;
import galvovan.ApplicationProfileDudemeister;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.mt.shell.modeling.impl.ModelingPage;
import se.pelrabex.mt.unicode.picker.UnicodePicker;

class SymbolBubbleEditorTest {

	/** Double-clicks "Receive order" in the demo's "Order to delivery", types a new title, presses Enter: it is saved. */
	@Test
	void theTitleTypedInTheShellsBubbleIsStored() {
		MTStore store = openDemoRepository();
		onEdt(() -> {
			ExtensionFramework.getService(Shell.class).showMainWindow();
			// Every model header with that exact title is opened.
			store.getModelStore().findModelHeaders().stream().filter(m -> m.getTitle().equals("Order to delivery"))
					.forEach(Application::open);
			return null;
		});
		// The cast on the next block is only valid once the selected page is a ModelingPage.
		await(() -> Application.getMainFrame().getBinder().getSelectedPage() instanceof ModelingPage);
		onEdt(() -> {
			ModelingPage page = (ModelingPage) Application.getMainFrame().getBinder().getSelectedPage();
			// A synthetic MOUSE_CLICKED event with click count 2 and BUTTON1. The point 260,50
			// must fall on the symbol for the bubble editor to open.
			page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_CLICKED, 0, 0, 260, 50, 2, false, MouseEvent.BUTTON1));
			return null;
		});
		SymbolBubbleEditor<?> bubble = window(SymbolBubbleEditor.class, null);
		onEdt(() -> {
			JTextField field = find(bubble.getContentPane(), JTextField.class, null);
			field.setText("Receive and confirm order");
			// The action bound to Enter in the field's input map is run directly, with a null
			// event, instead of posting a key stroke.
			field.getActionMap().get(field.getInputMap().get(KeyStroke.getKeyStroke("ENTER"))).actionPerformed(null);
			return null;
		});
		// The file is the current repository's ID plus ".2cr", under the local repository path.
		File file = new File(ApplicationProfileDudemeister.instance().getLocalRepositoryPath(),
				store.getCurrentRepository().getID() + ".2cr");
		// The file is re-read until the title appears as a quoted string, because the save is not
		// awaited directly.
		await(() -> Files.readString(file.toPath()).contains("\"Receive and confirm order\""));
	}

	/** The text settings' character picker with its block deselected (Ctrl+click) shows an empty grid. */
	@Test
	void theUnicodePickerWithNoBlockSelectedShowsNoCharacters() {
		onEdt(() -> {
			// This listener ignores picked characters.
			UnicodePicker picker = new UnicodePicker(picked -> {
			});
			find(picker, JList.class, null).clearSelection();
			// The check runs in the same EDT call as the deselection, so the table must empty
			// synchronously.
			assertEquals(0, find(picker, JTable.class, null).getRowCount());
			return null;
		});
	}
}
