package se.pelrabex.extensions.ui.modeling;

import java.util.Collection;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteVertex;

/** The selected vertices of a diagram. */
public interface Selection {

	MTCompleteModel getModel();

	Collection<MTCompleteVertex> getVertices();
}
