package se.pelrabex.config.repository;

public interface IRecommendations {

	/** Never null; a pair without recommendation has no default relation. */
	IRecommendation getRecommendation(String fromObjectType, String toObjectType);

	boolean isForced();
}
