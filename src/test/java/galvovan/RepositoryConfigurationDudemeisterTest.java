/*
 * Tests RepositoryConfigurationDudemeister and the RepositoryConfiguration OSGi service it
 * registers while a repository is open. Setup opens a new repository when no configuration exists
 * and otherwise calls start(), then waits until exactly one service reference is registered. The
 * tests cover installation and removal of the service, service properties that mirror the boolean
 * getters, recommended relations, allowed types, swimlane defaults, quick-draw suggestions per
 * side, and rejection of a configuration naming an unknown type.
 */
package galvovan;

import static galvovan.gui.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Insets;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.ServiceReference;

import se.pelrabex.config.repository.RepositoryConfigurationFactory;
import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extender.ExtensionsHelperImpl;
import se.pelrabex.extensions.repoconfig.RepositoryConfiguration;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.type.SymbolType;
import se.pelrabex.extensions.type.rule.MethodSupport.Direction;
import se.pelrabex.extensions.type.rule.PreferredOutput;

class RepositoryConfigurationDudemeisterTest {

	/**
	 * Static, so the same store is shared by every test in the class.
	 */
	private static MTStore store;

	@BeforeEach
	void openRepository() {
		store = RepositoryConfigurationDudemeister.instance() == null ? openNewRepository("Config") : start();
		// Registration can lag behind opening the repository, so the test polls until exactly one
		// reference exists.
		await(() -> references().size() == 1);
	}

	private static Collection<ServiceReference<RepositoryConfiguration>> references() throws Exception {
		// A null filter returns every registered reference of this service class.
		return ExtensionFramework.getContext().getServiceReferences(RepositoryConfiguration.class, null);
	}

	private static RepositoryConfiguration service() {
		return ExtensionFramework.getService(RepositoryConfiguration.class);
	}

	private static List<String> ids(List<?> types) {
		// Maps a mixed list of types to their IDs. Any element that is neither an EdgeType nor a
		// SymbolType is cast to ModelType.
		return types.stream().map(t -> t instanceof EdgeType ? ((EdgeType) t).getID()
				: t instanceof SymbolType ? ((SymbolType) t).getID() : ((ModelType) t).getID()).collect(Collectors.toList());
	}

	private static ModelType model(String id) {
		// get() throws NoSuchElementException when no registered model type has that ID.
		return ExtensionFramework.getServices(ModelType.class).stream().filter(t -> t.getID().equals(id)).findFirst().get();
	}

	private static SymbolType symbol(String id) {
		return ExtensionFramework.getServices(SymbolType.class).stream().filter(t -> t.getID().equals(id)).findFirst().get();
	}

	@Test
	void openingAWorkspaceInstallsTheDemoConfigurationAndClosingRemovesIt() throws Exception {
		// Opens a further repository and checks that a single configuration service is registered
		// again.
		openNewRepository("Installed");
		await(() -> references().size() == 1);
		RepositoryConfigurationDudemeister conf = RepositoryConfigurationDudemeister.instance();

		assertTrue(conf.isLayers() && conf.isLists() && conf.isLanguage() && conf.isRevisions() && conf.canEditLabelFonts());
		assertEquals("A4", conf.getDefaultPaperLayout().getPaperSize().getName());
		assertEquals(5, conf.getPaperLayouts().size());
		ServiceReference<RepositoryConfiguration> ref = references().iterator().next();
		RepositoryConfiguration service = ExtensionFramework.getContext().getService(ref);
		int flags = 0;
		// Reflection finds every public zero-argument boolean method of the interface. Each result
		// must equal the reference property named after that method, and the count of 15 confirms
		// that all of them were checked.
		for (Method m : RepositoryConfiguration.class.getMethods())
			if (m.getReturnType() == boolean.class && m.getParameterCount() == 0) {
				assertEquals(m.invoke(service), ref.getProperty(m.getName()), m.getName());
				flags++;
			}
		assertEquals(15, flags);
		assertEquals(Boolean.TRUE, ref.getProperty("isLayersEnabled"));

		onEdt(() -> {
			// Closing runs on the EDT. The instance is cleared at once, while the service's
			// unregistration is awaited.
			store.closeRepository();
			return null;
		});
		assertNull(RepositoryConfigurationDudemeister.instance());
		await(() -> references().isEmpty());
	}

	@Test
	void recommendedRelationsStartWithTheDefault() {
		RepositoryConfigurationDudemeister conf = RepositoryConfigurationDudemeister.instance();
		List<String> between = ids(conf.getRecommendedRelationsBetween("PROCESS", "PROCESS"));

		assertEquals("IS_FOLLOWED_BY", between.get(0));
		// Only the default relation's position is fixed: the next two may come in either order, so
		// they are compared as a set.
		assertEquals(Set.of("FLOW", "CONSISTS_OF"), Set.copyOf(between.subList(1, 3)));
		// A pair with no recommendations gives an empty list, not null.
		assertEquals(List.of(), conf.getRecommendedRelationsBetween("NOTE", "TEXT"));
		assertEquals(List.of("RACI_RESPONSIBLE", "RACI_ACCOUNTABLE", "RACI_CONSULTANT", "RACI_INFORMED"),
				service().getRecommendedEdgeTypes("ROLE", "PROCESS"));
		// The default edge type matches the first of the recommended edge types.
		assertEquals("RACI_RESPONSIBLE", service().getDefaultEdgeType("ROLE", "PROCESS"));
	}

	@Test
	void onlyTheConfiguredTypesAreAllowed() {
		RepositoryConfigurationDudemeister conf = RepositoryConfigurationDudemeister.instance();

		assertTrue(conf.isAllowedModelType(model("PROCESS_MODEL")));
		// A model type that the demo configuration does not list, BPMN_MODEL here, is refused.
		assertFalse(conf.isAllowedModelType(model("BPMN_MODEL")));
		List<String> inOrganisation = ids(conf.getAllowedObjectTypesFor(model("ORGANISATION_MODEL")));
		assertTrue(inOrganisation.contains("POSITION"));
		assertFalse(inOrganisation.contains("PROCESS"));
		assertTrue(ids(conf.getAllowedObjectTypesFor(model("GENERAL_MODEL"))).contains("PROCESS"));
		assertTrue(service().getAvailableSymbolTypes("PROCESS_MODEL").containsAll(Set.of("PROCESS", "ACTIVITY", "DECISION")));
		assertEquals("MAN", service().getDefaultVariant("INDIVIDUAL"));
		assertEquals(Set.of("LOGO"), service().getDisabledVariants("TARGET"));
	}

	@Test
	void swimlaneDefaultsComeInCoreTypeIds() {
		Map<String, Map<String, String>> lanes = service().getDefaultSwimlaneSettings();

		// The outer key is the lane's type and the inner map goes from object type to edge type: a
		// ROLE lane gives RACI_RESPONSIBLE for both PROCESS and ACTIVITY.
		assertEquals(Map.of("PROCESS", "RACI_RESPONSIBLE", "ACTIVITY", "RACI_RESPONSIBLE"), lanes.get("ROLE"));
		assertEquals(Map.of("PROCESS", "RACI_ACCOUNTABLE"), lanes.get("ORGANISATION"));
		assertTrue(service().isSwimlaneSettingsEditable());
	}

	@Test
	void quickDrawSuggestsPerSideWithModelTypeOverrides() {
		RepositoryConfiguration service = service();
		PreferredOutput right = service.getMethodSupport(model("PROCESS_MODEL"), symbol("PROCESS"), Direction.RIGHT).get(0);
		PreferredOutput top = service.getMethodSupport(model("PROCESS_MODEL"), symbol("PROCESS"), Direction.TOP).get(0);

		// Target, edge and reverse flag are packed into one list so a single assertion compares
		// all three. The right side suggests a forward IS_FOLLOWED_BY, while the top side suggests
		// a reversed RACI_RESPONSIBLE edge from ROLE.
		assertEquals(List.of("PROCESS", "IS_FOLLOWED_BY", false), List.of(right.getTargetSymbolType().getID(), right.getEdgeType().getID(), right.isReverse()));
		assertEquals(List.of("ROLE", "RACI_RESPONSIBLE", true), List.of(top.getTargetSymbolType().getID(), top.getEdgeType().getID(), top.isReverse()));
		// SWIMLANE_MODEL overrides the per-side suggestion, so its bottom side offers DECISION.
		assertEquals("DECISION", service.getMethodSupport(model("SWIMLANE_MODEL"), symbol("PROCESS"), Direction.BOTTOM).get(0).getTargetSymbolType().getID());
		// A symbol with no suggestion for a side gives an empty list.
		assertEquals(List.of(), service.getMethodSupport(model("PROCESS_MODEL"), symbol("NOTE"), Direction.LEFT));
		assertEquals(new Insets(40, 60, 40, 60), service.getMethodSupportGap());
	}

	@Test
	void aConfigurationNamingAnUnknownTypeIsRefused() throws Exception {
		// The XML only has to load, and it names the model type "flowchart". The refusal comes
		// from the service constructor, which throws IllegalArgumentException.
		var conf = RepositoryConfigurationFactory.loadWritableConfiguration(new ByteArrayInputStream(("<repositoryconfiguration version=\"2\">"
				+ "<modeltypes><modeltype name=\"flowchart\"/></modeltypes></repositoryconfiguration>").getBytes(StandardCharsets.UTF_8)));

		assertThrows(IllegalArgumentException.class,
				() -> new RepositoryConfigurationService(conf, new ExtensionsHelperImpl(ExtensionFramework.getContext())));
	}
}
