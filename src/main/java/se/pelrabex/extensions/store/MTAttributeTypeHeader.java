package se.pelrabex.extensions.store;

/** Attribute (description) type of a repository. Equal by id. */
public interface MTAttributeTypeHeader {

	long getID();

	String getTitle();

	/** ID of the AttributeDataType, e.g. se.pelrabex.plain.text. */
	String getDataType();

	String getRefinement();
}
