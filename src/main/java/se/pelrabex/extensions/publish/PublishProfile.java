package se.pelrabex.extensions.publish;

/** A publish profile: serialized settings, title, description and the profile type of its service. */
public interface PublishProfile {

	byte[] getProfileData();

	String getTitle();

	String getDescription();

	String getType();
}
