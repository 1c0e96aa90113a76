package se.pelrabex.config.repository;

/** Paper size of a layout: a {@link PredefinedPaperSize} or a {@link CustomPaperSize}. */
public interface IPaperSize {
}
