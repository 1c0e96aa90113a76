package se.pelrabex.extensions.ui;

import se.pelrabex.extensions.store.MTDataObject;

/** The modeling shell (OSGi service): opens objects and their editors, shows the main window. */
public interface Shell {

	/** Opens the editor of the object on the named page (e.g. "documents"). */
	void edit(MTDataObject object, int x, int y, String page);

	/** Opens a model (MTModelHeader or MTCompleteModel) as a page of the binder, a document (MTDocumentHeader) in its editor. */
	void open(Object object);

	/**
	 * Brings up the main window of the modeling shell.
	 */
	void showMainWindow();
}
