package galvovan.publish;

import static galvovan.publish.wizard.WizardDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import galvovan.ApplicationProperties;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTModelHeader;

/** Saving a model as an image. */
class ModelImageExporterHelperTest {

	@TempDir
	File dir;

	@Test
	void writesAPngOfTheModelsSizeShowingItsSymbolsAndRemembersTheFolder() throws Exception {
		MTModelHeader header = openDemoRepository().getModelStore().findModelHeaders().stream()
				.filter(h -> h.getTitle().equals("Order to delivery")).findFirst().get();
		SwingUtilities.invokeLater(() -> ModelImageExporterHelper.saveToImage(header));
		JDialog dialog = window(JDialog.class, JFileChooser.class);
		onEdt(() -> {
			JFileChooser chooser = find(dialog, JFileChooser.class, "");
			chooser.setSelectedFile(new File(dir, "order"));
			chooser.approveSelection();
			return null;
		});
		File file = new File(dir, "order.png");
		await(file::isFile);

		BufferedImage image = ImageIO.read(file);
		MTCompleteModel model = header.load();
		Rectangle bounds = model.getBounds();
		assertEquals(bounds.x + bounds.width, image.getWidth());
		assertEquals(bounds.y + bounds.height, image.getHeight());
		for (MTCompleteVertex vertex : model.getVertices()) {
			Rectangle box = vertex.getBounds();
			assertEquals(0xFFDDE8F5, image.getRGB(box.x + box.width / 2, box.y + 4), vertex.getSymbol().getTitle());
		}
		assertEquals(dir.getPath(), ApplicationProperties.getProperty("saveAsImagePath"));
	}
}
