/*
 * Bridges RepositoryPublishProfile to the open repository's map of publish profiles, keyed by
 * profile id. findProfiles parses each stored zip, while the package-level save and remove are
 * called by the profile itself. All three go through repository(), so each fails with
 * MTAccessException when no repository is open.
 */
package se.pelrabex.extender.publish.profile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.publish.PublishProfile;
import se.pelrabex.extensions.publish.PublishProfileLocatorService;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTRepository;

/** Finds, saves and removes the publish profiles kept in the open repository (stored by profile id). */
public class RepositoryPublishProfileLocatorServiceImpl implements PublishProfileLocatorService {

	@Override
	public String getName() {
		return "Repository";
	}

	@Override
	public Collection<PublishProfile> findProfiles() throws IOException {
		List<PublishProfile> result = new ArrayList<>();
		// Keeping the stored ids (newId false) lets a found profile save back over its own entry;
		// one stored entry without a type makes the whole call fail with IOException.
		for (byte[] data : repository().findPublishProfiles().values()) {
			result.add(RepositoryPublishProfile.read(new ByteArrayInputStream(data), false));
		}
		return result;
	}

	static void save(RepositoryPublishProfile profile) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		profile.write(out);
		repository().setPublishProfile(profile.getId(), out.toByteArray());
	}

	static void remove(RepositoryPublishProfile profile) {
		// Null data removes the entry stored under this id.
		repository().setPublishProfile(profile.getId(), null);
	}

	private static MTRepository repository() {
		MTRepository repository = ExtensionFramework.getStore().getCurrentRepository();
		if (repository == null) {
			throw new MTAccessException("No repository is open");
		}
		return repository;
	}
}
