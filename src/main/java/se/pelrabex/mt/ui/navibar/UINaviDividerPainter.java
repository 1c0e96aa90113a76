package se.pelrabex.mt.ui.navibar;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/** Paints the divider of a {@link UINaviBar}; bounds and graphics are in the bar's coordinates. */
public interface UINaviDividerPainter {

	void paintDivider(Graphics2D g2, Rectangle bounds);
}
