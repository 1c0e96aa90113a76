/*
 * Callback for model store changes, receiving the model header and its change event.
 */
package se.pelrabex.extensions.store.event;

import java.util.EventListener;

import se.pelrabex.extensions.store.MTModelHeader;

public interface MTModelStoreListener extends EventListener {

	void modelChanged(MTModelHeader model, ModelChangeEvent event);
}
