package se.pelrabex.extensions.store;

/** An edge between two symbols of a model. */
public interface MTEdgeHeader {

	String getTypeID();

	long getFromSymbolID();

	long getToSymbolID();
}
