/*
 * Marker type for page margins. It declares no methods.
 */
package se.pelrabex.mt.measurement;

public interface PaperMargins {
}
