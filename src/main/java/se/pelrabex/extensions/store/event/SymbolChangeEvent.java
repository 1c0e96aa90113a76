package se.pelrabex.extensions.store.event;

import java.util.EventObject;

/** A symbol was added, changed or removed. Source: the symbol store. */
public class SymbolChangeEvent extends EventObject {

	public static final int ADDED = 1, CHANGED = 2, REMOVED = 3;

	private final int type;

	public SymbolChangeEvent(Object source, int type) {
		super(source);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
