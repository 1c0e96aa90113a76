package se.pelrabex.extensions.store;

import java.awt.Rectangle;
import java.util.List;
import java.util.function.Predicate;

/** A fully loaded model. Setters change it in memory; save() stores it and tells the listeners. */
public interface MTCompleteModel extends MTModel, MTModelHeader {

	String getTitle();

	String getUUID();

	void setTitle(String title);

	/** Union of the bounds of its vertices (empty rectangle when it has none). */
	Rectangle getBounds();

	List<Long> findDocumentIDs();

	void setDocumentIDs(List<Long> documentIds);

	List<MTAttribute> getAttributes(Predicate<MTAttribute> filter);

	List<MTCompleteVertex> getVertices();

	List<MTEdgeHeader> getEdges();

	void save();
}
