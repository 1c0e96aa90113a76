/*
 * Holds one or more images of the same icon and, at paint time, draws the smallest one wide enough
 * for the device scale. Images come from an array or from a URL plus its "@2x" sibling; all are
 * kept sorted by width, and the smallest sets the icon's size.
 */
package se.pelrabex.mt.ui.laf;

import galvovan.Main;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.Icon;

/**
 * Icon from a URL (with its "@2x" variant on HiDPI screens) or from ready images of several resolutions; painted
 * with the sharpest image for the device scale. A missing image gives a blank transparent 16×16 icon.
 */
public class HiDpiIcon implements Icon {

	/**
	 * Sorted by ascending width after init, and never empty.
	 */
	private final List<Image> images = new ArrayList<>();

	public HiDpiIcon(Image[] images) {
		for (Image i : images) {
			if (i != null) {
				this.images.add(i);
			}
		}
		init();
	}

	public HiDpiIcon(URL url) {
		add(url);
		// The "@2x" image is tried only when the base image loaded, the display is HiDPI and the
		// environment is not headless.
		if (url != null && !images.isEmpty() && !GraphicsEnvironment.isHeadless() && Main.isHiDPIDisplay()) {
			String spec = url.toString();
			int dot = spec.lastIndexOf('.');
			if (dot > spec.lastIndexOf('/')) {
				try {
					add(new URL(spec.substring(0, dot) + "@2x" + spec.substring(dot)));
				} catch (IOException ignored) {
				}
			}
		}
		init();
	}

	private void add(URL url) {
		try {
			Image image = url == null ? null : ImageIO.read(url);
			if (image != null) {
				images.add(image);
			}
		} catch (IOException ignored) {
		}
	}

	private void init() {
		if (images.isEmpty()) {
			// A blank image keeps images.get(0) valid for the size methods.
			images.add(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
		}
		images.sort(Comparator.comparingInt(i -> i.getWidth(null)));
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		int w = getIconWidth(), h = getIconHeight();
		double scale = g instanceof Graphics2D ? ((Graphics2D) g).getTransform().getScaleX() : 1;
		Image best = images.get(images.size() - 1);
		for (Image i : images) {
			// Picks the first image at least as wide as the scaled size: base 16 with a 32-wide
			// "@2x" at scale 1.5 needs 24, so 32 is used; at scale 3 none reach 48 and the largest
			// stays.
			if (i.getWidth(null) >= w * scale) {
				best = i;
				break;
			}
		}
		if (g instanceof Graphics2D) {
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		}
		g.drawImage(best, x, y, w, h, c);
	}

	@Override
	public int getIconWidth() {
		// The smallest image sets the logical size.
		return images.get(0).getWidth(null);
	}

	@Override
	public int getIconHeight() {
		return images.get(0).getHeight(null);
	}
}
