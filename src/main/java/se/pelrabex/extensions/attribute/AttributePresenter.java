package se.pelrabex.extensions.attribute;

/** Turns stored attribute values of the data types it supports into display text (OSGi service). */
public interface AttributePresenter
{
	boolean isSupported(AttributeDataType type);

	PreparedAttribute prepare(String value, String refinement, AttributeDataType type, String ownerUUID);

	String stringPresentation(PreparedAttribute attribute);
}
