package se.pelrabex.extensions.ui;

import java.util.List;

/** The tabbed page area of the main window (an OSGi service that is also the Swing component shown). */
public interface Binder {

	void addBinderListener(BinderListener l);

	void removeBinderListener(BinderListener l);

	/**
	 * Every page in the binder, not only the selected one.
	 */
	List<Page> findAllPages();

	Page getSelectedPage();
}
