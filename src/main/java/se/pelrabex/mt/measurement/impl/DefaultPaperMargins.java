package se.pelrabex.mt.measurement.impl;

import se.pelrabex.mt.measurement.Length;
import se.pelrabex.mt.measurement.PaperMargins;

/** Margins left, right, top, bottom of a page; nothing in the program reads them back. */
public class DefaultPaperMargins implements PaperMargins {

	public DefaultPaperMargins(Length left, Length right, Length top, Length bottom) {
	}
}
