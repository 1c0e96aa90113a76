/*
 * Registers a publish service type whose working parts are only its identity: profile type string,
 * display name, icon and a compatibility check against its nested profile class. It reports that
 * profiles can be neither created nor edited and accepts no import archive. Creating, editing,
 * importing, exporting, validating or publishing throws UnsupportedOperationException. The nested
 * profile holds no data and takes its title and description from the language bundle.
 */
package galvovan.publish.wizard;

import galvovan.language.Babel;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;

import se.pelrabex.extensions.publish.MutablePublishProfile;
import se.pelrabex.extensions.publish.PublishException;
import se.pelrabex.extensions.publish.PublishProfile;
import se.pelrabex.extensions.publish.PublishProfileException;
import se.pelrabex.extensions.publish.PublishService;
import se.pelrabex.extensions.ui.ProgressCallback;
import se.pelrabex.extensions.uploadservice.UploadProfile;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/** Publish service for Excel profiles; most operations are not supported. */
public class PublishExcelService implements PublishService {

	@Override
	public MutablePublishProfile createProfile(String name) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void editProfile(Window parent, MutablePublishProfile profile, Runnable editCallBack) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getProfileType() {
		// The same string the nested profile's getType returns.
		return "2conciliate_excel";
	}

	public String getDescription() {
		return "";
	}

	@Override
	public String getName() {
		return "Excel Publish";
	}

	@Override
	public Icon getSmallIcon() {
		// Builds a new icon wrapper on each call from an icon: URL resolved by URLS.createURL.
		return new HiDpiIcon(URLS.createURL("icon:t24/tables.png"));
	}

	public Icon getSmallIconSelected() {
		return getSmallIcon();
	}

	@Override
	public PublishProfile importProfile(File zipFile) {
		throw new UnsupportedOperationException("Not supported yet.");	}

	@Override
	public boolean isCompatible(PublishProfile profile) {
		// Only the nested profile class counts as compatible; any other profile, or null, gives
		// false.
		return (profile instanceof ExcelProfile);
	}

	@Override
	public boolean isCreatable() {
		// Reports that users create no profiles of this type.
		return false;
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public boolean validateBeforePublish(PublishProfile mtProfile, PublishService.InvalidMessage msg) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public JComponent getPublishSettingsEditor(PublishProfile profile, UploadProfile target, Map<String, Object> properties) {
		// No settings editor is offered, so callers get null.
		return null;
	}

	@Override
	public void publish(PublishProfile profile, UploadProfile target, ProgressCallback progress, Map<String, Object> props, boolean notifySubscribers) throws PublishException, IOException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean isImportCompatible(File zipFile) throws PublishProfileException {
		// No archive is ever accepted, in line with importProfile throwing.
		return false;
	}

	@Override
	public void exportProfile(PublishProfile profile, File toFile) throws IOException, PublishProfileException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean isAlwaysOverwrite(PublishProfile profile) {
		return false;
	}

	public static class ExcelProfile implements PublishProfile {

		@Override
		public byte[] getProfileData() {
			// The profile keeps no serialized data, so null is returned.
			return null;
		}

		@Override
		public String getDescription() {
			return Babel.getInstance().getLanguageBundle().getString("ExcelService.description");
		}

		@Override
		public String getTitle() {
			return Babel.getInstance().getLanguageBundle().getString("ExcelService.title");
		}

		@Override
		public String getType() {
			return "2conciliate_excel";
		}

	}

}
