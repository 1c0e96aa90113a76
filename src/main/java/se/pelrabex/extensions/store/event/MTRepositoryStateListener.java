/*
 * Listener for a repository's lifecycle: opened together with its workspace, workspaces opened
 * later, and closing. workspaceOpened is a default no-op, so implementers that don't need it can
 * leave it out.
 */
package se.pelrabex.extensions.store.event;

import java.util.EventListener;

import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTWorkspaceHeader;

public interface MTRepositoryStateListener extends EventListener {

	void repositoryOpened(MTRepositoryHeader repository, MTWorkspaceHeader workspace);

	/** A workspace was opened (also right after repositoryOpened). */
	default void workspaceOpened(MTWorkspaceHeader workspace) {
	}

	void repositoryClosing(MTRepositoryHeader repository, MTWorkspaceHeader workspace);
}
