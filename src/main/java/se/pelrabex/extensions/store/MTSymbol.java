package se.pelrabex.extensions.store;

/** A symbol object. */
public interface MTSymbol extends MTDataObject {
}
