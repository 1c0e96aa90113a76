/*
 * Translates a repository configuration, which names model, symbol, edge and variant types in
 * lower-case config form, into the upper-case type IDs used by the core, and serves them through
 * the RepositoryConfiguration interface. The constructor reads the config once and fills caches of
 * type sets, symbol sizes, default and disabled variants, and recommended and default edges, all
 * keyed by translated IDs. Callers must therefore pass core IDs, not config names, to the lookup
 * methods. Simple flags and fonts, edge forcing, gaps and quickdraw method support are read from
 * the config on each call; method support first maps core IDs back to config names.
 */
package galvovan;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.pelrabex.config.repository.IRecommendation;
import se.pelrabex.config.repository.IRecommendations;
import se.pelrabex.config.repository.IRepositoryConfiguration;
import se.pelrabex.config.repository.ISymbolSize;
import se.pelrabex.config.repository.QuickdrawSettings;
import se.pelrabex.extender.ExtensionsHelper;
import se.pelrabex.extensions.repoconfig.RepositoryConfiguration;
import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.type.SymbolType;
import se.pelrabex.extensions.type.rule.MethodSupport;
import se.pelrabex.extensions.type.rule.PreferredOutput;
import se.pelrabex.mt.server.Pair;

public class RepositoryConfigurationService implements RepositoryConfiguration {

    /**
     * Source of all settings; the caches below are built from it once, but several getters still
     * query it directly on every call.
     */
    private IRepositoryConfiguration config;

    /**
     * Holds translated IDs; a config "procedure" contributes both PROCESS and ACTIVITY here
     * through asTypeIDSet.
     */
    private Set<String> availableModelTypes;
    private Set<String> availableSymbolTypes;
    /**
     * Keyed by translated model type ID; each value holds the translated symbol type IDs allowed
     * in that model.
     */
    private Map<String, Set<String>> availableSymbolTypesPerModel = new HashMap<String, Set<String>>();
    private Set<String> availableEdgeTypes;

    /**
     * Keyed by core variant ID such as MAN or FIGURE_FULL, not by config name, so several variants
     * can share one configured size.
     */
    private Map<String, SymbolSize> symbolSizes = new HashMap<String, SymbolSize>();
    private Map<String, String> defaultVariants = new HashMap<String, String>();
    private Map<String, Set<String>> disabledVariants = new HashMap<String, Set<String>>();
    /**
     * Keyed by translated (from, to) symbol type pairs; an entry exists only when the config gives
     * that pair a default relation.
     */
    private Map<Pair<String, String>, List<String>> recommendedEdgeTypes = new HashMap<Pair<String, String>, List<String>>();
    private Map<Pair<String, String>, String> defaultEdgeTypes = new HashMap<Pair<String, String>, String>();
    /**
     * Resolves translated ID strings into core SymbolType and EdgeType objects when quickdraw
     * buttons are turned into PreferredOutput values.
     */
    private final ExtensionsHelper helper;

    /**
     * Every config name met here goes through asTypeID, which throws IllegalArgumentException for
     * a name it does not know, so one unknown type in the config makes construction fail.
     */
    public RepositoryConfigurationService(IRepositoryConfiguration config, ExtensionsHelper helper) {
        this.config = config;
        this.helper = helper;

        availableModelTypes = asTypeIDSet(config.getAvailableModelTypes());
        availableSymbolTypes = asTypeIDSet(config.getAvailableObjectTypes());
        availableEdgeTypes = asTypeIDSet(config.getAvailableRelationTypes());

        // set up cache for symbol types per model type
        for (String modelType : config.getAvailableModelTypes()) {
            // The set is put into the map before it is filled; later adds still show up because
            // the map holds this same set.
            Set<String> types = new HashSet<String>();
            availableSymbolTypesPerModel.put(asTypeID(modelType), types);

            for (String symbolType : config.getAvailableObjectTypes(modelType)) {
                // A procedure is stored in a model as both ACTIVITY and PROCESS, and unlike
                // asTypeIDSet its own name is not added separately; PROCESS is also what asTypeID
                // gives for "procedure".
                if (symbolType.equalsIgnoreCase("procedure")) {
                    types.add(asTypeID("activity"));
                    types.add(asTypeID("process"));
                } else {
                    types.add(asTypeID(symbolType));
                }
            }
        }

        // set up cache for symbol sizes per symbol type
        Map<String, List<String>> variantMap = getConfigurationFrameworkVariantTypes();
        // Sizes are looked up by the config names that are the keys of the fixed variant table,
        // whatever types this config makes available.
        for (String configVariant : variantMap.keySet()) {
            ISymbolSize size = config.getSymbolSize(configVariant);
            for (String actualVariant : variantMap.get(configVariant)) {
                // Each core variant gets its own SymbolSize copy of the configured size, for
                // example "individual" gives MAN, WOMAN and UNISEX the same width, height and
                // editable flag.
                symbolSizes.put(actualVariant, new SymbolSize(size.getWidth(), size.getHeight(), size.isEditable()));
            }
        }

        // set up caches for default variants
        for (String symbolType : config.getAvailableObjectTypes()) {
            // procedure is not given a default variant
            if (symbolType.equalsIgnoreCase("procedure")) {
                // Skipping here means getDefaultVariant returns null for PROCESS unless a config
                // "process" entry supplies one.
                continue;
            }
            
            // save the default variant
            String variant = config.getDefaultAltSymbol(symbolType);
            // Types without a configured default variant get no entry, which getDefaultVariant
            // reports as null.
            if (variant != null) {
                defaultVariants.put(asTypeID(symbolType), asTypeID(variant));
            }
        }

        // set up caches for disabled variants
        for (String symbolType : config.getAvailableObjectTypes()) {
            Set<String> disabledInConfig = config.getDisabledAltSymbols(symbolType);

            // A null from the config leaves no entry, and getDisabledVariants then returns an
            // empty set.
            if (disabledInConfig != null) {
                Set<String> disabled = new HashSet<String>();
                for (String configVariant : disabledInConfig) {
                    disabled.add(asTypeID(configVariant));
                }
                disabledVariants.put(asTypeID(symbolType), disabled);
            }
        }

        // cache the recommendations
        IRecommendations recs = config.getRecommendations();
        Set<String> allObjectTypes = config.getAvailableObjectTypes();
        // Every ordered pair is visited, including a type with itself, so n object types give n
        // times n recommendation lookups.
        for (String from : allObjectTypes) {
            
            for (String to : allObjectTypes) {
                IRecommendation rec = recs.getRecommendation(from, to);
                List<String> allowed = rec.getAllowedRelations(true);
                String defaultRelation = rec.getDefaultRelation();
                // Pairs without a default relation are left out of both maps, so a stored default
                // always has a matching allowed-relations list.
                if (defaultRelation != null) {
                    // The key uses translated IDs so later lookups with core IDs find it.
                    Pair<String, String> entry = new Pair<String, String>(asTypeID(from), asTypeID(to));
                    defaultEdgeTypes.put(entry, asTypeID(defaultRelation));

                    List<String> edgeTypes = new ArrayList<String>();
                    for (String id : allowed) {
                        edgeTypes.add(asTypeID(id));
                    }

                    recommendedEdgeTypes.put(entry, edgeTypes);
                }
            }
        }
    }

    /**
     * Font name, size, grid and the feature flags below are passed straight through from the
     * config without caching.
     */
    public String getDefaultLabelFontName() {
        return config.getLabelDefaultFont();
    }

    public int getDefaultLabelFontSize() {
        return config.getDefaultFontSize();
    }

    public int getGridSize() {
        return config.getGridSize();
    }

    public boolean isReferenceIDEnabled() {
        return config.isReferenceID();
    }

    public boolean isModelReferenceIDForced() {
        return config.isForceModelReferenceID();
    }
    
    public boolean isSymbolReferenceIDForced() {
        return config.isForceSymbolReferenceID();
    }
    
    public boolean isListsEnabled() {
        return config.isLists();
    }
    
    public boolean isGridForced() {
        return config.isGridForced();
    }
    
    public boolean isLanguagesEnabled() {
        return config.isLanguage();
    }
    
    public boolean isLayersEnabled() {
        return config.isLayers();
    }
    
    public boolean isPermissionsEnabled() {
        return config.isPermissions();
    }
    
    public boolean isRevisionsEnabled() {
        return config.isRevisions();
    }
    
    @Override
    public boolean isCenterCenterRelationsEnabled() {
        return config.isCenterRelations();
    }
    
    public boolean isDescriptionFontsEditable() {
        return config.isDescriptionFontEditingOn();
    }
    
    public boolean isDocumentFontsEditable() {
        return config.isDocumentFontEditingOn();
    }

    public boolean isLabelFontsEditable() {
        return config.isLabelFontEditingOn();
    }
    
    /**
     * Returns read-only views of the cached sets; callers see the cache itself but cannot change
     * it.
     */
    public Set<String> getAvailableModelTypes() {
        return Collections.unmodifiableSet(availableModelTypes);
    }

    public Set<String> getAvailableEdgeTypes() {
        return Collections.unmodifiableSet(availableEdgeTypes);
    }

    public Set<String> getAvailableSymbolTypes() {
        return Collections.unmodifiableSet(availableSymbolTypes);
    }

    /**
     * Expects a translated model type ID; for a model not in the cache, for example a config name
     * such as "processmodel", it falls back to the set of all available symbol types.
     */
    public Set<String> getAvailableSymbolTypes(String modelType) {
        Set<String> set = availableSymbolTypesPerModel.get(modelType);
        return set == null ? getAvailableSymbolTypes() : Collections.unmodifiableSet(set);
    }

    /**
     * The key is built from core IDs in the same (from, to) order as in the constructor; with no
     * entry the caller gets a new empty list, otherwise a read-only view of the cached one.
     */
    public List<String> getRecommendedEdgeTypes(String fromType, String toType) {
        List<String> result = recommendedEdgeTypes.get(new Pair<String, String>(fromType, toType));
        return result == null ? new ArrayList<String>() : Collections.unmodifiableList(result);
    }

    /**
     * Returns null when the pair has no default relation, which is also when
     * getRecommendedEdgeTypes returns an empty list.
     */
    public String getDefaultEdgeType(String fromType, String toType) {
        return defaultEdgeTypes.get(new Pair<String, String>(fromType, toType));
    }

    /**
     * Read from the config on each call rather than cached.
     */
    public boolean isEdgeRecommendationsForced() {
        return config.getRecommendations().isForced();
    }

    /**
     * Takes a core variant ID; returns null for variants without a cached size, otherwise a new
     * Dimension each call so the caller may change it freely.
     */
    public Dimension getDefaultSize(String symbolVariant) {
        SymbolSize size = symbolSizes.get(symbolVariant);
        if (size == null) {
            return null;
        }

        return new Dimension(size.width, size.height);
    }

    /**
     * Variants without a cached size count as editable.
     */
    public boolean isSizeEditable(String symbolVariant) {
        SymbolSize size = symbolSizes.get(symbolVariant);
        if (size == null) {
            return true;
        }
        return size == null ? true : size.editable;
    }

    public String getDefaultVariant(String symbolType) {
        // null if no variant is specified
        return defaultVariants.get(symbolType);
    }

    /**
     * Returns a copy, so callers may change the result without touching the cache; unknown types
     * get an empty set.
     */
    public Set<String> getDisabledVariants(String symbolType) {
        Set<String> disabled = disabledVariants.get(symbolType);
        
        return disabled == null ? new HashSet<String>() : new HashSet<String>(disabled);
    }
    
    public boolean isSwimlaneSettingsEditable() {
        return config.isSwimlanesEditable();
    }
    
    /**
     * Takes the core swimlane defaults from the RepositoryConfigurationDudemeister singleton and
     * rebuilds them as nested maps of ID strings, outer key to inner key to edge type ID; new maps
     * are built on each call.
     */
    public Map<String, Map<String, String>> getDefaultSwimlaneSettings() {
        Map<SymbolType, Map<SymbolType, EdgeType>> coreMap = RepositoryConfigurationDudemeister.instance().getDefaultSwimlaneSettings();
        Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();
        
        for (Map.Entry<SymbolType, Map<SymbolType, EdgeType>> entry : coreMap.entrySet()) {
            Map<String, String> inner = new HashMap<String, String>();
            
            for (Map.Entry<SymbolType, EdgeType> innerEntry : entry.getValue().entrySet()) {
                inner.put(innerEntry.getKey().getID(), innerEntry.getValue().getID());
            }
            
            result.put(entry.getKey().getID(), inner);
        }
        
        return result;
    }
    
    /**
     * The Insets are cloned so a caller that changes them does not change the object held by the
     * config.
     */
    public Insets getMethodSupportGap() {
        return (Insets) config.getQuickdrawSettings().getDistanceToNewSymbol().clone();
    }

    public Insets getPatternGap() {
        return (Insets) config.getPatternGap().clone();
    }

    /**
     * Finds the quickdraw attachment for a source symbol type within a model type and returns its
     * buttons for one side; quickdraw settings are keyed by config names, so the core IDs are
     * first mapped back.
     */
    public List<PreferredOutput> getMethodSupport(ModelType inModelType, SymbolType sourceType, MethodSupport.Direction direction) {
        // get the core classes representing the preferred symbols
        QuickdrawSettings settings = config.getQuickdrawSettings();

        // we need to obtain the config type ids as opposed to type ids provided by the types
        // we need to obtain them for the model type and the source symbol type, since these are used by the service
        String modelTypeNameInConfig = null;
        // Reverse lookup by translating each config name and comparing with the core ID; the first
        // match wins, so for PROCESS whichever of "procedure" or "process" comes first in the
        // config set is used.
        for (String nameInConfig : config.getAvailableModelTypes()) {
            if (inModelType.getID().equals(asTypeID(nameInConfig))) {
                modelTypeNameInConfig = nameInConfig;
                break;
            }
        }

        // If no object type name translates to the source type's ID, the name stays null and no
        // attachment can be matched by a non-null source type.
        String sourceTypeNameInConfig = null;
        for (String nameInConfig : config.getAvailableObjectTypes()) {
            if (sourceType.getID().equals(asTypeID(nameInConfig))) {
                sourceTypeNameInConfig = nameInConfig;
                break;
            }
        }

        // Stays null when no attachment matches, which yields an empty result list.
        QuickdrawSettings.QuickdrawAttachment match = null;

        // check if we should use model type specific settings
        if (settings.isOverridenModelTypeEmpty(modelTypeNameInConfig)) {
            // get default settings
            for (QuickdrawSettings.QuickdrawAttachment attachment : settings.getDefault()) {
                if (attachment.getSourceType().equals(sourceTypeNameInConfig)) {
                    match = attachment;
                    break;
                }
            }
        } else {
            // A model type with its own quickdraw settings uses only those; the defaults are not
            // consulted, even when the override has no entry for the source type.
            for (QuickdrawSettings.QuickdrawAttachment attachment : settings.getOverrideByModelType(modelTypeNameInConfig)) {
                if (attachment.getSourceType().equals(sourceTypeNameInConfig)) {
                    match = attachment;
                    break;
                }
            }
        }
        // The search above returns only the first attachment whose source type matches.
        return createListOfPreferredOutput(match, direction);
    }

    /**
     * Builds one PreferredOutput per button on the chosen side of the attachment, in the order the
     * config lists them.
     */
    private List<PreferredOutput> createListOfPreferredOutput(QuickdrawSettings.QuickdrawAttachment match, MethodSupport.Direction direction) {
        // The empty list returned here is immutable, unlike the list built below.
        if (match == null) {
            return Collections.emptyList();
        }

        List<QuickdrawSettings.QuickdrawButton> buttons = null;
        switch (direction) {
            case TOP:
                buttons = match.getTop();
                break;
            case LEFT:
                buttons = match.getLeft();
                break;
            case BOTTOM:
                buttons = match.getBottom();
                break;
            case RIGHT:
                buttons = match.getRight();
                break;
            // Reached only if MethodSupport.Direction has a value other than the four sides
            // handled above.
            default:
                throw new IllegalStateException("unknown direction: " + direction);
        }

        List<PreferredOutput> result = new ArrayList<PreferredOutput>();
        // Each button's output type and edge type are config names and are translated before the
        // helper resolves them into core types.
        for (QuickdrawSettings.QuickdrawButton button : buttons) {
            try {
                result.add(new CorePreferredOutput(helper.getSymbolType(asTypeID(button.getOutputType())),
                        helper.getEdgeType(asTypeID(button.getEdgeType())),
                        button.isReverse()));
            } catch (Exception ex) {
                // A button that fails to translate or resolve is logged at SEVERE and skipped, so
                // the result can be shorter than the button list.
                Logger.getLogger(RepositoryConfigurationService.class.getName()).log(Level.SEVERE, null, ex);

            }
        }

        return result;
    }

    //
    // support classes
    //
    private static class CorePreferredOutput implements PreferredOutput {

        /**
         * Immutable holder of one quickdraw suggestion: the symbol to create, the edge to connect
         * it with, and whether that edge is reversed.
         */
        private final SymbolType target;
        private final EdgeType edge;
        private final boolean reverse;

        public CorePreferredOutput(SymbolType target, EdgeType edge, boolean reverse) {
            this.target = target;
            this.edge = edge;
            this.reverse = reverse;
        }

        @Override
        public SymbolType getTargetSymbolType() {
            return target;
        }

        @Override
        public EdgeType getEdgeType() {
            return edge;
        }

        @Override
        public boolean isReverse() {
            return reverse;
        }
    }

    /**
     * Cached size of one variant; the fields are read directly by getDefaultSize and
     * isSizeEditable.
     */
    private class SymbolSize {

        int width;
        int height;
        boolean editable;

        public SymbolSize(int width, int height, boolean editable) {
            this.width = width;
            this.height = height;
            this.editable = editable;
        }
    }

    //
    // Helper functions for id translation
    //
    /**
     * @return All types with IDs translated into IDs we use here. A
     * procedure type also adds the activity type.
     */
    private Set<String> asTypeIDSet(Set<String> namesInConfiguration) {
        // Duplicates collapse in the set, so "procedure" and "process" together still give one
        // PROCESS entry.
        Set<String> result = new HashSet<String>();
        for (String nameInConfig : namesInConfiguration) {
            // we only handle here fixed specialization
            if (nameInConfig.equalsIgnoreCase("procedure")) {
                // A procedure adds ACTIVITY here and PROCESS on the next line, since asTypeID maps
                // "procedure" to PROCESS.
                result.add(asTypeID("activity"));
            }
            result.add(asTypeID(nameInConfig));
        }
        return result;
    }

    /**
     * @return An ID we use here (i.e. same as a type in core)
     */
    private String asTypeID(String nameInConfiguration) {
        // Matching is exact and case-sensitive, unlike the equalsIgnoreCase checks used for
        // "procedure" elsewhere; names not matched as model, symbol or edge types are passed on to
        // asVariantID.
        switch (nameInConfiguration) {
            case "generalmodel":
                return "GENERAL_MODEL";
            case "interestedpartymodel":
                return "INTERESTED_PARTY_MODEL";
            case "requirementmodel":
                return "REQUIREMENT_MODEL";
            case "processmodel":
                return "PROCESS_MODEL";
            case "productmodel":
                return "PRODUCT_MODEL";
            case "projectmodel":
                return "PROJECT_MODEL";
            case "organizationmodel":
                return "ORGANISATION_MODEL";
            case "swimlanemodel":
                return "SWIMLANE_MODEL";
            case "informationmodel":
                return "INFORMATION_MODEL";
            case "conceptmodel":
                return "CONCEPT_MODEL";
            case "bpmnmodel":
                return "BPMN_MODEL";
            case "applicationmodel":
                return "APPLICATION_MODEL";

            // Symbol types; both "procedure" and "process" map to PROCESS, and "gateway" maps to
            // DECISION.
            case "businessobject":
                return "BUSINESS_OBJECT";
            case "procedure":
                return "PROCESS";
            case "project":
                return "PROJECT";
            case "gateway":
                return "DECISION";
            case "join":
                return "JOIN";
            case "requirement":
                return "REQUIREMENT";
            case "target":
                return "TARGET";
            case "indicator":
                return "INDICATOR";
            case "adaptation":
                return "ADAPTATION";
            case "role":
                return "ROLE";
            case "position":
                return "POSITION";
            case "interestedparty":
                return "INTERESTED_PARTY";
            case "forum":
                return "FORUM";
            case "organization":
                return "ORGANISATION";
            case "individual":
                return "INDIVIDUAL";
            case "problem":
                return "PROBLEM";
            case "risk":
                return "RISK";
            case "possibility":
                return "POSSIBILITY";
            case "location":
                return "LOCATION";
            case "time":
                return "TIME";
            case "application":
                return "APPLICATION";
            case "archive":
                return "ARCHIVE";
            case "webcomponent":
                return "WEB_COMPONENT";
            case "text":
                return "TEXT";
            case "process":
                return "PROCESS";
            case "activity":
                return "ACTIVITY";
            case "strength":
                return "STRENGTH";
            case "weakness":
                return "WEAKNESS";
            case "core_document":
                return "CORE_DOCUMENT";
            case "message":
                return "MESSAGE";
            case "tool":
                return "TOOL";
            case "note":
                return "NOTE";
            case "collaboration":
                return "APPLICATION_COLLABORATION";
            case "component":
                return "APPLICATION_COMPONENT";
            case "interface":
                return "APPLICATION_INTERFACE";
            case "interaction":
                return "APPLICATION_INTERACTION";
            case "function":
                return "APPLICATION_FUNCTION";
            case "service":
                return "APPLICATION_SERVICE";

            // Edge (relation) types.
            case "flow":
                return "FLOW";
            case "isfollowedby":
                return "IS_FOLLOWED_BY";
            case "consistsof":
                return "CONSISTS_OF";
            case "isapartof":
                return "IS_A_PART_OF";
            case "isakindof":
                return "IS_A_KIND_OF";
            case "isspecializedin":
                return "IS_SPECIALISED_IN";
            case "interrelateswith":
                return "INTERRELATES_WITH";
            case "correspondswith":
                return "CORRESPONDS_WITH";
            case "verificationflow":
                return "VERIFICATION_FLOW";
            case "secondaryflow":
                return "SECONDARY_FLOW";
            case "defines":
                return "DEFINES";
            case "adresses":
                return "ADRESSES";
            case "handles":
                return "HANDLES";
            case "isusedby":
                return "IS_USED_BY";
            case "controls":
                return "CONTROLS";
            case "issituatedat":
                return "IS_SITUATED_AT";
            case "canplay":
                return "CAN_PLAY";
            case "belongsto":
                return "BELONGS_TO";
            case "isempowered":
                return "IS_EMPOWERED";
            case "supports":
                return "SUPPORTS";
            case "requires":
                return "REQUIRES";
            case "raciresponsible":
                return "RACI_RESPONSIBLE";
            case "raciaccountable":
                return "RACI_ACCOUNTABLE";
            case "raciconsulted":
                return "RACI_CONSULTANT";
            case "raciinformed":
                return "RACI_INFORMED";
            case "trigger":
                return "TRIGGER";
            default:
                // Never returns null: either a variant ID comes back or an exception is thrown.
                return asVariantID(nameInConfiguration);
        }
    }

    /**
     * Variant names are returned upper-cased, for example "figure_full" becomes "FIGURE_FULL",
     * which matches the IDs used as keys in symbolSizes.
     */
    private String asVariantID(String nameInConfig) {
        switch (nameInConfig) {
            case "and":
                // variant
                return nameInConfig.toUpperCase();

            case "or":
                // variant
                return nameInConfig.toUpperCase();

            case "man":
                // variant
                return nameInConfig.toUpperCase();

            case "woman":
                // variant
                return nameInConfig.toUpperCase();

            case "unisex":
                // variant
                return nameInConfig.toUpperCase();

            case "figure_full":
                // variant
                return nameInConfig.toUpperCase();

            case "figure_torso":
                // variant
                return nameInConfig.toUpperCase();

            case "gauge":
            case "logo":
                // variant
                return nameInConfig.toUpperCase();
            // Any name not matched here or in asTypeID is logged at SEVERE and then rejected with
            // IllegalArgumentException.
            default:
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "The type " + nameInConfig + " is not a know type of either model, symbol or edge.");
                throw new IllegalArgumentException("The type " + nameInConfig + " is not a know type of either model, symbol or edge.");
        }
    }
    
    /**
     * Fixed table from config symbol names, the keys passed to getSymbolSize, to the core variant
     * IDs that share that size; it is built anew on each call, and only the constructor calls it.
     */
    private Map<String, List<String>> getConfigurationFrameworkVariantTypes() {
        Map<String, List<String>> result = new HashMap<String, List<String>>();

        // "position" gives the full-figure variant, while the separate "positiontorso" key below
        // gives FIGURE_TORSO.
        result.put("position", Arrays.asList("FIGURE_FULL"));
        result.put("indicator", Arrays.asList("GAUGE"));
        result.put("text", Arrays.asList("TEXT"));
        result.put("forum", Arrays.asList("FORUM"));
        result.put("requirement", Arrays.asList("REQUIREMENT"));
        // One config size for an individual covers all three figure variants.
        result.put("individual", Arrays.asList("MAN", "WOMAN", "UNISEX"));
        // One gateway size covers both the AND and OR variants.
        result.put("gateway", Arrays.asList("AND", "OR"));
        result.put("location", Arrays.asList("LOCATION"));
        result.put("webcomponent", Arrays.asList("WEB_COMPONENT"));
        result.put("possibility", Arrays.asList("POSSIBILITY"));
        result.put("problem", Arrays.asList("PROBLEM"));
        result.put("join", Arrays.asList("JOIN"));
        result.put("interestedparty", Arrays.asList("INTERESTED_PARTY"));
        result.put("process", Arrays.asList("PROCESS"));
        result.put("businessobject", Arrays.asList("BUSINESS_OBJECT"));
        result.put("risk", Arrays.asList("RISK"));
        result.put("project", Arrays.asList("PROJECT"));
        result.put("organization", Arrays.asList("ORGANISATION"));
        result.put("time", Arrays.asList("TIME"));
        result.put("target", Arrays.asList("TARGET"));
        result.put("role", Arrays.asList("ROLE"));
        result.put("activity", Arrays.asList("ACTIVITY"));
        // This key is not a name asTypeID knows; it is only used to look up the torso figure's
        // size in the config.
        result.put("positiontorso", Arrays.asList("FIGURE_TORSO"));
        result.put("strength", Arrays.asList("STRENGTH"));
        result.put("weakness", Arrays.asList("WEAKNESS"));
        result.put("core_document", Arrays.asList("CORE_DOCUMENT"));
        result.put("message", Arrays.asList("MESSAGE"));
        result.put("tool", Arrays.asList("TOOL"));
        result.put("application", Arrays.asList("APPLICATION"));
        result.put("archive", Arrays.asList("ARCHIVE"));
        result.put("note", Arrays.asList("NOTE"));
        result.put("collaboration", Arrays.asList("APPLICATION_COLLABORATION"));
        result.put("component", Arrays.asList("APPLICATION_COMPONENT"));
        result.put("interface", Arrays.asList("APPLICATION_INTERFACE"));
        result.put("interaction", Arrays.asList("APPLICATION_INTERACTION"));
        result.put("function", Arrays.asList("APPLICATION_FUNCTION"));
        result.put("service", Arrays.asList("APPLICATION_SERVICE"));
        result.put("adaptation", Arrays.asList("ADAPTATION"));

        return result;
    }
}
