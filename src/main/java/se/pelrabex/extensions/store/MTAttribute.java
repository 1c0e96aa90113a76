package se.pelrabex.extensions.store;

/** An attribute value of a model or symbol. */
public interface MTAttribute {

	MTAttributeTypeHeader getType();

	String getData();

	boolean isEmpty();
}
