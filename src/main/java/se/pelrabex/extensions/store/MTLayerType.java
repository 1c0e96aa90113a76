package se.pelrabex.extensions.store;

/** Editable layer type (needs MANAGE_LAYERS and an unlocked workspace). */
public interface MTLayerType extends MTLayerTypeHeader {

	void setTitle(String title);

	void setZOrder(int zOrder);

	void save();

	void remove();
}
