/*
 * Four float margins of a paper layout, one per edge.
 */
package se.pelrabex.config.repository;

public interface IMargin {

	float getLeft();

	float getRight();

	float getTop();

	float getBottom();
}
