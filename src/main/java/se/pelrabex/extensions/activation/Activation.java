package se.pelrabex.extensions.activation;

/** Licence service: tells whether the program runs on a demo licence and what the licence says. */
public interface Activation {

	boolean isDemoLicense();
}
