package se.pelrabex.config.repository;

public interface IPaperLayout {

	String getName();

	boolean isDefault();

	/** Name of a {@link se.pelrabex.mt.measurement.Unit} ("mm", "in"...). */
	String getUnit();

	IMargin getMargin();

	IPaperSize getPaperSize();
}
