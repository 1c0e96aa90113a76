package se.pelrabex.mt.measurement.impl;

import se.pelrabex.mt.measurement.Length;
import se.pelrabex.mt.measurement.PaperMargins;

public class DefaultPaperMargins implements PaperMargins {

	private final Length left, right, top, bottom;

	public DefaultPaperMargins(Length left, Length right, Length top, Length bottom) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	public Length getLeft() {
		return left;
	}

	public Length getRight() {
		return right;
	}

	public Length getTop() {
		return top;
	}

	public Length getBottom() {
		return bottom;
	}
}
