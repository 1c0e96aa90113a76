// Stand-in for the modeling editor's listener of an open diagram (se.pelrabex.mt.shell, not in the tree).
package se.pelrabex.mt.shell.modeling;

import java.util.EventListener;

public interface ModelingModelListener extends EventListener {

	void modelChanged(ModelingModelEvent e);

	void modelLoaded(ModelingModelEvent e);

	void languageChanged(ModelingModelEvent e);
}
