package se.pelrabex.extensions.store;

/** A custom (relation) list defined for a symbol type. */
public interface MTList {

	long getID();

	String getTitle();

	String getSymbolTypeID();

	void remove();
}
