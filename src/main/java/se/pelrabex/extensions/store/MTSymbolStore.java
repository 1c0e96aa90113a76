package se.pelrabex.extensions.store;

import java.util.List;

/** Symbols of the current workspace. Returned lists are new and mutable. */
public interface MTSymbolStore {

	void addMTSymbolStoreListener(MTSymbolStoreListener l);

	List<MTSymbolHeader> findSymbolHeaders(List<Long> ids);

	/** Symbols whose title contains the text (ignoring case), of the type or of any type when null. */
	List<MTSymbolHeader> searchSymbols(String text, String symbolTypeId);
}
