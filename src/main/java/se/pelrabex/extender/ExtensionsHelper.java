package se.pelrabex.extender;

import java.util.List;

import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.type.SymbolType;

/** Look-up of the core model, symbol and edge types; an unknown ID gives null. */
public interface ExtensionsHelper {

	EdgeType getEdgeType(String id);

	List<EdgeType> getEdgeTypes();

	List<ModelType> getModelTypes();

	SymbolType getSymbolType(String id);

	List<SymbolType> getSymbolTypes();
}
