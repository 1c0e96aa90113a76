package se.pelrabex.extensions.ui.widgets;

import java.util.List;

/** Asynchronous result of a chooser. */
public interface ChooserCallback<T> {

	void done(List<T> chosenValue);
}
