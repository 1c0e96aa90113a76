/*
 * Repository manager tab for the local repositories. It takes its title from the language bundle
 * and allows or blocks each repository action according to the application profile.
 */
package galvovan.repository.manager;

import galvovan.ApplicationProfileDudemeister;
import galvovan.repository.manager.RepositoryActions.ActionID;

/** Tab of the local repositories; backup, restore and folder view follow the profile. */
public class LocalRepositorySourceView extends RepositorySourceView {

	public LocalRepositorySourceView(LocalRepositorySourceModel model, RepositoryActions actions) {
		super(model, actions);
	}

	@Override
	public String getTitle() {
		return langBundle.getString("RepositoryManager.local");
	}

	@Override
	protected boolean isAllowed(ActionID id) {
		// The profile is read on every call, so a profile change takes effect at the next check
		// without rebuilding the view.
		final ApplicationProfileDudemeister profile = ApplicationProfileDudemeister.instance();
		switch (id) {
		case BACKUP_REPOSITORIES:
			return profile.isLocalRepositoryBackupEnabled();
		case RESTORE_REPOSITORIES:
			return profile.isLocalRepositoryRestoreEnabled();
		case RESTORE_DEMO_REPOSITORY:
			return profile.isLocalRepositoryRestoreDemoEnabled();
		// Showing folders and creating a folder share one profile flag.
		case TOGGLE_FOLDERS:
		case NEW_FOLDER:
			return profile.isLocalRepositoryFolderViewEnabled();
		// Every action id not listed above is allowed.
		default:
			return true;
		}
	}
}
