package se.pelrabex.mt.measurement.impl;

import se.pelrabex.mt.measurement.PaperLayout;
import se.pelrabex.mt.measurement.PaperMargins;
import se.pelrabex.mt.measurement.PaperOrientation;
import se.pelrabex.mt.measurement.PaperSize;

/** A page's paper size; orientation and margins are not read back in the program. */
public class DefaultPaperLayout implements PaperLayout {

	private final PaperSize size;

	public DefaultPaperLayout(PaperSize size, PaperOrientation orientation, PaperMargins margins) {
		this.size = size;
	}

	public PaperSize getPaperSize() {
		return size;
	}
}
