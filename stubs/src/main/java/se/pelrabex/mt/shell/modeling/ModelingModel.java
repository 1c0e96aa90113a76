// Stand-in for the modeling editor's model of an open diagram (se.pelrabex.mt.shell, not in the tree).
package se.pelrabex.mt.shell.modeling;

import java.util.List;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTLayerType;
import se.pelrabex.extensions.type.ModelType;

public interface ModelingModel {

	ModelType getModelType();

	MTCompleteModel getModelData();

	List<MTLayerType> getLayerTypes();

	List<MTLayerType> getVisibleLayerTypes();

	void setVisibleLayerTypes(List<MTLayerType> types);

	void addLayerType(MTLayerType type);

	void removeLayerType(MTLayerType type);

	void setLayerTypeOpacity(MTLayerType type, float opacity);

	void setLayerZOrder(List<MTLayerType> types, List<Integer> zOrders);

	void addModelingModelListener(ModelingModelListener l);

	void removeModelingModelListener(ModelingModelListener l);
}
