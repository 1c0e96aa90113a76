package se.pelrabex.config.repository;

/** A paper size known to the PaperSizeService by name ("A4"...), orientation "Portrait" or "Landscape". */
public record PredefinedPaperSize(String getId, String getOrientation) implements IPaperSize {
}
