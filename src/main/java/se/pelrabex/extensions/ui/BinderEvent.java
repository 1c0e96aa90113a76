/*
 * Event whose source is a Binder and which carries one Page, fixed when the event is built.
 */
package se.pelrabex.extensions.ui;

import java.util.EventObject;

public class BinderEvent extends EventObject {

	private final Page page;

	public BinderEvent(Binder source, Page page) {
		super(source);
		this.page = page;
	}

	public Page getPage() {
		return page;
	}
}
