package se.pelrabex.extensions.publish;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;

import se.pelrabex.extensions.ui.ProgressCallback;
import se.pelrabex.extensions.uploadservice.UploadProfile;

/** A publish back-end: handles the profiles of its type and publishes models to an upload target. */
public interface PublishService {

	/** Key of the publish properties holding the chosen model IDs (List&lt;Long&gt;); absent means all models. */
	String MODEL_IDS = "modelIds";

	/** Editor pages a profile editor may open at. */
	enum ProfileEditorKey { FILTER, LAYOUT, APPEARANCE, TRANSLATIONS }

	/** Reason filled in by validateBeforePublish when it refuses. */
	class InvalidMessage {
		private String message;

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}

	String getName();

	Icon getSmallIcon();

	String getProfileType();

	boolean isCreatable();

	boolean isEditable();

	MutablePublishProfile createProfile(String name);

	void editProfile(Window parent, MutablePublishProfile profile, Runnable editCallBack);

	default void editProfile(Window parent, MutablePublishProfile profile, ProfileEditorKey key, Runnable editCallBack) {
		editProfile(parent, profile, editCallBack);
	}

	boolean isCompatible(PublishProfile profile) throws PublishProfileException;

	boolean isImportCompatible(File zipFile) throws PublishProfileException;

	PublishProfile importProfile(File zipFile) throws IOException;

	void exportProfile(PublishProfile profile, File toFile) throws IOException, PublishProfileException;

	boolean isAlwaysOverwrite(PublishProfile profile);

	boolean validateBeforePublish(PublishProfile profile, InvalidMessage msg);

	JComponent getPublishSettingsEditor(PublishProfile profile, UploadProfile target, Map<String, Object> properties);

	void publish(PublishProfile profile, UploadProfile target, ProgressCallback progress, Map<String, Object> props,
			boolean notifySubscribers) throws PublishException, IOException;
}
