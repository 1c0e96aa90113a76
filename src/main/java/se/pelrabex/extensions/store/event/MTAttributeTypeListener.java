/*
 * Listener told when an attribute type is added, removed or changed, each call also passing the
 * repository involved.
 */
package se.pelrabex.extensions.store.event;

import java.util.EventListener;

import se.pelrabex.extensions.store.MTAttributeType;
import se.pelrabex.extensions.store.MTRepository;

public interface MTAttributeTypeListener extends EventListener {

	void attributeTypeAdded(MTAttributeType type, MTRepository repository);

	void attributeTypeRemoved(MTAttributeType type, MTRepository repository);

	void attributeTypeChanged(MTAttributeType type, MTRepository repository);
}
