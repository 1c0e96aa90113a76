package se.pelrabex.extensions.store;

import java.io.IOException;
import java.util.Collection;
import java.util.Set;

/** The open workspace. */
public interface MTWorkspace extends MTWorkspaceHeader {

	Collection<Long> findModelIDs();

	/** The given models plus the models their symbols break down into, recursively. */
	Collection<Long> findSubset(Set<Long> modelIds);

	/** Repository configuration XML, null when none. */
	String getConfiguration() throws IOException;

	void setConfiguration(String xml) throws IOException;

	void save() throws IOException;
}
