package se.pelrabex.extensions.attribute;

/** Data type of attribute values (OSGi service), matched by ID against MTAttributeTypeHeader.getDataType(). */
public interface AttributeDataType
{
	String getID();
}
