package se.pelrabex.extensions.store;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** A fully loaded symbol. Setters change it in memory; save() stores it and tells the listeners. */
public interface MTCompleteSymbol extends MTSymbol, MTSymbolHeader {

	long getID();

	String getTitle();

	String getTypeID();

	String getUUID();

	void setTitle(String title);

	/** Models that show the symbol; value true for its home (owner) model. */
	Map<Long, Boolean> findParticipatesInModelIDs();

	List<Long> findResponsibleForDocumentIDs();

	List<Long> findEdgeIDs();

	List<Long> findDocumentIDs();

	void setDocumentIDs(List<Long> documentIds);

	/** Model the symbol breaks down into, 0 for none. */
	long getBreakdownModelID();

	List<MTAttribute> getAttributes(Predicate<MTAttribute> filter);

	void save();
}
