/*
 * Edge type, known by an ID and a display name.
 */
package se.pelrabex.extensions.type;

public interface EdgeType {

	String getID();

	String getName();
}
