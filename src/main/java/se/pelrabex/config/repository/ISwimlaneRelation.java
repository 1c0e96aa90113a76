/*
 * Pairs an object type with a relation type in a swimlane setting.
 */
package se.pelrabex.config.repository;

public interface ISwimlaneRelation {

	String getObjectType();

	String getRelationType();
}
