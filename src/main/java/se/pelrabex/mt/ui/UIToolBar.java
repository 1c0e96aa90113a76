package se.pelrabex.mt.ui;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * Tool bar with a head group (top when vertical, left when horizontal) and a bottom group pushed to the far end.
 * Items added with the inherited add(...) come after the head group.
 */
public class UIToolBar extends JToolBar {

	private int head;
	private boolean glue;

	public UIToolBar(int orientation) {
		super(orientation);
		setFloatable(false);
		setRollover(true);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	}

	private JButton button(Action a) {
		JButton b = createActionComponent(a);
		b.setAction(a);
		b.setFocusable(false);
		return b;
	}

	private void addHead(Component c) {
		add(c, head++);
	}

	public void addTop(Action a) {
		addHead(button(a));
	}

	public void addTop(JComponent c) {
		addHead(c);
	}

	public void addLeft(Action a) {
		addHead(button(a));
	}

	public void addLeft(JComponent c) {
		addHead(c);
	}

	public void addSpaceLeft() {
		addHead(getOrientation() == HORIZONTAL ? Box.createHorizontalStrut(8) : Box.createVerticalStrut(8));
	}

	public void addBottom(Action a) {
		if (!glue) {
			add(getOrientation() == VERTICAL ? Box.createVerticalGlue() : Box.createHorizontalGlue());
			glue = true;
		}
		add(button(a));
	}
}
