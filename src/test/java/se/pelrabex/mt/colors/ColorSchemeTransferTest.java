package se.pelrabex.mt.colors;

import static galvovan.gui.GuiTestSupport.await;
import static galvovan.gui.GuiTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import galvovan.gui.GuiTestSupport;
import galvovan.util.progressbar.DefaultProgressBarMediator;
import galvovan.util.progressbar.ProgressBarDialog;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

import se.pelrabex.extensions.store.MTColorScheme;
import se.pelrabex.extensions.store.MTServerStore;

class ColorSchemeTransferTest {

	@Test
	void exportedSchemesComeBackUnderAFreeNameWithTheirColours() throws Exception {
		MTServerStore server = GuiTestSupport.openNewRepository("colors").getServer();
		String title = "Scheme " + System.nanoTime();
		MTColorScheme scheme = server.createColorScheme();
		scheme.setTitle(title);
		scheme.setColorSchemeData(ColorSchemeEditor.format(Map.of(ColorSchemeEditor.BACKGROUND, Color.RED, "PROCESS", new Color(1, 2, 3))));
		scheme.save();

		File file = new File(Files.createTempDirectory("colors").toFile(), "schemes.colors");
		ColorSchemeExporter.export(List.of(server.findColorScheme(title)), file);
		assertEquals(1, ColorSchemeImporter.importFile(file));
		Map<String, Color> imported = ColorSchemeEditor.parse(server.findColorScheme(title + " (2)").expand().getColorSchemeData());
		assertEquals(Map.of(ColorSchemeEditor.BACKGROUND, Color.RED, "PROCESS", new Color(1, 2, 3)), imported);

		Files.writeString(file.toPath(), "not a color profiles file");
		assertThrows(java.io.IOException.class, () -> ColorSchemeImporter.importFile(file));
	}

	@Test
	void theProgressDialogStaysUntilTheLastOverlappingWorkerHidesIt() throws Exception {
		DefaultProgressBarMediator mediator = new DefaultProgressBarMediator();
		ProgressBarDialog dialog = onEdt(() -> ProgressBarDialog.createDialog(mediator, new JDialog()));
		mediator.showDialog();
		mediator.showDialog();
		await(dialog::isShowing);
		mediator.hideDialog(false);
		Thread.sleep(300);
		assertTrue(onEdt(dialog::isShowing));
		mediator.hideDialog(false);
		await(() -> !dialog.isShowing());
	}
}
