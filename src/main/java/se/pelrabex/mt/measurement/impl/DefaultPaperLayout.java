package se.pelrabex.mt.measurement.impl;

import se.pelrabex.mt.measurement.PaperLayout;
import se.pelrabex.mt.measurement.PaperMargins;
import se.pelrabex.mt.measurement.PaperOrientation;
import se.pelrabex.mt.measurement.PaperSize;

public class DefaultPaperLayout implements PaperLayout {

	private final PaperSize size;
	private final PaperOrientation orientation;
	private final PaperMargins margins;

	public DefaultPaperLayout(PaperSize size, PaperOrientation orientation, PaperMargins margins) {
		this.size = size;
		this.orientation = orientation;
		this.margins = margins;
	}

	public PaperSize getPaperSize() {
		return size;
	}

	public PaperOrientation getOrientation() {
		return orientation;
	}

	public PaperMargins getMargins() {
		return margins;
	}
}
