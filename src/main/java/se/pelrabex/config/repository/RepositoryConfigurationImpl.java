/*
 * Mutable, in-memory repository configuration: package-private fields hold the data, and the
 * public getters serve IRepositoryConfiguration from them. Feature switches live in one map keyed
 * by the names in FLAGS, so an absent key reads as false. Nested records and the Recommendations
 * class supply the value types, and lookups for unknown keys fall back to defaults such as
 * DEFAULT_SIZE or an empty recommendation.
 */
package se.pelrabex.config.repository;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.pelrabex.mt.server.Pair;

/** Writable configuration, read by {@link RepositoryConfigurationFactory}, written by {@link RepositoryConfigurationWriter}. */
public class RepositoryConfigurationImpl implements IRepositoryConfiguration {

	/** The current form; older forms are upgraded when read. */
	public static final int VERSION = 2;
	/** The feature flags, as attribute names of the features element. */
	public static final List<String> FLAGS = List.of("referenceid", "forcemodelreferenceid", "forcesymbolreferenceid",
			"revisions", "centerrelations", "permissions", "language", "gridforced", "layers", "lists",
			"copybreakdownattributes", "breakdownsymbols", "quickdraw", "paperlayout", "labelfontediting",
			"descriptionfontediting", "documentfontediting", "swimlaneseditable");
	/** Size of a symbol variant the configuration names no size for. */
	public static final ISymbolSize DEFAULT_SIZE = new SymbolSize(100, 60, true);

	/**
	 * Keyed by names from FLAGS; an entry missing from the map reads as false through flag.
	 */
	final Map<String, Boolean> flags = new HashMap<>();
	String labelFont = "Dialog";
	int fontSize = 11;
	int gridSize = 10;
	Insets patternGap = new Insets(20, 20, 20, 20);
	/** Model type to its object types; an empty set allows every available object type. */
	final Map<String, Set<String>> modelTypes = new LinkedHashMap<>();
	final Set<String> objectTypes = new LinkedHashSet<>();
	final Map<String, String> defaultAltSymbols = new HashMap<>();
	final Map<String, Set<String>> disabledAltSymbols = new HashMap<>();
	final Set<String> relationTypes = new LinkedHashSet<>();
	final Map<String, ISymbolSize> symbolSizes = new LinkedHashMap<>();
	final Recommendations recommendations = new Recommendations();
	final List<ISwimlaneSetting> swimlanes = new ArrayList<>();
	/**
	 * Starts at 40 on every side, with no default attachments and no overrides.
	 */
	QuickdrawSettings quickdraw = new QuickdrawSettings(new Insets(40, 40, 40, 40), List.of(), Map.of());
	final List<IPaperLayout> paperLayouts = new ArrayList<>();
	boolean updated;

	boolean flag(String name) {
		return flags.getOrDefault(name, false);
	}

	public Set<String> getAvailableModelTypes() {
		// A live key-set view in insertion order, since modelTypes is a LinkedHashMap.
		return modelTypes.keySet();
	}

	public Set<String> getAvailableObjectTypes() {
		return objectTypes;
	}

	/**
	 * Three outcomes: an unknown model type gives an empty immutable set, an empty entry (a
	 * modeltype with no objecttype children) gives every object type, and otherwise the type's own
	 * set.
	 */
	public Set<String> getAvailableObjectTypes(String modelType) {
		Set<String> types = modelTypes.get(modelType);
		return types == null ? Set.of() : types.isEmpty() ? objectTypes : types;
	}

	public Set<String> getAvailableRelationTypes() {
		return relationTypes;
	}

	public ISymbolSize getSymbolSize(String configVariant) {
		// Unknown variants share the single DEFAULT_SIZE, 100 by 60 and editable.
		return symbolSizes.getOrDefault(configVariant, DEFAULT_SIZE);
	}

	public String getDefaultAltSymbol(String objectType) {
		return defaultAltSymbols.get(objectType);
	}

	public Set<String> getDisabledAltSymbols(String objectType) {
		// Gives null, not an empty set, for an object type with no entry; the writer uses that
		// null to write a self-closing objecttype element.
		return disabledAltSymbols.get(objectType);
	}

	public IRecommendations getRecommendations() {
		return recommendations;
	}

	public List<ISwimlaneSetting> getSwimlaneSettings() {
		return swimlanes;
	}

	public QuickdrawSettings getQuickdrawSettings() {
		return quickdraw;
	}

	public Insets getPatternGap() {
		return patternGap;
	}

	public String getLabelDefaultFont() {
		return labelFont;
	}

	public int getDefaultFontSize() {
		return fontSize;
	}

	public int getGridSize() {
		return gridSize;
	}

	public List<IPaperLayout> getPaperLayouts() {
		return paperLayouts;
	}

	public boolean isReferenceID() {
		return flag("referenceid");
	}

	public boolean isForceModelReferenceID() {
		return flag("forcemodelreferenceid");
	}

	public boolean isForceSymbolReferenceID() {
		return flag("forcesymbolreferenceid");
	}

	public boolean isRevisions() {
		return flag("revisions");
	}

	public boolean isCenterRelations() {
		return flag("centerrelations");
	}

	public boolean isPermissions() {
		return flag("permissions");
	}

	public boolean isLanguage() {
		return flag("language");
	}

	public boolean isGridForced() {
		return flag("gridforced");
	}

	public boolean isLayers() {
		return flag("layers");
	}

	public boolean isLists() {
		return flag("lists");
	}

	public boolean isCopyBreakdownattributes() {
		return flag("copybreakdownattributes");
	}

	public boolean isBreakdownSymbols() {
		return flag("breakdownsymbols");
	}

	public boolean isQuickdrawOn() {
		return flag("quickdraw");
	}

	public boolean isPaperLayoutEnabled() {
		return flag("paperlayout");
	}

	public boolean isLabelFontEditingOn() {
		return flag("labelfontediting");
	}

	public boolean isDescriptionFontEditingOn() {
		return flag("descriptionfontediting");
	}

	public boolean isDocumentFontEditingOn() {
		return flag("documentfontediting");
	}

	public boolean isSwimlanesEditable() {
		return flag("swimlaneseditable");
	}

	public boolean isUpdated() {
		return updated;
	}

	/**
	 * Record components are named like getters, so the generated accessors implement the interface
	 * methods directly.
	 */
	public record SymbolSize(int getWidth, int getHeight, boolean isEditable) implements ISymbolSize {
	}

	/** The default relation (null: no recommendation) and the other allowed relations. */
	public record Recommendation(String getDefaultRelation, List<String> others) implements IRecommendation {

		/**
		 * Builds a new list on each call: the default first when asked for and present, then the
		 * others; e.g. default isfollowedby with others [contains] gives [isfollowedby, contains].
		 */
		public List<String> getAllowedRelations(boolean includeDefault) {
			List<String> result = new ArrayList<>();
			if (includeDefault && getDefaultRelation != null)
				result.add(getDefaultRelation);
			result.addAll(others);
			return result;
		}
	}

	public static class Recommendations implements IRecommendations {

		/**
		 * Shared answer for a type pair with no entry: a null default and no allowed relations.
		 */
		private static final Recommendation NONE = new Recommendation(null, List.of());

		boolean forced;
		/**
		 * Insertion order is kept, so the writer emits recommendations in the order they were
		 * added.
		 */
		final Map<Pair<String, String>, Recommendation> byTypes = new LinkedHashMap<>();

		public IRecommendation getRecommendation(String fromObjectType, String toObjectType) {
			// A pair without an entry gets NONE rather than null.
			return byTypes.getOrDefault(new Pair<>(fromObjectType, toObjectType), NONE);
		}

		public boolean isForced() {
			return forced;
		}
	}

	public record SwimlaneSetting(String getObjectType, List<ISwimlaneRelation> getRelations) implements ISwimlaneSetting {
	}

	public record SwimlaneRelation(String getObjectType, String getRelationType) implements ISwimlaneRelation {
	}

	public record PaperMargin(float getLeft, float getRight, float getTop, float getBottom) implements IMargin {
	}

	public record PaperLayoutSetting(String getName, boolean isDefault, String getUnit, IMargin getMargin,
			IPaperSize getPaperSize) implements IPaperLayout {
	}
}
