package se.pelrabex.extensions.store;

/** Editable attribute type (needs MANAGE_FIELDS). */
public interface MTAttributeType extends MTAttributeTypeHeader {
}
