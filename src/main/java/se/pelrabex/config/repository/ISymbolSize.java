/*
 * Width and height of a symbol, plus an editable flag.
 */
package se.pelrabex.config.repository;

public interface ISymbolSize {

	int getWidth();

	int getHeight();

	boolean isEditable();
}
