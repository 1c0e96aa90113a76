/*
 * Describes a preferred outgoing connection: the target symbol type, the edge type and whether the
 * edge is reversed.
 */
package se.pelrabex.extensions.type.rule;

import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.SymbolType;

public interface PreferredOutput {

	SymbolType getTargetSymbolType();

	EdgeType getEdgeType();

	boolean isReverse();
}
