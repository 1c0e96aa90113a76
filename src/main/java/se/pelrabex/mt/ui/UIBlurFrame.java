package se.pelrabex.mt.ui;

import javax.swing.JFrame;
import javax.swing.JRootPane;

import se.pelrabex.mt.ui.laf.rootpane.PelrabexRootPaneUI;

/** Frame of the program whose root pane has the PelrabexRootPaneUI; overlays (UIProgressBar) dim it via the glass pane. */
public class UIBlurFrame extends JFrame {

	public UIBlurFrame() {
		super();
	}

	@Override
	protected JRootPane createRootPane() {
		JRootPane rp = new JRootPane() {
			@Override
			public void updateUI() {
				setUI(new PelrabexRootPaneUI());
			}
		};
		rp.setOpaque(true);
		return rp;
	}
}
