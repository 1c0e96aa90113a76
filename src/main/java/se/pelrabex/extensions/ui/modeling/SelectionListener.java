package se.pelrabex.extensions.ui.modeling;

/** OSGi service interface: the editor tells every registered one of a new selection. */
public interface SelectionListener {

	void selectionChanged(Selection newSelection);
}
