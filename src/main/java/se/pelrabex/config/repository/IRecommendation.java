package se.pelrabex.config.repository;

import java.util.List;

public interface IRecommendation {

	/** The allowed relations, the default one first when includeDefault. */
	List<String> getAllowedRelations(boolean includeDefault);

	/** null: no recommendation. */
	String getDefaultRelation();
}
