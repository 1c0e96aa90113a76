/*
 * Read-only settings of a repository as seen by extensions. They cover the available model, symbol
 * and edge types, edge defaults between two ends, label fonts, the grid, symbol sizes and
 * variants, swimlane defaults, method support, and a set of feature switches. Types are named by
 * their core type ids, not by type objects.
 */
package se.pelrabex.extensions.repoconfig;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.type.SymbolType;
import se.pelrabex.extensions.type.rule.MethodSupport;
import se.pelrabex.extensions.type.rule.PreferredOutput;

/** Repository configuration for extensions, in core type ids. Each no-arg boolean is also a service property. */
public interface RepositoryConfiguration {

	Set<String> getAvailableModelTypes();

	Set<String> getAvailableEdgeTypes();

	Set<String> getAvailableSymbolTypes();

	/**
	 * Narrows the available symbol types to those allowed in one model type.
	 */
	Set<String> getAvailableSymbolTypes(String modelType);

	List<String> getRecommendedEdgeTypes(String fromType, String toType);

	/**
	 * fromType and toType are the core type ids of the two ends; getRecommendedEdgeTypes gives the
	 * choices for the same pair.
	 */
	String getDefaultEdgeType(String fromType, String toType);

	String getDefaultLabelFontName();

	int getDefaultLabelFontSize();

	int getGridSize();

	Dimension getDefaultSize(String symbolVariant);

	boolean isSizeEditable(String symbolVariant);

	String getDefaultVariant(String symbolType);

	Set<String> getDisabledVariants(String symbolType);

	Map<String, Map<String, String>> getDefaultSwimlaneSettings();

	List<PreferredOutput> getMethodSupport(ModelType inModelType, SymbolType sourceType, MethodSupport.Direction direction);

	Insets getMethodSupportGap();

	Insets getPatternGap();

	/**
	 * The boolean switches from here on take no arguments, so each can also be published as a
	 * service property.
	 */
	boolean isReferenceIDEnabled();

	boolean isModelReferenceIDForced();

	boolean isSymbolReferenceIDForced();

	boolean isListsEnabled();

	boolean isGridForced();

	boolean isLanguagesEnabled();

	boolean isLayersEnabled();

	boolean isPermissionsEnabled();

	boolean isRevisionsEnabled();

	boolean isCenterCenterRelationsEnabled();

	boolean isDescriptionFontsEditable();

	boolean isDocumentFontsEditable();

	boolean isLabelFontsEditable();

	boolean isEdgeRecommendationsForced();

	boolean isSwimlaneSettingsEditable();
}
