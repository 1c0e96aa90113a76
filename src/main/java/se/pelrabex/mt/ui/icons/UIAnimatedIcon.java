/*
 * Wraps a UIBarsLoadIcon so that each frame repaints the list or table that holds a renderer.
 */
package se.pelrabex.mt.ui.icons;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.CellRendererPane;
import javax.swing.Icon;

/** An animated icon for renderer cells: each frame repaints the cell in the list/table that painted it. */
public class UIAnimatedIcon implements Icon {

	private final UIBarsLoadIcon icon;

	public UIAnimatedIcon(UIBarsLoadIcon icon) {
		this.icon = icon;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		icon.paintFrame(g, x, y);
		Rectangle area = new Rectangle(x, y, getIconWidth(), getIconHeight());
		// Renderers are painted through a CellRendererPane, so the repaint goes to its parent,
		// with the area moved by the renderer's position: a renderer at (40, 20) painting the icon
		// at (2, 3) repaints (42, 23).
		if (c != null && c.getParent() instanceof CellRendererPane) {
			area.translate(c.getX(), c.getY());
			c = c.getParent().getParent();
		}
		icon.repaintOnNextFrame(c, area);
	}

	@Override
	public int getIconWidth() {
		return icon.getIconWidth();
	}

	@Override
	public int getIconHeight() {
		return icon.getIconHeight();
	}
}
