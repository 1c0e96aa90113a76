/*
 * A swimlane's object type and the relations listed for it.
 */
package se.pelrabex.config.repository;

import java.util.List;

public interface ISwimlaneSetting {

	String getObjectType();

	List<ISwimlaneRelation> getRelations();
}
