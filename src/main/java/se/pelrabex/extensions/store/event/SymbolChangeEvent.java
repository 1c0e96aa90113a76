package se.pelrabex.extensions.store.event;

import java.util.EventObject;

/** A symbol was added or changed. Source: the symbol store. */
public class SymbolChangeEvent extends EventObject {

	public SymbolChangeEvent(Object source) {
		super(source);
	}
}
