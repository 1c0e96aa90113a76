// Stand-in for the PNG image export plug-in (not in the tree): draws a model's symbols as boxes with their titles
// and its edges as lines between the boxes, at the size given in the properties.
package se.pelrabex.mt.imageexport.png;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileNameExtensionFilter;

import se.pelrabex.extensions.imageexport.ModelImageExporter;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTEdgeHeader;
import se.pelrabex.extensions.store.MTLanguage;

public class PngModelImageExporter implements ModelImageExporter {

	private static final Pattern NUMBER = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
	private final FileNameExtensionFilter filter = new FileNameExtensionFilter("PNG image (*.png)", "png");

	@Override
	public FileNameExtensionFilter getFilter() {
		return filter;
	}

	@Override
	public String getMimeType() {
		return "image/png";
	}

	@Override
	public boolean isVisibleInUI() {
		return true;
	}

	@Override
	public void write(MTCompleteModel model, MTLanguage language, OutputStream out, Properties props) throws IOException {
		BufferedImage image = new BufferedImage(size(props.getProperty("width")), size(props.getProperty("height")),
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		Map<Long, Rectangle> boxes = new HashMap<>();
		for (MTCompleteVertex vertex : model.getVertices()) {
			boxes.putIfAbsent(vertex.getSymbol().getID(), vertex.getBounds());
		}
		g.setColor(Color.DARK_GRAY);
		g.setStroke(new BasicStroke(1.5f));
		for (MTEdgeHeader edge : model.getEdges()) {
			Rectangle from = boxes.get(edge.getFromSymbolID()), to = boxes.get(edge.getToSymbolID());
			if (from != null && to != null) {
				g.drawLine((int) from.getCenterX(), (int) from.getCenterY(), (int) to.getCenterX(), (int) to.getCenterY());
			}
		}
		boolean shadows = Boolean.parseBoolean(props.getProperty("use.shadows"));
		FontMetrics fm = g.getFontMetrics();
		for (MTCompleteVertex vertex : model.getVertices()) {
			Rectangle r = vertex.getBounds();
			if (shadows) {
				g.setColor(new Color(0, 0, 0, 60));
				g.fillRoundRect(r.x + 3, r.y + 3, r.width, r.height, 10, 10);
			}
			g.setColor(new Color(0xDDE8F5));
			g.fillRoundRect(r.x, r.y, r.width, r.height, 10, 10);
			g.setColor(new Color(0x2F4F7F));
			g.drawRoundRect(r.x, r.y, r.width, r.height, 10, 10);
			String title = vertex.getSymbol().getTitle();
			g.setColor(Color.BLACK);
			g.setClip(r);
			g.drawString(title, r.x + Math.max(2, (r.width - fm.stringWidth(title)) / 2),
					r.y + (r.height - fm.getHeight()) / 2 + fm.getAscent());
			g.setClip(null);
		}
		g.dispose();
		ImageIO.write(image, "png", out);
	}

	/** Pixels of a canonical length such as "320.0px" (at least 1). */
	private static int size(String length) {
		Matcher m = NUMBER.matcher(length == null ? "" : length);
		return m.find() ? Math.max(1, (int) Math.ceil(Double.parseDouble(m.group()))) : 1;
	}
}
