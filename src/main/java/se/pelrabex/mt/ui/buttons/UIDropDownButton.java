package se.pelrabex.mt.ui.buttons;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

/** Button that opens a popup menu of its actions. */
public class UIDropDownButton extends JButton {

	private final JPopupMenu popup = new JPopupMenu();

	public UIDropDownButton() {
		addActionListener(e -> {
			if (popup.getComponentCount() > 0) {
				popup.show(this, 0, getHeight());
			}
		});
	}

	public void addAction(Action a) {
		popup.add(a);
	}
}
