/*
 * Adds a mixed state to a check box, kept in its own flag and shown with MIXED_ICON; any change of
 * selection clears the flag.
 */
package se.pelrabex.mt.ui.buttons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;

/** Check box with a third, mixed state (a value that differs across several objects); a click makes it plain. */
public class UIMultiValueCheckBox extends JCheckBox {

	public enum State {
		SELECTED, UNSELECTED, MIXED
	}

	private static final Icon MIXED_ICON = new Icon() {
		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			// Paints the look and feel's normal check box icon first, then a bar across its
			// middle: for a 13×13 icon, a 7×2 bar at (x + 3, y + 5).
			UIManager.getIcon("CheckBox.icon").paintIcon(c, g, x, y);
			g.setColor(c.isEnabled() ? Color.DARK_GRAY : Color.GRAY);
			g.fillRect(x + 3, y + getIconHeight() / 2 - 1, getIconWidth() - 6, 2);
		}

		@Override
		public int getIconWidth() {
			return UIManager.getIcon("CheckBox.icon").getIconWidth();
		}

		@Override
		public int getIconHeight() {
			return UIManager.getIcon("CheckBox.icon").getIconHeight();
		}
	};

	private boolean mixed;

	public UIMultiValueCheckBox(String text, State initial) {
		super(text);
		// From mixed, the box is unselected, so a click selects it, fires this listener and gives
		// SELECTED.
		addItemListener(e -> setMixed(false));
		setState(initial);
	}

	public State getState() {
		return mixed ? State.MIXED : isSelected() ? State.SELECTED : State.UNSELECTED;
	}

	public void setState(State state) {
		// Selection is set before the flag because setSelected can fire the item listener, which
		// would clear a mixed flag set earlier.
		setSelected(state == State.SELECTED);
		setMixed(state == State.MIXED);
	}

	private void setMixed(boolean mixed) {
		this.mixed = mixed;
		// A null icon brings back the look and feel's own check box icon.
		setIcon(mixed ? MIXED_ICON : null);
	}
}
