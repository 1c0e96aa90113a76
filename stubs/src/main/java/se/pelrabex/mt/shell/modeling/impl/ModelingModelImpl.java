// Stand-in for the modeling editor's model of an open diagram (se.pelrabex.mt.shell, not in the tree).
package se.pelrabex.mt.shell.modeling.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTLayerType;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.mt.shell.impl.CoreTypes;
import se.pelrabex.mt.shell.modeling.ModelingModel;
import se.pelrabex.mt.shell.modeling.ModelingModelEvent;
import se.pelrabex.mt.shell.modeling.ModelingModelListener;

/** An open diagram: its model, layer types (highest z-order first) with visibility and opacity, listeners. */
public class ModelingModelImpl implements ModelingModel {

	private final List<ModelingModelListener> listeners = new CopyOnWriteArrayList<>();
	private final List<MTLayerType> layerTypes = new ArrayList<>();
	private final List<MTLayerType> visible = new ArrayList<>();
	private final Map<MTLayerType, Float> opacity = new HashMap<>();
	private final Map<MTLayerType, Integer> zOrder = new HashMap<>();
	private MTCompleteModel model;
	private Runnable repaint = () -> {
	};

	public ModelingModelImpl(MTCompleteModel model, List<MTLayerType> layerTypes) {
		this.model = model;
		this.layerTypes.addAll(layerTypes);
		visible.addAll(layerTypes);
		layerTypes.forEach(t -> zOrder.put(t, t.getZOrder()));
	}

	void setRepaint(Runnable repaint) {
		this.repaint = repaint;
	}

	/** Replaces the model by a fresh load and tells the listeners (id 3, or 2 when the language changed). */
	public void reload(MTCompleteModel model, boolean languageChanged) {
		this.model = model;
		repaint.run();
		fire(languageChanged ? ModelingModelEvent.LANGUAGE_CHANGED : ModelingModelEvent.MODEL_LOADED);
	}

	@Override
	public ModelType getModelType() {
		return CoreTypes.MODELS.get(model.getTypeID());
	}

	@Override
	public MTCompleteModel getModelData() {
		return model;
	}

	@Override
	public List<MTLayerType> getLayerTypes() {
		return new ArrayList<>(layerTypes);
	}

	@Override
	public List<MTLayerType> getVisibleLayerTypes() {
		return new ArrayList<>(visible);
	}

	@Override
	public void setVisibleLayerTypes(List<MTLayerType> types) {
		visible.clear();
		visible.addAll(types);
		repaint.run();
		fire(ModelingModelEvent.VISIBLE_LAYERS_CHANGED);
	}

	@Override
	public void addLayerType(MTLayerType type) {
		layerTypes.add(type);
		visible.add(type);
		zOrder.put(type, type.getZOrder());
		sortLayers();
		fire(ModelingModelEvent.LAYER_TYPE_ADDED);
	}

	@Override
	public void removeLayerType(MTLayerType type) {
		layerTypes.remove(type);
		visible.remove(type);
		repaint.run();
		fire(ModelingModelEvent.LAYER_TYPE_REMOVED);
	}

	@Override
	public void setLayerTypeOpacity(MTLayerType type, float value) {
		opacity.put(type, value);
		repaint.run();
	}

	@Override
	public void setLayerZOrder(List<MTLayerType> types, List<Integer> zOrders) {
		for (int i = 0; i < types.size(); i++)
			zOrder.put(types.get(i), zOrders.get(i));
		sortLayers();
	}

	private void sortLayers() {
		layerTypes.sort((a, b) -> zOrder.getOrDefault(b, 0) - zOrder.getOrDefault(a, 0));
		repaint.run();
	}

	/** Layer type of the id, null for none or a layer type not in the model type. */
	MTLayerType layerType(long id) {
		return layerTypes.stream().filter(t -> t.getID() == id).findFirst().orElse(null);
	}

	boolean isVisible(MTLayerType type) {
		return type == null || visible.contains(type);
	}

	float getOpacity(MTLayerType type) {
		return type == null ? 1f : opacity.getOrDefault(type, 1f);
	}

	/** Drawing rank: vertices without a layer lowest, then by z-order. */
	int getZOrder(MTLayerType type) {
		return type == null ? Integer.MIN_VALUE : zOrder.getOrDefault(type, 0);
	}

	@Override
	public void addModelingModelListener(ModelingModelListener l) {
		listeners.add(l);
	}

	@Override
	public void removeModelingModelListener(ModelingModelListener l) {
		listeners.remove(l);
	}

	public void fire(int id) {
		ModelingModelEvent e = new ModelingModelEvent(this, id);
		for (ModelingModelListener l : listeners) {
			if (id == ModelingModelEvent.MODEL_LOADED)
				l.modelLoaded(e);
			else if (id == ModelingModelEvent.LANGUAGE_CHANGED)
				l.languageChanged(e);
			else
				l.modelChanged(e);
		}
	}
}
