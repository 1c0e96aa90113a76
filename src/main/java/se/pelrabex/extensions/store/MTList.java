package se.pelrabex.extensions.store;

/** A custom (relation) list defined for a symbol type. */
public interface MTList {

	String getTitle();
}
