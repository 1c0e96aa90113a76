/*
 * Listener for binder pages that are opened, closed or selected.
 */
package se.pelrabex.extensions.ui;

import java.util.EventListener;

public interface BinderListener extends EventListener {

	void pageOpened(BinderEvent e);

	void pageClosed(BinderEvent e);

	void pageSelected(BinderEvent e);
}
