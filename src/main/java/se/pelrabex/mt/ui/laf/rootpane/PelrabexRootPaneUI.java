package se.pelrabex.mt.ui.laf.rootpane;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicRootPaneUI;

/**
 * Root pane UI of the program's frames. The icon action (e.g. About) stands for a click on the window icon; the
 * platform title bar gives no access to its icon, so F12 in the window runs it.
 */
public class PelrabexRootPaneUI extends BasicRootPaneUI {

	private static final String ICON_ACTION = "pelrabex.iconAction";
	private JRootPane rootPane;
	private Action iconAction;

	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
		rootPane = (JRootPane) c;
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0), ICON_ACTION);
		rootPane.getActionMap().put(ICON_ACTION, new javax.swing.AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (iconAction != null && iconAction.isEnabled()) {
					Window w = SwingUtilities.getWindowAncestor(rootPane);
					iconAction.actionPerformed(new ActionEvent(w != null ? w : rootPane, ActionEvent.ACTION_PERFORMED, ICON_ACTION));
				}
			}
		});
	}

	@Override
	public void uninstallUI(JComponent c) {
		rootPane.getActionMap().remove(ICON_ACTION);
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0));
		super.uninstallUI(c);
	}

	public void setIconAction(Action action) {
		iconAction = action;
	}
}
