/*
 * Adds setters and storage to PublishProfile; in RepositoryPublishProfile the setters change only
 * the instance until save stores it.
 */
package se.pelrabex.extensions.publish;

import java.io.IOException;

/** A stored, editable publish profile. */
public interface MutablePublishProfile extends PublishProfile {

	void setProfileData(byte[] data);

	void setTitle(String title);

	void setDescription(String description);

	void save() throws IOException;

	void remove() throws IOException;
}
