package se.pelrabex.mt.tools.graphics;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/** Image helpers. */
public class GraphicsUtil {

	/** The image behind url, completely loaded; a blank transparent 32×32 image when it is missing or unreadable. */
	public static Image getLoadedImage(URL url) {
		if (url != null) {
			try {
				Image image = ImageIO.read(url);
				if (image != null) {
					return image;
				}
			} catch (IOException ex) {
				Logger.getLogger(GraphicsUtil.class.getName()).log(Level.FINE, "No image at " + url, ex);
			}
		}
		return new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
	}
}
