package se.pelrabex.mt.measurement;

public interface PaperMargins {

	Length getLeft();

	Length getRight();

	Length getTop();

	Length getBottom();
}
