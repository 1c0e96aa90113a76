/*
 * One source of stored publish profiles, named by getName and listed by findProfiles.
 */
package se.pelrabex.extensions.publish;

import java.io.IOException;
import java.util.Collection;

/** Finds stored publish profiles. */
public interface PublishProfileLocatorService {

	/**
	 * Display name of the source, such as "Repository".
	 */
	String getName();

	Collection<PublishProfile> findProfiles() throws IOException;
}
