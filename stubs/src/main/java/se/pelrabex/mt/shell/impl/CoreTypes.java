// Stand-in for the core type plug-ins (model, symbol and edge types) of the modeling shell, not in the tree.
package se.pelrabex.mt.shell.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.type.SymbolType;

/** One canonical instance per type ID named by RepositoryConfigurationDudemeister's and -Service's tables. */
public final class CoreTypes {

	static class Type {
		private final String id;

		Type(String id) {
			this.id = id;
		}

		public String getID() {
			return id;
		}

		public String getName() {
			String s = id.replace('_', ' ').toLowerCase();
			return Character.toUpperCase(s.charAt(0)) + s.substring(1);
		}

		@Override
		public String toString() {
			return getName();
		}
	}

	static final class Model extends Type implements ModelType {
		Model(String id) {
			super(id);
		}
	}

	static final class Symbol extends Type implements SymbolType {
		Symbol(String id) {
			super(id);
		}
	}

	static final class Edge extends Type implements EdgeType {
		Edge(String id) {
			super(id);
		}
	}

	public static final Map<String, ModelType> MODELS = new LinkedHashMap<>();
	public static final Map<String, SymbolType> SYMBOLS = new LinkedHashMap<>();
	public static final Map<String, EdgeType> EDGES = new LinkedHashMap<>();

	static {
		for (String id : ("GENERAL_MODEL INTERESTED_PARTY_MODEL ORGANISATION_MODEL PROCESS_MODEL PRODUCT_MODEL PROJECT_MODEL "
				+ "REQUIREMENT_MODEL SWIMLANE_MODEL INFORMATION_MODEL CONCEPT_MODEL BPMN_MODEL APPLICATION_MODEL").split(" "))
			MODELS.put(id, new Model(id));
		for (String id : ("BUSINESS_OBJECT PROJECT DECISION JOIN REQUIREMENT TARGET INDICATOR ROLE POSITION INTERESTED_PARTY "
				+ "FORUM ORGANISATION INDIVIDUAL PROBLEM RISK POSSIBILITY LOCATION TIME APPLICATION ARCHIVE WEB_COMPONENT TEXT "
				+ "PROCESS ACTIVITY STRENGTH WEAKNESS CORE_DOCUMENT MESSAGE TOOL NOTE ADAPTATION APPLICATION_COLLABORATION "
				+ "APPLICATION_COMPONENT APPLICATION_INTERFACE APPLICATION_INTERACTION APPLICATION_FUNCTION APPLICATION_SERVICE").split(" "))
			SYMBOLS.put(id, new Symbol(id));
		for (String id : ("FLOW IS_FOLLOWED_BY CONSISTS_OF IS_A_PART_OF IS_A_KIND_OF IS_SPECIALISED_IN INTERRELATES_WITH "
				+ "CORRESPONDS_WITH VERIFICATION_FLOW SECONDARY_FLOW DEFINES ADRESSES HANDLES IS_USED_BY CONTROLS IS_SITUATED_AT "
				+ "CAN_PLAY BELONGS_TO IS_EMPOWERED SUPPORTS REQUIRES RACI_RESPONSIBLE RACI_ACCOUNTABLE RACI_CONSULTANT "
				+ "RACI_INFORMED TRIGGER").split(" "))
			EDGES.put(id, new Edge(id));
	}

	private CoreTypes() {
	}
}
