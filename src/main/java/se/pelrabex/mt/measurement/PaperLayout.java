/*
 * Gives access to the PaperSize that a page layout uses.
 */
package se.pelrabex.mt.measurement;

public interface PaperLayout {

	PaperSize getPaperSize();
}
