package se.pelrabex.extensions.ui.widgets;

import javax.swing.JComponent;

/** Multi-select chooser of store objects. */
public interface MultiChooserWidget<T> {

	JComponent getChooserComponent();

	void findChosenValues(ChooserCallback<T> callback);

	void reset();
}
