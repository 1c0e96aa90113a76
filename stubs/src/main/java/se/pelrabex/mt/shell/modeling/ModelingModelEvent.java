// Stand-in for the modeling editor's event of an open diagram (se.pelrabex.mt.shell, not in the tree).
package se.pelrabex.mt.shell.modeling;

import java.util.EventObject;

public class ModelingModelEvent extends EventObject {

	public static final int LANGUAGE_CHANGED = 2;
	public static final int MODEL_LOADED = 3;
	public static final int LAYER_TYPE_ADDED = 4;
	public static final int LAYER_TYPE_REMOVED = 5;
	public static final int VISIBLE_LAYERS_CHANGED = 6;

	private final int id;

	public ModelingModelEvent(ModelingModel source, int id) {
		super(source);
		this.id = id;
	}

	public int getID() {
		return id;
	}

	@Override
	public ModelingModel getSource() {
		return (ModelingModel) super.getSource();
	}
}
