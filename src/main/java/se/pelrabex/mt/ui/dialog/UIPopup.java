package se.pelrabex.mt.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import se.pelrabex.mt.tools.geom.ShapeTools;
import se.pelrabex.mt.tools.geom.ShapeTools.Direction;
import se.pelrabex.mt.ui.laf.UIColorScheme;

/**
 * Bubble popup anchored at a point of an invoker, with an arrow on the preferred side pointing at that point.
 * close(true) → onConfirm, close(false) (also Escape) → onCancel; when it loses focus to a window that is not its own
 * and is hideable, it hides and calls onHide.
 */
public abstract class UIPopup extends JDialog {

	private static final int ARROW = 10;
	private final boolean hideOnFocusLoss;
	private boolean hideable = true;
	private Direction arrow = Direction.TOP;
	private Point anchor;

	/**
	 * @param modal blocks the application while shown
	 * @param hideOnFocusLoss hides (onHide) when another window gets the focus
	 */
	protected UIPopup(boolean modal, boolean hideOnFocusLoss) {
		super((Window) null, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		this.hideOnFocusLoss = hideOnFocusLoss;
		setUndecorated(true);
		JPanel content = new JPanel(new BorderLayout()) {
			@Override
			protected void paintBorder(Graphics g) {
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setColor(UIColorScheme.PELRABEX_BORDER_COLOR);
				g2.draw(bubble(getWidth() - 1, getHeight() - 1));
				g2.dispose();
			}
		};
		setContentPane(content);
		updateInsets();
		addWindowFocusListener(new WindowAdapter() {
			@Override
			public void windowLostFocus(WindowEvent e) {
				if (hideable && UIPopup.this.hideOnFocusLoss && isVisible() && !isOwnWindow(e.getOppositeWindow())) {
					dispose();
					onHide();
				}
			}
		});
		content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		content.getActionMap().put("cancel", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close(false);
			}
		});
	}

	private boolean isOwnWindow(Window w) {
		for (; w != null; w = w.getOwner()) {
			if (w == this) {
				return true;
			}
		}
		return false;
	}

	private void updateInsets() {
		int t = arrow == Direction.TOP ? ARROW : 0, l = arrow == Direction.LEFT ? ARROW : 0;
		int b = arrow == Direction.BOTTOM ? ARROW : 0, r = arrow == Direction.RIGHT ? ARROW : 0;
		((JComponent) getContentPane()).setBorder(BorderFactory.createEmptyBorder(t + 6, l + 6, b + 6, r + 6));
	}

	/** Outline of the bubble (body and arrow) in a w×h box. */
	private Area bubble(int w, int h) {
		Rectangle body = new Rectangle(arrow == Direction.LEFT ? ARROW : 0, arrow == Direction.TOP ? ARROW : 0,
				w - (arrow == Direction.LEFT || arrow == Direction.RIGHT ? ARROW : 0),
				h - (arrow == Direction.TOP || arrow == Direction.BOTTOM ? ARROW : 0));
		Area area = new Area(new RoundRectangle2D.Float(body.x, body.y, body.width, body.height, 10, 10));
		int offset = arrow == Direction.TOP || arrow == Direction.BOTTOM ? body.width / 2 : body.height / 2;
		area.add(new Area(ShapeTools.createArrow(body, arrow, offset, ARROW)));
		return area;
	}

	public void setPreferredArrowDirection(Direction d) {
		arrow = d;
		updateInsets();
	}

	protected void setHideable(boolean hideable) {
		this.hideable = hideable;
	}

	/** Shows the popup with its arrow at (x, y) of the invoker. */
	public void show(Component invoker, int x, int y) {
		anchor = new Point(x, y);
		SwingUtilities.convertPointToScreen(anchor, invoker);
		pack();
		place();
		setVisible(true);
	}

	/** Places the popup again after its size changed (its arrow stays at the anchor). */
	public void reposition(Rectangle oldBounds) {
		if (anchor == null) {
			setLocation(oldBounds.getLocation());
		} else {
			place();
		}
	}

	private void place() {
		int w = getWidth(), h = getHeight();
		switch (arrow) {
			case TOP: setLocation(anchor.x - w / 2, anchor.y); break;
			case BOTTOM: setLocation(anchor.x - w / 2, anchor.y - h); break;
			case LEFT: setLocation(anchor.x, anchor.y - h / 2); break;
			default: setLocation(anchor.x - w, anchor.y - h / 2);
		}
		GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		if (device.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSPARENT)) {
			setShape(bubble(w, h));
		}
	}

	/** Hides the popup and calls onConfirm (true) or onCancel (false). */
	protected void close(boolean confirm) {
		dispose();
		if (confirm) {
			onConfirm();
		} else {
			onCancel();
		}
	}

	protected abstract void onConfirm();

	protected abstract void onCancel();

	/** Called when the popup was hidden from outside (focus moved elsewhere), never after close(). */
	protected abstract void onHide();
}
