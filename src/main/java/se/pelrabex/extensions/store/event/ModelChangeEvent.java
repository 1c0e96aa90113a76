package se.pelrabex.extensions.store.event;

import java.util.EventObject;

/** A model was added or changed. Source: the model store. */
public class ModelChangeEvent extends EventObject {

	public ModelChangeEvent(Object source) {
		super(source);
	}
}
