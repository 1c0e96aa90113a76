package se.pelrabex.mt.measurement.impl;

import se.pelrabex.mt.measurement.PaperSize;
import se.pelrabex.mt.measurement.Unit;

/** A named paper size; its width, height and unit are not read back in the program. */
public class DefaultPaperSize implements PaperSize {

	private final String name;

	public DefaultPaperSize(String name, float width, float height, Unit unit) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
