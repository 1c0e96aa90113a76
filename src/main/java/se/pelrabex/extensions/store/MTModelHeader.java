package se.pelrabex.extensions.store;

/** Light model descriptor. */
public interface MTModelHeader {

	long getID();

	String getTitle();

	String getTypeID();

	/** Loads the full model from the current workspace. */
	MTCompleteModel load();
}
