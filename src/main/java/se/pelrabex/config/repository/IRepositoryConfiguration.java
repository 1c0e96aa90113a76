/*
 * Read-only view of a repository configuration: which model, object and relation types exist,
 * per-object-type symbol choices, relation recommendations, swimlanes, quick-draw and paper
 * layouts, font and grid values, and a set of boolean feature switches.
 */
package se.pelrabex.config.repository;

import java.awt.Insets;
import java.util.List;
import java.util.Set;

/** A repository's configuration in configuration names ("processmodel", "process", "isfollowedby"...). */
public interface IRepositoryConfiguration {

	Set<String> getAvailableModelTypes();

	Set<String> getAvailableObjectTypes();

	/**
	 * Narrows getAvailableObjectTypes() to those usable in one model type.
	 */
	Set<String> getAvailableObjectTypes(String modelType);

	Set<String> getAvailableRelationTypes();

	ISymbolSize getSymbolSize(String configVariant);

	String getDefaultAltSymbol(String objectType);

	/**
	 * Alternative symbols switched off for one object type.
	 */
	Set<String> getDisabledAltSymbols(String objectType);

	IRecommendations getRecommendations();

	List<ISwimlaneSetting> getSwimlaneSettings();

	QuickdrawSettings getQuickdrawSettings();

	Insets getPatternGap();

	String getLabelDefaultFont();

	int getDefaultFontSize();

	int getGridSize();

	List<IPaperLayout> getPaperLayouts();

	boolean isReferenceID();

	boolean isForceModelReferenceID();

	boolean isForceSymbolReferenceID();

	boolean isRevisions();

	boolean isCenterRelations();

	boolean isPermissions();

	boolean isLanguage();

	boolean isGridForced();

	boolean isLayers();

	boolean isLists();

	boolean isCopyBreakdownattributes();

	boolean isBreakdownSymbols();

	boolean isQuickdrawOn();

	boolean isPaperLayoutEnabled();

	boolean isLabelFontEditingOn();

	boolean isDescriptionFontEditingOn();

	boolean isDocumentFontEditingOn();

	boolean isSwimlanesEditable();

	/** True when reading upgraded an older form; it should then be written back. */
	boolean isUpdated();
}
