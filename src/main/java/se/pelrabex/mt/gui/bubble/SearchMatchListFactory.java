package se.pelrabex.mt.gui.bubble;

import java.util.List;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.type.SymbolVariant;

/** Finds the existing objects matching a search text of the symbol bubble (called off the event thread). */
public interface SearchMatchListFactory {

	/** At most {@code max} matches of {@code text} for a symbol of {@code variant} in {@code model}, best first. */
	List<SearchMatch> findMatches(String text, MTCompleteModel model, SymbolVariant variant, int max) throws Exception;
}
