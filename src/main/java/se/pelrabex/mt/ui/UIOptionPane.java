package se.pelrabex.mt.ui;

import java.awt.Component;

import javax.swing.JOptionPane;

/** Option panes of the program. */
public class UIOptionPane {

	/** Like JOptionPane.showMessageDialog; safe to call from any thread. */
	public static void showMessageDialog(Component parent, Object message, String title, int messageType) {
		UISwingUtils.runOnEDT(() -> JOptionPane.showMessageDialog(parent, message, title, messageType));
	}
}
