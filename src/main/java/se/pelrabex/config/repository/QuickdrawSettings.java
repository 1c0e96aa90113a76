/*
 * Holds quick-draw settings: a distance inset, a default attachment list and per-model-type
 * override lists. Each attachment names a source type and the buttons on each of its four sides; a
 * button names an output type, an edge type and a reverse flag.
 */
package se.pelrabex.config.repository;

import java.awt.Insets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Quick-draw buttons around a selected symbol: per source object type, overridable per model type. */
public class QuickdrawSettings {

	private final Insets distanceToNewSymbol;
	private final List<QuickdrawAttachment> defaults;
	private final Map<String, List<QuickdrawAttachment>> overrides;

	public QuickdrawSettings(Insets distanceToNewSymbol, List<QuickdrawAttachment> defaults,
			Map<String, List<QuickdrawAttachment>> overrides) {
		this.distanceToNewSymbol = distanceToNewSymbol;
		this.defaults = defaults;
		// The new map keeps the caller's iteration order, and later changes to the caller's map do
		// not reach it.
		this.overrides = new LinkedHashMap<>(overrides);
	}

	public Insets getDistanceToNewSymbol() {
		return distanceToNewSymbol;
	}

	public List<QuickdrawAttachment> getDefault() {
		return defaults;
	}

	public Map<String, List<QuickdrawAttachment>> getOverrides() {
		return overrides;
	}

	public List<QuickdrawAttachment> getOverrideByModelType(String modelType) {
		// An unlisted model type gives an empty list, so isOverridenModelTypeEmpty is true for it
		// as well as for an empty override.
		return overrides.getOrDefault(modelType, List.of());
	}

	public boolean isOverridenModelTypeEmpty(String modelType) {
		return getOverrideByModelType(modelType).isEmpty();
	}

	public record QuickdrawAttachment(String getSourceType, List<QuickdrawButton> getTop, List<QuickdrawButton> getLeft,
			List<QuickdrawButton> getBottom, List<QuickdrawButton> getRight) {
	}

	public record QuickdrawButton(String getOutputType, String getEdgeType, boolean isReverse) {
	}
}
