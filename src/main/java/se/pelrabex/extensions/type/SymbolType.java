/*
 * Symbol type with an ID and a display name; ColorSchemeEditor keys its colours by the ID.
 */
package se.pelrabex.extensions.type;

public interface SymbolType {

	String getID();

	String getName();
}
