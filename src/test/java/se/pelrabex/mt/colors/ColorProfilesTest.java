/*
 * Two end-to-end tests of colour schemes. The first goes through the main window's first menu, the
 * profiles manager and the scheme editor. It checks that a newly created and confirmed scheme
 * becomes the current repository's scheme, and that a second name differing only in letter case
 * triggers the duplicate-name message. The second calls the exporter and importer directly. It
 * checks that an exported scheme comes back under the title suffixed " (2)" with equal colours,
 * and that a file of plain text makes the import throw IOException.
 */
package se.pelrabex.mt.colors;

import static galvovan.gui.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import galvovan.Application;
import galvovan.repository.settings.ColorProfilesManager;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTColorScheme;
import se.pelrabex.extensions.store.MTColorSchemeHeader;
import se.pelrabex.extensions.store.MTServerStore;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.ui.Shell;

class ColorProfilesTest {

	@Test
	void aNewSchemeChosenWithOkBecomesTheRepositorysSchemeAndItsNameIsThenTaken() {
		MTStore store = openNewRepository("colors");
		// The lambda returns null because onEdt is given a value-returning body even when only a
		// side effect is wanted.
		onEdt(() -> {
			ExtensionFramework.getService(Shell.class).showMainWindow();
			return null;
		});
		// The next line dereferences the main frame, so the test waits until it exists.
		await(() -> Application.getMainFrame() != null);
		// The popup of menu 0 is obtained on the EDT, then the item labelled with the localized
		// "Color_profiles" text is clicked.
		click(onEdt(() -> Application.getMainFrame().getJMenuBar().getMenu(0).getPopupMenu()), text("Color_profiles"));
		ColorProfilesManager manager = window(ColorProfilesManager.class, null);
		JComboBox<?> combo = find(manager, JComboBox.class, null);
		// Schemes are created only once the manager's combo box is enabled.
		await(combo::isEnabled);

		// The nanoTime suffix keeps the title distinct from schemes already stored on the server.
		String name = "Night " + System.nanoTime();
		create(manager, name);
		click(window(ColorSchemeEditor.class, null), text("Ok"));
		MTColorSchemeHeader night = store.getServer().findColorScheme(name);
		// The selection is retried inside await until the combo actually reports the new scheme as
		// selected.
		await(() -> {
			combo.setSelectedItem(night);
			return night.equals(combo.getSelectedItem());
		});
		// The test expects the duplicate warning here, so a name differing only in case counts as
		// taken.
		create(manager, name.toUpperCase());
		assertEquals(text("A_profile_with_that_name_already_exists"), answer(text("OptionPane.okButtonText")));
		// Cancel closes the next option pane, so no second scheme is created.
		answer(text("OptionPane.cancelButtonText"));
		click(manager, text("Ok"));
		// The repository is read only after the manager has closed, after its Ok.
		await(() -> !manager.isDisplayable());
		assertEquals(night, store.getCurrentRepository().findColorScheme());
	}

	@Test
	void exportedSchemesComeBackUnderAFreeNameWithTheirColours() throws Exception {
		MTServerStore server = openNewRepository("colors").getServer();
		String title = "Scheme " + System.nanoTime();
		MTColorScheme scheme = server.createColorScheme();
		scheme.setTitle(title);
		scheme.setColorSchemeData(ColorSchemeEditor.format(Map.of(ColorSchemeEditor.BACKGROUND, Color.RED, "PROCESS", new Color(1, 2, 3))));
		scheme.save();

		File file = new File(Files.createTempDirectory("colors").toFile(), "schemes.colors");
		ColorSchemeExporter.export(List.of(server.findColorScheme(title)), file);
		// One scheme is imported. Its title is already taken by the original, so the copy is found
		// under "title (2)".
		assertEquals(1, ColorSchemeImporter.importFile(file));
		// expand() is called before the scheme data is read.
		Map<String, Color> imported = ColorSchemeEditor.parse(server.findColorScheme(title + " (2)").expand().getColorSchemeData());
		assertEquals(Map.of(ColorSchemeEditor.BACKGROUND, Color.RED, "PROCESS", new Color(1, 2, 3)), imported);
		// The imported copy is removed, and the lookup must then give null.
		server.findColorScheme(title + " (2)").remove();
		assertNull(server.findColorScheme(title + " (2)"));

		// The same file is overwritten with text that is not a profiles file, so the import must
		// fail with IOException.
		Files.writeString(file.toPath(), "not a color profiles file");
		assertThrows(java.io.IOException.class, () -> ColorSchemeImporter.importFile(file));
	}

	/** Asks the manager for a new scheme of that name. */
	private static void create(ColorProfilesManager manager, String name) {
		// After this prompt is answered, the scheme editor opens for a free name and the duplicate
		// warning appears for a taken one.
		click(manager, text("New_Profile"));
		JDialog input = window(JDialog.class, JOptionPane.class);
		onEdt(() -> {
			// The text field is filled on the EDT because it is a live Swing component.
			find(input, JTextField.class, null).setText(name);
			return null;
		});
		answer(text("OptionPane.okButtonText"));
	}
}
