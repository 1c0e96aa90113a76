package se.pelrabex.mt.measurement;

public interface PaperSize {

	String getName();

	/** Width and height in portrait orientation, in getUnit(). */
	Length getWidth();

	Length getHeight();
}
