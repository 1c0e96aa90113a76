/*
 * Declares how configuration is set up from a workspace and removed again.
 */
package se.pelrabex.extensions.repoconfig;

import se.pelrabex.extensions.store.MTWorkspace;

public interface ConfigurationHandler {

	void setupConfiguration(MTWorkspace workspace);

	void removeConfiguration();
}
