/*
 * Contract for one kind of upload destination. It names itself by id, name and icon, loads its
 * stored profiles, creates new ones, supplies an editor for a profile, and checks whether a
 * profile is compatible with it.
 */
package se.pelrabex.extensions.uploadservice;

import java.io.IOException;
import java.util.Collection;

import javax.swing.Icon;

import se.pelrabex.extensions.uploadservice.editor.UploadProfileEditor;

/** A kind of destination: loads, creates and edits its upload profiles. */
public interface UploadService {

	String getId();

	String getName();

	Icon getSmallIcon();

	Collection<UploadProfile> loadProfiles() throws IOException;

	UploadProfile createProfile(String title, String description);

	UploadProfileEditor getProfileEditor(UploadProfile profile);

	boolean isCompatible(UploadProfile profile) throws UploadProfileException;
}
