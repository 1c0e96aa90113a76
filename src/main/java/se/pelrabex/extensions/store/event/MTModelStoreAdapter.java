/*
 * Empty model store listener, so subclasses override only the callback they need.
 */
package se.pelrabex.extensions.store.event;

import se.pelrabex.extensions.store.MTModelHeader;

public class MTModelStoreAdapter implements MTModelStoreListener {

	@Override
	public void modelChanged(MTModelHeader model, ModelChangeEvent event) {
	}
}
