package se.pelrabex.extensions.store;

import java.util.List;

import se.pelrabex.extensions.store.event.MTModelStoreListener;

/** Models and edges of the current workspace. Returned lists are new and mutable. */
public interface MTModelStore {

	void addMTModelStoreListener(MTModelStoreListener l);

	List<MTModelHeader> findModelHeaders(List<Long> ids);

	List<MTModelHeader> findModelHeaders();

	List<MTEdgeHeader> findEdgeHeaders(List<Long> ids);
}
