package se.pelrabex.extensions.activation;

/** Licence service: tells whether the program runs on a demo licence and what the licence says. */
public interface Activation {

	boolean isDemoLicense();

	/** Licence key as given to the program, or null. */
	String getLicenseKey();

	/** Customer the licence is issued to, or null for a demo licence. */
	String getCustomer();
}
