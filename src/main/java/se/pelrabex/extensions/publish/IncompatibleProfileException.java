/*
 * Carries both types of a mismatch between a profile and a publish service, so a handler can read
 * them separately.
 */
package se.pelrabex.extensions.publish;

/** The type of a profile does not match the publish service. */
public class IncompatibleProfileException extends PublishProfileException {

	private final String serviceType;
	private final String profileType;

	public IncompatibleProfileException(String serviceType, String profileType) {
		// For service type "A" and profile type "B" the message reads "Profile of type B does not
		// fit a service of type A".
		super("Profile of type " + profileType + " does not fit a service of type " + serviceType);
		this.serviceType = serviceType;
		this.profileType = profileType;
	}

	public String getServiceType() {
		return serviceType;
	}

	public String getProfileType() {
		return profileType;
	}
}
