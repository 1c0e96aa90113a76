/*
 * Draws a row of bars whose heights follow phase-shifted sine waves and animates them with a Swing
 * timer, started by start(). Each paint records where it was drawn; each tick repaints only those
 * places and forgets them, so animation goes on only while something keeps painting the icon.
 */
package se.pelrabex.mt.ui.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Icon;
import javax.swing.Timer;

/** Animated "loading" icon: bars growing and shrinking in turn; repaints where it was painted during the last frame. */
public class UIBarsLoadIcon implements Icon {

	private final Dimension size;
	private final int bars;
	/**
	 * Ticks every 80 ms on the event thread.
	 */
	private final Timer timer = new Timer(80, e -> nextFrame());
	/**
	 * Weak keys let components that go away be dropped from the map.
	 */
	private final Map<Component, Rectangle> painted = new WeakHashMap<>();
	private boolean started;
	private int frame;

	public UIBarsLoadIcon(Dimension size, int bars) {
		this.size = size;
		this.bars = bars;
	}

	public void start() {
		started = true;
		timer.start();
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		paintFrame(g, x, y);
		repaintOnNextFrame(c, new Rectangle(x, y, size.width, size.height));
	}

	void paintFrame(Graphics g, int x, int y) {
		// Bars alternate with equal gaps: width 30 and 3 bars give slot 6, bars at x, x + 12 and x
		// + 24.
		int slot = size.width / (2 * bars - 1);
		g.setColor(Color.GRAY);
		for (int i = 0; i < bars; i++) {
			// Height ranges from 35% to 100% of the icon; each bar lags the previous by 0.7
			// radians.
			int h = (int) (size.height * (0.35 + 0.65 * Math.abs(Math.sin(frame * 0.25 - i * 0.7))));
			g.fillRect(x + 2 * i * slot, y + (size.height - h) / 2, slot, h);
		}
	}

	void repaintOnNextFrame(Component c, Rectangle area) {
		if (c != null) {
			painted.put(c, area);
			// Restarts a stopped timer, but only after start() was called.
			if (started && !timer.isRunning()) {
				timer.start();
			}
		}
	}

	private void nextFrame() {
		frame++;
		// With nothing painted since the last tick, the timer stops until the next paint restarts
		// it.
		if (painted.isEmpty()) {
			timer.stop();
		}
		// Iterates a copy while the live map is emptied for the paints these repaints bring about.
		Map<Component, Rectangle> targets = Map.copyOf(painted);
		painted.clear();
		targets.forEach((c, area) -> c.repaint(area.x, area.y, area.width, area.height));
	}

	@Override
	public int getIconWidth() {
		return size.width;
	}

	@Override
	public int getIconHeight() {
		return size.height;
	}
}
