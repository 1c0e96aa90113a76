package se.pelrabex.extensions.store;

/** Light symbol descriptor. */
public interface MTSymbolHeader {

	long getID();

	String getTitle();

	String getTypeID();

	/** Loads the full symbol from the current workspace. */
	MTCompleteSymbol load();
}
