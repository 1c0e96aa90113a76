/*
 * A paper size whose only exposed property is its name.
 */
package se.pelrabex.mt.measurement;

public interface PaperSize {

	String getName();
}
