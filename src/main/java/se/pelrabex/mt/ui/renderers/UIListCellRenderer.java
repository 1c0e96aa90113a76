/*
 * Renders list rows with padding and keeps the row under the mouse in a client property of the
 * list, which subclasses read through isHover. The first render or isHover call on a list installs
 * a single mouse listener, marked by that property being present. The listener updates the row and
 * repaints the list when the row changes.
 */
package se.pelrabex.mt.ui.renderers;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/** List renderer with padding that knows which row the mouse is over (see isHover). */
public class UIListCellRenderer extends DefaultListCellRenderer {

	private static final String HOVER = "UIListCellRenderer.hoverIndex";

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		install(list);
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 6));
		return this;
	}

	protected boolean isHover(JList<?> list, int index) {
		install(list);
		return Integer.valueOf(index).equals(list.getClientProperty(HOVER));
	}

	private static void install(JList<?> list) {
		if (list.getClientProperty(HOVER) != null) {
			return;
		}
		list.putClientProperty(HOVER, -1);
		MouseAdapter tracker = new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				int i = list.locationToIndex(e.getPoint());
				// locationToIndex returns the nearest row even in the empty space below the last
				// row; the bounds check makes that space count as no row.
				if (i >= 0 && !list.getCellBounds(i, i).contains(e.getPoint())) {
					i = -1;
				}
				set(i);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				set(-1);
			}

			private void set(int index) {
				Object old = list.getClientProperty(HOVER);
				// The list is repainted only when the hovered row actually changes, not on every
				// mouse move.
				if (!Integer.valueOf(index).equals(old)) {
					list.putClientProperty(HOVER, index);
					list.repaint();
				}
			}
		};
		list.addMouseListener(tracker);
		list.addMouseMotionListener(tracker);
	}
}
