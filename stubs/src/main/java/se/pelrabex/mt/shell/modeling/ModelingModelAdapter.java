// Stand-in for the modeling editor's no-op listener (se.pelrabex.mt.shell, not in the tree).
package se.pelrabex.mt.shell.modeling;

public class ModelingModelAdapter implements ModelingModelListener {

	@Override
	public void modelChanged(ModelingModelEvent e) {
	}

	@Override
	public void modelLoaded(ModelingModelEvent e) {
	}

	@Override
	public void languageChanged(ModelingModelEvent e) {
	}
}
