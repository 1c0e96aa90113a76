package se.pelrabex.extensions.store;

/** A model object. */
public interface MTModel extends MTDataObject {
}
