package se.pelrabex.extensions.store;

/** Colour scheme of the server. Equal by id. */
public interface MTColorSchemeHeader {

	long getID();

	String getTitle();

	MTColorScheme expand();

	void remove();
}
