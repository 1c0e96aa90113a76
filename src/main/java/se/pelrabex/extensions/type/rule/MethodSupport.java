/*
 * Holds only the nested Direction enum of four sides: top, left, bottom and right.
 */
package se.pelrabex.extensions.type.rule;

public interface MethodSupport {

	enum Direction {
		TOP, LEFT, BOTTOM, RIGHT
	}
}
