/*
 * Model type, known by an ID and a display name.
 */
package se.pelrabex.extensions.type;

public interface ModelType {

	String getID();

	String getName();
}
