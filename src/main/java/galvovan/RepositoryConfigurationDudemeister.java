/*
 * Loads the repository configuration for a workspace and exposes it as one shared instance,
 * translating its lower-case string identifiers into the extension framework's model, symbol and
 * edge types. A ConfigurationHandler registered by init(MTStore) calls updatedConfiguration, which
 * picks the bundled demo file, a factory default or the workspace XML, writes back an updated
 * configuration, and constructs the instance under the static lock. Construction builds paper
 * layouts from the paper-size service, applies grid settings, and registers a
 * RepositoryConfiguration service whose properties are its boolean flags. Query methods filter and
 * sort the helper's types against the configuration on every call, and dispose unregisters that
 * service.
 */
package galvovan;

import galvovan.language.Babel;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JOptionPane;
import javax.xml.parsers.ParserConfigurationException;

import org.osgi.framework.ServiceRegistration;
import org.xml.sax.SAXException;

import se.pelrabex.config.repository.CustomPaperSize;
import se.pelrabex.config.repository.IMargin;
import se.pelrabex.config.repository.IPaperLayout;
import se.pelrabex.config.repository.IPaperSize;
import se.pelrabex.config.repository.IRecommendation;
import se.pelrabex.config.repository.IRepositoryConfiguration;
import se.pelrabex.config.repository.ISwimlaneRelation;
import se.pelrabex.config.repository.ISwimlaneSetting;
import se.pelrabex.config.repository.PredefinedPaperSize;
import se.pelrabex.config.repository.RepositoryConfigurationFactory;
import se.pelrabex.config.repository.RepositoryConfigurationImpl;
import se.pelrabex.config.repository.RepositoryConfigurationWriter;
import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extender.ExtensionsHelper;
import se.pelrabex.extender.ExtensionsHelperImpl;
import se.pelrabex.extensions.activation.Activation;
import se.pelrabex.extensions.repoconfig.ConfigurationHandler;
import se.pelrabex.extensions.repoconfig.RepositoryConfiguration;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.type.SymbolType;
import se.pelrabex.mt.gui.Grid;
import se.pelrabex.mt.gui.Margin;
import se.pelrabex.mt.measurement.Length;
import se.pelrabex.mt.measurement.PaperLayout;
import se.pelrabex.mt.measurement.PaperOrientation;
import se.pelrabex.mt.measurement.PaperSize;
import se.pelrabex.mt.measurement.PaperSizeService;
import se.pelrabex.mt.measurement.Unit;
import se.pelrabex.mt.measurement.impl.DefaultPaperLayout;
import se.pelrabex.mt.measurement.impl.DefaultPaperMargins;
import se.pelrabex.mt.measurement.impl.DefaultPaperSize;
import se.pelrabex.mt.ui.UIOptionPane;

public class RepositoryConfigurationDudemeister {

	/**
	 * Shared instance; every read and write goes through lock, and it is null before the first
	 * init or after removeConfiguration.
	 */
	private static RepositoryConfigurationDudemeister instance;
	private static final Object lock = new Object();
	/**
	 * Set only when the framework was started during construction; cleared by the task that
	 * dispose submits.
	 */
	private ServiceRegistration<RepositoryConfiguration> serviceReg;

	private IRepositoryConfiguration configuration;

	private ExtensionsHelper helper;

	/**
	 * Layout of the last configured entry flagged default; stays null when paper layout is
	 * disabled, the framework is not started, or no entry is flagged.
	 */
	PaperLayout defaultPaperLayout = null;
	/**
	 * Keyed by layout name in configuration order; a repeated name overwrites the value but keeps
	 * its first position in iteration.
	 */
	Map<String, PaperLayout> paperLayouts = new LinkedHashMap<String, PaperLayout>();

	/**
	 * The constructor runs while holding lock, so instance() callers wait through its paper-size
	 * service polling.
	 */
	public static void init(IRepositoryConfiguration config, ExtensionsHelper helper) {
		synchronized (lock) {
			instance = new RepositoryConfigurationDudemeister(config, helper);
		}
	}

	/**
	 * Registers a handler so configuration is loaded when a workspace is set up and torn down when
	 * it is removed; nothing is loaded by this call itself.
	 */
	public static void init(MTStore store) {
		
		ExtensionFramework.getContext().registerService(ConfigurationHandler.class, new ConfigurationHandler() {
			
			@Override
			public void setupConfiguration(MTWorkspace workspace) {
				RepositoryConfigurationDudemeister.updatedConfiguration(workspace);
			}
			
			@Override
			public void removeConfiguration() {
				// Checked and cleared under the same lock that updatedConfiguration uses when
				// assigning, so the two cannot interleave between the null check and the reset.
				synchronized (lock) {
					if(instance != null) {
						instance.dispose();
						instance = null;
					}
				}
			}
		}, null);
		
	}

	/**
	 * Runs paper-layout setup, grid setup and service registration in that order, each reading
	 * framework state at the time of construction.
	 */
	private RepositoryConfigurationDudemeister(IRepositoryConfiguration config, ExtensionsHelper helper) {
		configuration = config;
		this.helper = helper;
		// Paper layouts are built only when the configuration enables them and the framework is
		// started, since the paper-size service comes from the framework.
		if (configuration.isPaperLayoutEnabled() && ExtensionFramework.isStarted()) {
			List<IPaperLayout> paperLayoutConfig = configuration.getPaperLayouts();

			int ctr = 0;
			PaperSizeService service = null;
			// Lookups happen with ctr 0 through 100, each followed by a 300 ms sleep even when it
			// succeeded, so after 101 failed lookups (about 30 seconds) the next pass throws; an
			// interrupt during the sleep is swallowed and polling continues.
			do {
				if (ctr > 100)
					throw new RuntimeException("Cannot find PaperSizeService");
				service = ExtensionFramework.getService(PaperSizeService.class);
				ctr++;

				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
			} while (service == null);

			// Are there any ready Paper-size available?
			Map<String, PaperSize> paperSizeMap = new HashMap<>();
			// Predefined sizes are matched by name against the id stored in the configuration; a
			// name the service repeats keeps its last entry.
			for (PaperSize ps : service.getSizes())
				paperSizeMap.put(ps.getName(), ps);

			// Units are resolved from the configuration's unit string by each Unit's name; an
			// unknown string yields null.
			Map<String, Unit> unitMap = new HashMap<>();
			for (Unit unit : Unit.values())
				unitMap.put(unit.getName(), unit);

			for (IPaperLayout iPaperLayout : paperLayoutConfig) {
				String name = iPaperLayout.getName();
				boolean isDefault = iPaperLayout.isDefault();

				Unit unit = unitMap.get(iPaperLayout.getUnit());

				IMargin margin = iPaperLayout.getMargin();
				// All four margins use the layout's unit, passed in the order left, right, top,
				// bottom.
				DefaultPaperMargins margins = new DefaultPaperMargins(new Length(margin.getLeft(), unit),
						new Length(margin.getRight(), unit), new Length(margin.getTop(), unit),
						new Length(margin.getBottom(), unit));

				IPaperSize paperSizeConfig = iPaperLayout.getPaperSize();

				PaperSize paperSize = null;
				PaperOrientation paperOrientation = null;

				// Orientation comes from the exact strings "Landscape" or "Portrait"; any other
				// value leaves it null, and an id the service does not list leaves the size null.
				// Any IPaperSize that is neither predefined nor custom leaves both null.
				if (paperSizeConfig instanceof PredefinedPaperSize) {
					PredefinedPaperSize predefinedPaperSize = (PredefinedPaperSize) paperSizeConfig;
					paperSize = paperSizeMap.get(predefinedPaperSize.getId());
					if (predefinedPaperSize.getOrientation().equals("Landscape"))
						paperOrientation = PaperOrientation.LANDSCAPE;
					else if (predefinedPaperSize.getOrientation().equals("Portrait"))
						paperOrientation = PaperOrientation.PORTRAIT;
				} else if (paperSizeConfig instanceof CustomPaperSize) {
					// A custom size is always portrait, named "Custom", measured in the layout's
					// unit.
					CustomPaperSize customPaperSize = (CustomPaperSize) paperSizeConfig;
					float w = customPaperSize.getWidth();
					float h = customPaperSize.getHeigth();
					paperSize = new DefaultPaperSize("Custom", w, h, unit);
					paperOrientation = PaperOrientation.PORTRAIT;
				}

				PaperLayout paperLayout = new DefaultPaperLayout(paperSize, paperOrientation, margins);

				paperLayouts.put(name, paperLayout);
				// If several layouts are flagged default, each becomes the service's current
				// layout in turn and the last wins; entries A (default), B, C (default) leave C as
				// defaultPaperLayout.
				if (isDefault) {
					defaultPaperLayout = paperLayout;
					service.setCurrentLayout(defaultPaperLayout);
				}

			}
		}
		// Grid settings are applied on every construction, whether or not paper layouts were
		// built.
		Grid.instance().setSize(configuration.getGridSize());
		Grid.instance().setForced(configuration.isGridForced());

		//
		// Now register the repository configuration as a service
		//
		if (ExtensionFramework.isStarted()) {
			// Registered only when the framework is started, so otherwise serviceReg stays null
			// and dispose has nothing to unregister.
			RepositoryConfigurationService service = new RepositoryConfigurationService(config, helper);
			Class<RepositoryConfiguration> serviceClass = RepositoryConfiguration.class;

			Hashtable<String, Object> props = new Hashtable<>();
			// Let all methods returning boolean and with no parameters
			// base the service (dictionary) on these
			Stream.of(serviceClass.getMethods()).filter(method -> method.getReturnType().equals(boolean.class))
					.filter(method -> method.getParameterCount() == 0 && Modifier.isPublic(method.getModifiers()))
					.collect(Collectors.toMap(Method::getName, method -> {
						// Each qualifying method is called on the new service object and its
						// result boxed; a reflection failure aborts construction with a
						// RuntimeException after paper and grid settings were already applied.
						try {
							return (Boolean) method.invoke(service);
						} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
							throw new RuntimeException(ex);
						}
					})).forEach((property, value) -> props.put(property, value));

			// The returned registration is kept so dispose can unregister this exact service.
			serviceReg = ExtensionFramework.getContext().registerService(serviceClass, service, props);
		}

	}
	
	/**
	 * Unregisters on a new single-thread executor; shutdown still lets the submitted task run, but
	 * dispose returns without waiting for the unregistration to finish.
	 */
	public void dispose() {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(new Runnable() {
			
			@Override
			public void run() {
				if(serviceReg != null) {
					serviceReg.unregister();
					serviceReg = null;
				}
			}
		});
		executor.shutdown();
	}

	/**
	 * Each flag getter below reads the held configuration on every call; isCenterCenterRelations,
	 * isCopyBreakdownAttributes and isQuickdraw forward to differently named configuration
	 * methods.
	 */
	public boolean isReferenceID() {
		return configuration.isReferenceID();
	}

	public boolean isForceModelReferenceID() {
		return configuration.isForceModelReferenceID();
	}

	public boolean isForceSymbolReferenceID() {
		return configuration.isForceSymbolReferenceID();
	}

	public boolean isRevisions() {
		return configuration.isRevisions();
	}

	public boolean isCenterCenterRelations() {
		return configuration.isCenterRelations();
	}

	public boolean isPermissions() {
		return configuration.isPermissions();
	}

	public boolean isLanguage() {
		return configuration.isLanguage();
	}

	public int getGridSize() {
		return configuration.getGridSize();
	}

	public boolean isGridForced() {
		return configuration.isGridForced();
	}

	public boolean isLayers() {
		return configuration.isLayers();
	}
	
	public boolean isLists() {
		return configuration.isLists();
	}

	public boolean isCopyBreakdownAttributes() {
		return configuration.isCopyBreakdownattributes();
	}

	public boolean isBreakdownSymbols() {
		return configuration.isBreakdownSymbols();
	}

	public boolean isQuickdraw() {
		return configuration.isQuickdrawOn();
	}

	/**
	 * Rebuilds and sorts the whole allowed list on each call, so every check costs a full pass
	 * over the helper's model types.
	 */
	public boolean isAllowedModelType(ModelType modelType) {
		return getAllowedModels().contains(modelType);
	}

	/**
	 * Returns the live map rather than a copy, so callers' changes alter this instance's layouts.
	 */
	public Map<String, PaperLayout> getPaperLayouts() {
		return paperLayouts;
	}

	public PaperLayout getDefaultPaperLayout() {
		return defaultPaperLayout;
	}

	public boolean isPaperLayout() {
		return configuration.isPaperLayoutEnabled();
	}

	/**
	 * A model type is kept when its configuration string is in the available set, or when
	 * lookupModelString has no string for it; PROCESS_MODEL is kept only if "processmodel" is
	 * listed, while a type whose ID is missing from that switch is always kept. The result is
	 * sorted by display name.
	 */
	public List<ModelType> getAllowedModels() {

		// Copied into a set so each membership test is a hash lookup.
		Set<String> okInConfig = new HashSet<>();
		for (String s : configuration.getAvailableModelTypes()) {
			okInConfig.add(s);
		}

		List<ModelType> ret = new ArrayList<>();

		for (ModelType modelType : helper.getModelTypes()) {

			// Keep the type if the configuration allows its string identifier
			// OR if it doesn't know anything about it...
			String configID = lookupModelString(modelType);

			if (configID == null || okInConfig.contains(configID))
				ret.add(modelType);

		}

		Collections.sort(ret, new Comparator<ModelType>() {

			@Override
			public int compare(ModelType o1, ModelType o2) {
				return o1.getName().compareTo(o2.getName());
			}

		});

		return ret;
	}

	/**
	 * A model type without a configuration string falls back to the global object-type set;
	 * otherwise its per-model set is used. Symbol types are then filtered by the same
	 * keep-unless-blocked rule and sorted by name; PROCESS is checked as "process", never
	 * "procedure".
	 */
	public List<SymbolType> getAllowedObjectTypesFor(ModelType type) {

		String modelString = lookupModelString(type);

		Set<String> okInConfig = null;

		if (modelString == null)
			okInConfig = configuration.getAvailableObjectTypes();
		else
			okInConfig = configuration.getAvailableObjectTypes(modelString);

		List<SymbolType> ret = new ArrayList<SymbolType>();

		for (SymbolType symbolType : helper.getSymbolTypes()) {

			// Now we check if the configuration is blocking this symbol type by checking
			// its string identifier OR if it doesn't know anything about it...
			String configID = lookupObjectString(symbolType);

			if (configID == null || okInConfig.contains(configID))
				ret.add(symbolType);

		}

		Collections.sort(ret, new Comparator<SymbolType>() {

			@Override
			public int compare(SymbolType o1, SymbolType o2) {
				return o1.getName().compareTo(o2.getName());
			}

		});

		return ret;
	}

	/**
	 * Font settings
	 */
	public boolean canEditLabelFonts() {
		return configuration.isLabelFontEditingOn();
	}

	/**
	 * Font-editing flags forward directly to the configuration.
	 */
	public boolean canEditDescriptionFonts() {
		return configuration.isDescriptionFontEditingOn();
	}

	public boolean canEditDocumentFonts() {
		return configuration.isDocumentFontEditingOn();
	}

	/**
	 * Builds a plain font from the configured label font name and size; the Integer size is
	 * unboxed, so a null size throws NullPointerException.
	 */
	public Font getDefaultFont() {
		String fontName = configuration.getLabelDefaultFont();
		Integer size = configuration.getDefaultFontSize();
		return new Font(fontName, Font.PLAIN, size);
	}

	/**
	 * Both arguments are symbol-type IDs in any case, uppercased and mapped to configuration
	 * strings with variants off; if either is unknown the result is an empty list.
	 */
	public List<EdgeType> getRecommendedRelationsBetween(String o1, String o2) {

		String object1 = lookupObjectString(o1, false);
		String object2 = lookupObjectString(o2, false);

		// Only known object types have recommendations
		if (object1 != null && object2 != null) {
			IRecommendation recommendation = configuration.getRecommendations().getRecommendation(object1, object2);
			List<String> typeStrings = recommendation.getAllowedRelations(false);
			String defaultTypeString = recommendation.getDefaultRelation();
			if (defaultTypeString == null)
				return new ArrayList<EdgeType>(); // no default->no recommendations
			// Allowed strings without an edge mapping are dropped; the rest are ordered by
			// position in the helper's edge-type list, where a type absent from that list has
			// index -1 and sorts first.
			List<EdgeType> types = getTypes(typeStrings);
			List<EdgeType> allTypes = helper.getEdgeTypes();

			Collections.sort(types, new Comparator<EdgeType>() {

				@Override
				public int compare(EdgeType o1, EdgeType o2) {
					Integer first = allTypes.indexOf(o1);
					Integer second = allTypes.indexOf(o2);
					return first.compareTo(second);
				}

			});

			// Prepended after sorting, so the default is always element 0; it is not removed from
			// the rest, so an allowed default appears twice, and an unmapped default string makes
			// element 0 null. Allowed [defines, flow] with default flow gives FLOW followed by
			// DEFINES and FLOW in helper order.
			types.add(0, lookupEdgeType(defaultTypeString));

			return types;

		}

		return new ArrayList<EdgeType>();

	}

	/**
	 * Keeps input order and duplicates, skipping strings lookupEdgeType cannot map.
	 */
	private List<EdgeType> getTypes(Collection<String> typeStrings) {
		List<EdgeType> types = new ArrayList<EdgeType>();
		for (String typeString : typeStrings) {
			EdgeType type = lookupEdgeType(typeString);
			if (type != null) {
				types.add(type);
			}
		}
		return types;
	}

	/**
	 * Rebuilds the full relation list for each check, like isAllowedModelType.
	 */
	public boolean isAllowedRelation(EdgeType edgeType) {
		return getAllowedRelations().contains(edgeType);
	}

	public boolean isRelationsForced() {
		return configuration.getRecommendations().isForced();
	}

	/**
	 * Builds source type to (target type to edge type). Settings with an unknown object type are
	 * skipped; a setting with relations gets an inner map even if none resolve, while one without
	 * relations gets no entry. Settings for the same type merge, and a repeated target keeps the
	 * last edge type.
	 */
	public Map<SymbolType, Map<SymbolType, EdgeType>> getDefaultSwimlaneSettings() {
		Map<SymbolType, Map<SymbolType, EdgeType>> result = new HashMap<>();
		for (ISwimlaneSetting setting : configuration.getSwimlaneSettings()) {
			SymbolType type = lookupObjectType(setting.getObjectType());
			if (type != null) {
				for (ISwimlaneRelation relation : setting.getRelations()) {
					SymbolType relType = lookupObjectType(relation.getObjectType());
					EdgeType edgeType = lookupEdgeType(relation.getRelationType());
					Map<SymbolType, EdgeType> relations = result.get(type);
					if (relations == null) {
						relations = new HashMap<>();
						result.put(type, relations);
					}
					if (relType != null && edgeType != null) {
						relations.put(relType, edgeType);
						result.put(type, relations);
					}
				}
			}
		}
		return result;
	}

	public boolean isSwimlaneSettingsEditable() {
		return configuration.isSwimlanesEditable();
	}

	/**
	 * The object type is first mapped to its configuration string, so an unknown type passes null
	 * to the configuration; a found alternative symbol is returned uppercased.
	 */
	public String getDefaultAltSymbol(String objectType) {
		String altSymbolString = configuration.getDefaultAltSymbol(lookupObjectString(objectType, false));
		return altSymbolString == null ? null : altSymbolString.toUpperCase();
	}

	/**
	 * Returns null before any init or after removeConfiguration.
	 */
	public static RepositoryConfigurationDudemeister instance() {
		synchronized (lock) {
			return instance;
		}
	}

	/**
	 * A demo license always uses the bundled resource and ignores the workspace; otherwise a
	 * missing workspace or XML loads the factory configuration for argument 1, and stored XML is
	 * parsed as UTF-8 and written back if the loader flagged it updated.
	 */
	private static void updatedConfiguration(MTWorkspace workspace) {
		IRepositoryConfiguration conf = null;
		try {
			
			if(ExtensionFramework.getService(Activation.class).isDemoLicense()) {
				//Ignore stored config and use the bundled demo configuration
				InputStream is = RepositoryConfigurationDudemeister.class.getResourceAsStream("/demo/demo_rep_config.mtc");
				conf = RepositoryConfigurationFactory.loadWritableConfiguration(is);
			} else {
				String configXML = workspace == null ? null : workspace.getConfiguration();
				if(configXML == null) {
					conf = RepositoryConfigurationFactory.loadWritableConfiguration(1);
				} else {
					InputStream is = new ByteArrayInputStream(configXML.getBytes("UTF-8"));
					conf = RepositoryConfigurationFactory.loadWritableConfiguration(is);
					updateConfiguration(conf, workspace);
				}
			}
			
		} catch (SAXException | ParserConfigurationException | IOException | MTAccessException ex) {
			// With nothing loaded the failure is rethrown. If loading worked but writing back
			// failed, the error is logged and shown, and although this returns, the finally block
			// still runs and installs the loaded configuration.
			if(conf == null) {
				throw new RuntimeException("Configuration failed to load", ex);
			} else {
				Logger.getLogger(RepositoryConfigurationDudemeister.class.getName()).log(Level.SEVERE, null, ex);
				UIOptionPane.showMessageDialog(null,
						Babel.getInstance().getLanguageBundle().getString("Could_not_load_repository_configuration"),
						Babel.getInstance().getLanguageBundle().getString("Failed_to_start_repository"), JOptionPane.ERROR_MESSAGE);
				return;
			}
		} finally {
			// Runs both on success and after the logged failure; the new instance replaces the old
			// under lock, then the margin is set from its default layout, which is null when none
			// was flagged or layouts were not built.
			if (conf != null) {
				synchronized (lock) {
					instance = new RepositoryConfigurationDudemeister(conf, new ExtensionsHelperImpl(ExtensionFramework.getContext()));
				}
				Margin.instance().setMargin(instance().getDefaultPaperLayout());
			}
		}
	}
	
	/**
	 * Serialises to XML and saves the workspace only when the loader flagged the configuration
	 * updated; the cast requires the factory result to be a RepositoryConfigurationImpl, otherwise
	 * ClassCastException.
	 */
	private static void updateConfiguration(IRepositoryConfiguration conf, MTWorkspace ws) throws MTAccessException, IOException {
		if(conf.isUpdated()) {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			RepositoryConfigurationWriter writer = new RepositoryConfigurationWriter(byteArrayOutputStream);
			writer.createOutput((RepositoryConfigurationImpl)conf);
			ws.setConfiguration(new String(byteArrayOutputStream.toByteArray(), "UTF-8"));
			ws.save();
		}
	}

	/**
	 * Same keep-unless-blocked rule as getAllowedModels, applied to edge types and sorted by name.
	 */
	private List<EdgeType> getAllowedRelations() {

		Set<String> okInConfig = new HashSet<String>();
		for (String s : configuration.getAvailableRelationTypes()) {
			okInConfig.add(s);
		}

		List<EdgeType> ret = new ArrayList<>();

		for (EdgeType edgeType : helper.getEdgeTypes()) {

			// Keep the type if the configuration allows its string identifier
			// OR if it doesn't know anything about it...
			String configID = lookupEdgeString(edgeType);

			if (configID == null || okInConfig.contains(configID))
				ret.add(edgeType);

		}

		Collections.sort(ret, new Comparator<EdgeType>() {

			@Override
			public int compare(EdgeType o1, EdgeType o2) {
				return o1.getName().compareTo(o2.getName());
			}

		});

		return ret;
	}

	/**
	 * Maps framework edge IDs to configuration strings; unlisted IDs return null and count as
	 * unrestricted. TRIGGER maps forward in lookupEdgeType but has no string here, so
	 * getAllowedRelations keeps it whatever the configuration lists.
	 */
	private String lookupEdgeString(EdgeType type) {
		switch (type.getID()) {
		case "FLOW":
			return "flow";
		case "IS_FOLLOWED_BY":
			return "isfollowedby";
		case "CONSISTS_OF":
			return "consistsof";
		case "IS_A_PART_OF":
			return "isapartof";
		case "IS_A_KIND_OF":
			return "isakindof";
		case "IS_SPECIALISED_IN":
			return "isspecializedin";
		case "INTERRELATES_WITH":
			return "interrelateswith";
		case "CORRESPONDS_WITH":
			return "correspondswith";
		case "VERIFICATION_FLOW":
			return "verificationflow";
		case "SECONDARY_FLOW":
			return "secondaryflow";
		case "DEFINES":
			return "defines";
		case "ADRESSES":
			return "adresses";
		case "HANDLES":
			return "handles";
		case "IS_USED_BY":
			return "isusedby";
		case "CONTROLS":
			return "controls";
		case "IS_SITUATED_AT":
			return "issituatedat";
		case "CAN_PLAY":
			return "canplay";
		case "BELONGS_TO":
			return "belongsto";
		case "IS_EMPOWERED":
			return "isempowered";
		case "SUPPORTS":
			return "supports";
		case "REQUIRES":
			return "requires";
		case "RACI_RESPONSIBLE":
			return "raciresponsible";
		case "RACI_ACCOUNTABLE":
			return "raciaccountable";
		case "RACI_CONSULTANT":
			return "raciconsulted";
		case "RACI_INFORMED":
			return "raciinformed";
		}
		return null;
	}

	/**
	 * Inverse of lookupEdgeString plus "trigger"; strings must match exactly in lower case, and a
	 * null argument throws NullPointerException from the string switch.
	 */
	private EdgeType lookupEdgeType(String typeString) {
		switch (typeString) {
		case "flow":
			return helper.getEdgeType("FLOW");
		case "isfollowedby":
			return helper.getEdgeType("IS_FOLLOWED_BY");
		case "consistsof":
			return helper.getEdgeType("CONSISTS_OF");
		case "isapartof":
			return helper.getEdgeType("IS_A_PART_OF");
		case "isakindof":
			return helper.getEdgeType("IS_A_KIND_OF");
		case "isspecializedin":
			return helper.getEdgeType("IS_SPECIALISED_IN");
		case "interrelateswith":
			return helper.getEdgeType("INTERRELATES_WITH");
		case "correspondswith":
			return helper.getEdgeType("CORRESPONDS_WITH");
		case "verificationflow":
			return helper.getEdgeType("VERIFICATION_FLOW");
		case "secondaryflow":
			return helper.getEdgeType("SECONDARY_FLOW");
		case "defines":
			return helper.getEdgeType("DEFINES");
		case "adresses":
			return helper.getEdgeType("ADRESSES");
		case "handles":
			return helper.getEdgeType("HANDLES");
		case "isusedby":
			return helper.getEdgeType("IS_USED_BY");
		case "controls":
			return helper.getEdgeType("CONTROLS");
		case "issituatedat":
			return helper.getEdgeType("IS_SITUATED_AT");
		case "canplay":
			return helper.getEdgeType("CAN_PLAY");
		case "belongsto":
			return helper.getEdgeType("BELONGS_TO");
		case "isempowered":
			return helper.getEdgeType("IS_EMPOWERED");
		case "supports":
			return helper.getEdgeType("SUPPORTS");
		case "requires":
			return helper.getEdgeType("REQUIRES");
		case "raciresponsible":
			return helper.getEdgeType("RACI_RESPONSIBLE");
		case "raciaccountable":
			return helper.getEdgeType("RACI_ACCOUNTABLE");
		case "raciconsulted":
			return helper.getEdgeType("RACI_CONSULTANT");
		case "raciinformed":
			return helper.getEdgeType("RACI_INFORMED");
		case "trigger":
			return helper.getEdgeType("TRIGGER");
		}
		return null;
	}
	
	/**
	 * Maps configuration object strings to symbol IDs; "procedure" and "process" both give
	 * PROCESS, unknown strings return null, and a null argument throws NullPointerException from
	 * the switch.
	 */
	private SymbolType lookupObjectType(String typeString) {
		switch (typeString) {
		case "businessobject":
			return helper.getSymbolType("BUSINESS_OBJECT");
		case "procedure":
			return helper.getSymbolType("PROCESS");
		case "project":
			return helper.getSymbolType("PROJECT");
		case "gateway":
			return helper.getSymbolType("DECISION");
		case "join":
			return helper.getSymbolType("JOIN");
		case "requirement":
			return helper.getSymbolType("REQUIREMENT");
		case "target":
			return helper.getSymbolType("TARGET");
		case "indicator":
			return helper.getSymbolType("INDICATOR");
		case "role":
			return helper.getSymbolType("ROLE");
		case "position":
			return helper.getSymbolType("POSITION");
		case "interestedparty":
			return helper.getSymbolType("INTERESTED_PARTY");
		case "forum":
			return helper.getSymbolType("FORUM");
		case "organization":
			return helper.getSymbolType("ORGANISATION");
		case "individual":
			return helper.getSymbolType("INDIVIDUAL");
		case "problem":
			return helper.getSymbolType("PROBLEM");
		case "risk":
			return helper.getSymbolType("RISK");
		case "possibility":
			return helper.getSymbolType("POSSIBILITY");
		case "location":
			return helper.getSymbolType("LOCATION");
		case "time":
			return helper.getSymbolType("TIME");
		case "application":
			return helper.getSymbolType("APPLICATION");
		case "archive":
			return helper.getSymbolType("ARCHIVE");
		case "webcomponent":
			return helper.getSymbolType("WEB_COMPONENT");
		case "text":
			return helper.getSymbolType("TEXT");
		case "process":
			return helper.getSymbolType("PROCESS");
		case "activity":
			return helper.getSymbolType("ACTIVITY");
		case "strength":
			return helper.getSymbolType("STRENGTH");
		case "weakness":
			return helper.getSymbolType("WEAKNESS");
		case "core_document":
			return helper.getSymbolType("CORE_DOCUMENT");
		case "message":
			return helper.getSymbolType("MESSAGE");
		case "tool":
			return helper.getSymbolType("TOOL");
		case "note":
			return helper.getSymbolType("NOTE");
		case "collaboration":
			return helper.getSymbolType("APPLICATION_COLLABORATION");
		case "component":
			return helper.getSymbolType("APPLICATION_COMPONENT");
		case "interface":
			return helper.getSymbolType("APPLICATION_INTERFACE");
		case "interaction":
			return helper.getSymbolType("APPLICATION_INTERACTION");
		case "function":
			return helper.getSymbolType("APPLICATION_FUNCTION");
		case "service":
			return helper.getSymbolType("APPLICATION_SERVICE");
		}
		return null;
	}

	/**
	 * Reverse mapping used for filtering; static because it needs no helper, and PROCESS always
	 * maps to "process".
	 */
	private static String lookupObjectString(SymbolType type) {
		switch (type.getID()) {
		case "BUSINESS_OBJECT":
			return "businessobject";
		case "PROJECT":
			return "project";
		case "DECISION":
			return "gateway";
		case "JOIN":
			return "join";
		case "REQUIREMENT":
			return "requirement";
		case "TARGET":
			return "target";
		case "INDICATOR":
			return "indicator";
		case "ROLE":
			return "role";
		case "POSITION":
			return "position";
		case "INTERESTED_PARTY":
			return "interestedparty";
		case "FORUM":
			return "forum";
		case "ORGANISATION":
			return "organization";
		case "INDIVIDUAL":
			return "individual";
		case "PROBLEM":
			return "problem";
		case "RISK":
			return "risk";
		case "POSSIBILITY":
			return "possibility";
		case "LOCATION":
			return "location";
		case "TIME":
			return "time";
		case "APPLICATION":
			return "application";
		case "ARCHIVE":
			return "archive";
		case "WEB_COMPONENT":
			return "webcomponent";
		case "TEXT":
			return "text";
		case "PROCESS":
			return "process";
		case "ACTIVITY":
			return "activity";
		case "STRENGTH":
			return "strength";
		case "WEAKNESS":
			return "weakness";
		case "CORE_DOCUMENT":
			return "core_document";
		case "MESSAGE":
			return "message";
		case "TOOL":
			return "tool";
		case "NOTE":
			return "note";
		case "APPLICATION_COLLABORATION":
			return "collaboration";
		case "APPLICATION_COMPONENT":
			return "component";
		case "APPLICATION_INTERFACE":
			return "interface";
		case "APPLICATION_INTERACTION":
			return "interaction";
		case "APPLICATION_FUNCTION":
			return "function";
		case "APPLICATION_SERVICE":
			return "service";
		}
		return null;
	}

	/**
	 * Resolves an ID case-insensitively through the helper's symbol types and back to a
	 * configuration string; null gives null. With isVariant true, variant names fold to a base
	 * type first, so "man" becomes INDIVIDUAL and then "individual", while FIGURE_TORSO returns
	 * "positiontorso" without a helper lookup.
	 */
	private String lookupObjectString(String id, boolean isVariant) {
		if (id == null)
			return null;
		id = id.toUpperCase();
		if (isVariant) {
			// DECISION-JOIN
			if (id.equals("AND") || id.equals("OR"))
				id = "DECISION";
			// INDICATOR-TEXT-GAUGE
			if (id.equals("GAUGE") || id.equals("TEXT"))
				id = "INDICATOR";
			// TARGET - LOGO
			if (id.equals("LOGO") || id.equals("TARGET"))
				id = "TARGET";

			// INDIVIDUAL - POSITION
			if (id.equals("MAN") || id.equals("WOMAN") || id.equals("UNISEX"))
				id = "INDIVIDUAL";
			if (id.equals("FIGURE_FULL"))
				id = "POSITION";
			if (id.equals("FIGURE_TORSO"))
				return "positiontorso";
		}
		// An ID the helper does not know yields null.
		SymbolType type = helper.getSymbolType(id);
		return type == null ? null : lookupObjectString(type);
	}

	/**
	 * Maps model-type IDs to configuration strings; unlisted IDs return null, which
	 * getAllowedModels treats as always allowed.
	 */
	private String lookupModelString(ModelType type) {
		switch (type.getID()) {
		case "GENERAL_MODEL":
			return "generalmodel";
		case "INTERESTED_PARTY_MODEL":
			return "interestedpartymodel";
		case "ORGANISATION_MODEL":
			return "organizationmodel";
		case "PROCESS_MODEL":
			return "processmodel";
		case "PRODUCT_MODEL":
			return "productmodel";
		case "PROJECT_MODEL":
			return "projectmodel";
		case "REQUIREMENT_MODEL":
			return "requirementmodel";
		case "SWIMLANE_MODEL":
			return "swimlanemodel";
		case "INFORMATION_MODEL":
			return "informationmodel";
		case "CONCEPT_MODEL":
			return "conceptmodel";
		case "BPMN_MODEL":
			return "bpmnmodel";
		case "APPLICATION_MODEL":
			return "applicationmodel";
		}
		return null;
	}

}
