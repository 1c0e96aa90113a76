/*
 * Counts nested start and stop calls from any thread and shows a dimming panel as the glass pane
 * of a UIBlurFrame while the count is above zero. start and stop change the count at once under
 * the object's lock, then pass the Swing work to the event thread, where each task reads the count
 * again to set visibility.
 */
package se.pelrabex.mt.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Busy/progress overlay on a UIBlurFrame: dims the frame's content and blocks
 * mouse input while work runs. Callable from any thread; start/stop are counted.
 */
public class UIProgressBar {

	private final UIBlurFrame owner;
	private final JPanel glass;
	private final JLabel label = new JLabel(" ", JLabel.CENTER);
	private final JProgressBar bar = new JProgressBar(0, 100);
	/**
	 * Number of start calls not yet matched by stop; read and written only under this object's
	 * lock.
	 */
	private int running;

	public UIProgressBar(UIBlurFrame owner) {
		this.owner = owner;
		glass = new JPanel(new GridBagLayout()) {
			@Override
			protected void paintComponent(Graphics g) {
				// Alpha 170 of 255 lets the frame's content show through, dimmed.
				g.setColor(new Color(255, 255, 255, 170));
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		};
		glass.setOpaque(false);
		// An empty listener still makes the panel take mouse events, so clicks never reach the
		// components below it.
		glass.addMouseListener(new MouseAdapter() {
		});
		final JPanel box = new JPanel(new VerticalLayout(6));
		box.setBorder(BorderFactory.createEmptyBorder(12, 16, 12, 16));
		bar.setPreferredSize(new java.awt.Dimension(280, 14));
		box.add(label);
		box.add(bar);
		glass.add(box);
	}

	/** Shows the overlay with a text; indeterminate. */
	public void start(final String text) {
		synchronized (this) {
			running++;
		}
		SwingUtilities.invokeLater(() -> {
			label.setText(text);
			bar.setIndeterminate(true);
			if (owner.getGlassPane() != glass)
				owner.setGlassPane(glass);
			// Visibility follows the count when the task runs: start followed at once by stop
			// leaves both tasks seeing zero, so the overlay stays hidden.
			glass.setVisible(isRunning());
		});
	}

	public void stop() {
		synchronized (this) {
			// Clamped so that an extra stop keeps the count at zero.
			running = Math.max(0, running - 1);
		}
		SwingUtilities.invokeLater(() -> glass.setVisible(isRunning()));
	}

	public synchronized boolean isRunning() {
		return running > 0;
	}
}
