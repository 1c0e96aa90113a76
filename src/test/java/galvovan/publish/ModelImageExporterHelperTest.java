/*
 * Saves the demo model "Order to delivery" as an image through the exporter's file chooser, then
 * checks the written PNG and the remembered folder.
 */
package galvovan.publish;

import static galvovan.gui.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import galvovan.ApplicationProperties;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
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
		// Started later so the modal chooser it shows does not block; choose then answers it.
		SwingUtilities.invokeLater(() -> ModelImageExporterHelper.saveToImage(header));
		// The name is given without an extension, and the file is expected as order.png.
		choose(new File(dir, "order"));
		File file = new File(dir, "order.png");
		await(file::isFile);

		BufferedImage image = ImageIO.read(file);
		MTCompleteModel model = header.load();
		Rectangle bounds = model.getBounds();
		// The image spans from the origin to the far edges of the model's bounds, not only their
		// width and height.
		assertEquals(bounds.x + bounds.width, image.getWidth());
		assertEquals(bounds.y + bounds.height, image.getHeight());
		for (MTCompleteVertex vertex : model.getVertices()) {
			Rectangle box = vertex.getBounds();
			// Each box is sampled at its horizontal centre, 4 pixels below its top edge, against a
			// fixed colour value.
			assertEquals(0xFFDDE8F5, image.getRGB(box.x + box.width / 2, box.y + 4), vertex.getSymbol().getTitle());
		}
		assertEquals(dir.getPath(), ApplicationProperties.getProperty("saveAsImagePath"));
	}
}
