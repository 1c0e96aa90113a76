/*
 * Callback told of symbol store changes, with the changed symbol and its change event.
 */
package se.pelrabex.extensions.store;

import java.util.EventListener;

import se.pelrabex.extensions.store.event.SymbolChangeEvent;

public interface MTSymbolStoreListener extends EventListener {

	void symbolChanged(MTSymbol symbol, SymbolChangeEvent event);
}
