/*
 * The two ways a page can be turned: landscape or portrait.
 */
package se.pelrabex.mt.measurement;

public enum PaperOrientation {
	LANDSCAPE, PORTRAIT
}
