package se.pelrabex.mt.measurement.impl;

import se.pelrabex.mt.measurement.Length;
import se.pelrabex.mt.measurement.PaperSize;
import se.pelrabex.mt.measurement.Unit;

public class DefaultPaperSize implements PaperSize {

	private final String name;
	private final Length width;
	private final Length height;

	public DefaultPaperSize(String name, float width, float height, Unit unit) {
		this.name = name;
		this.width = new Length(width, unit);
		this.height = new Length(height, unit);
	}

	public String getName() {
		return name;
	}

	public Length getWidth() {
		return width;
	}

	public Length getHeight() {
		return height;
	}

	@Override
	public String toString() {
		return name;
	}
}
