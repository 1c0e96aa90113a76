package se.pelrabex.extensions.store;

/** An edge between two symbols of a model. */
public interface MTEdgeHeader {

	long getID();

	String getTypeID();

	long getFromSymbolID();

	long getToSymbolID();

	/** The model that holds the edge. */
	long getModelID();
}
