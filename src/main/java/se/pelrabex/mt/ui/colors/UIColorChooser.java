/*
 * Shows the standard modal colour chooser.
 */
package se.pelrabex.mt.ui.colors;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JColorChooser;

/** Modal colour chooser; null when cancelled. */
public final class UIColorChooser {

	private UIColorChooser() {
	}

	public static Color showDialog(Component parent, String title, Color initial) {
		// A null initial colour starts the chooser at black.
		return JColorChooser.showDialog(parent, title, initial != null ? initial : Color.BLACK);
	}
}
