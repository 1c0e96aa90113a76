package se.pelrabex.extensions.store;

/** Layer type of a model type. Equal by id. */
public interface MTLayerTypeHeader {

	long getID();

	String getTitle();

	/** Higher is drawn on top. */
	int getZOrder();
}
