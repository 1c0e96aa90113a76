package se.pelrabex.config.repository;

/** Width and height in the unit of the layout. */
public record CustomPaperSize(float getWidth, float getHeigth) implements IPaperSize {
}
