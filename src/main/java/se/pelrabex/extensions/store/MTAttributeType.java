package se.pelrabex.extensions.store;

/** Editable attribute type (needs MANAGE_FIELDS). */
public interface MTAttributeType extends MTAttributeTypeHeader {

	void setTitle(String title);

	void setRefinement(String refinement);

	void save();

	void remove();
}
