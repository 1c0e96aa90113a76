/*
 * Empty BinderListener, so subclasses override only the page events they need.
 */
package se.pelrabex.extensions.ui;

public class BinderAdapter implements BinderListener {

	@Override
	public void pageOpened(BinderEvent e) {
	}

	@Override
	public void pageClosed(BinderEvent e) {
	}

	@Override
	public void pageSelected(BinderEvent e) {
	}
}
