/*
 * No-op MTSymbolStoreListener: symbolChanged ignores every event, so subclasses override only the
 * callbacks they need.
 */
package se.pelrabex.extensions.store;

import se.pelrabex.extensions.store.event.SymbolChangeEvent;

public class MTSymbolStoreAdapter implements MTSymbolStoreListener {

	@Override
	public void symbolChanged(MTSymbol symbol, SymbolChangeEvent event) {
	}
}
