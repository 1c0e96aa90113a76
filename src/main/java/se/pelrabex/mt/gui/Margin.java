package se.pelrabex.mt.gui;

import se.pelrabex.mt.measurement.PaperLayout;

/** Page margins for the diagram editor, from the repository's default paper layout (null: no paper layout). */
public class Margin {

	private static final Margin INSTANCE = new Margin();

	private volatile PaperLayout layout;

	public static Margin instance() {
		return INSTANCE;
	}

	public void setMargin(PaperLayout layout) {
		this.layout = layout;
	}
}
