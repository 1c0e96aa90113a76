package se.pelrabex.extensions.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import galvovan.AppData;
import galvovan.Application;
import galvovan.ApplicationProfileDudemeister;
import galvovan.RepositoryConfigurationDudemeister;
import galvovan.language.Babel;

import java.nio.file.Files;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.activation.Activation;
import se.pelrabex.extensions.store.MTUserHeader.RepositoryPrivilege;
import se.pelrabex.extensions.store.event.MTRepositoryStateListener;

class RepositoryStoreTest {

	private static MTStore store;

	@BeforeAll
	static void start() throws Exception {
		if (!ExtensionFramework.isStarted()) {
			System.setProperty("user.home", Files.createTempDirectory("store").toString());
			new AppData(Application.getVersion());
			ApplicationProfileDudemeister.initProfile();
			Babel.getInstance();
			ExtensionFramework.start();
			RepositoryConfigurationDudemeister.init(ExtensionFramework.getStore());
		}
		store = ExtensionFramework.getStore();
	}

	@Test
	void openingTheDemoRepositoryInstallsTheDemoConfigurationUntilItCloses() throws Exception {
		List<String> told = new CopyOnWriteArrayList<>();
		store.addRepositoryStateListener(new MTRepositoryStateListener() {
			public void repositoryOpened(MTRepositoryHeader r, MTWorkspaceHeader w) {
				told.add((SwingUtilities.isEventDispatchThread() ? "edt " : "") + "opened " + r.getTitle());
			}

			public void workspaceOpened(MTWorkspaceHeader w) {
				told.add("workspace " + w.getTitle());
			}

			public void repositoryClosing(MTRepositoryHeader r, MTWorkspaceHeader w) {
				told.add("closing " + r.getTitle());
			}
		});
		assertTrue(ExtensionFramework.getService(Activation.class).isDemoLicense());
		store.openRepository(store.restoreDemoRepository(null));
		assertNotNull(RepositoryConfigurationDudemeister.instance());
		assertTrue(RepositoryConfigurationDudemeister.instance().isLayers());
		assertEquals(4, store.getCurrentWorkspace().findModelIDs().size());
		store.closeRepository();
		assertNull(RepositoryConfigurationDudemeister.instance());
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(List.of("edt opened Demo repository", "workspace Workspace", "closing Demo repository"), told.subList(told.size() - 3, told.size()));
	}

	@Test
	void changesNeedThePrivilegeAndAnUnlockedWorkspace() throws Exception {
		store.openRepository(store.createRepository(null, "Rules " + System.nanoTime(), null, false));
		MTCompleteModel model = store.getModelStore().createModel("PROCESS_MODEL", "Flow");
		store.getCurrentRepository().createLayerType("PROCESS_MODEL", "Notes");
		store.getCurrentUser().setPrivileges(EnumSet.of(RepositoryPrivilege.SNAPSHOT_LOCK));
		assertFalse(store.getCurrentUser().hasPrivileges(RepositoryPrivilege.MANAGE_LAYERS));
		assertThrows(MTAccessException.class, () -> store.getCurrentRepository().createLayerType("PROCESS_MODEL", "More"));
		store.editWorkspace(store.getCurrentWorkspace(), "Locked", true, true);
		assertThrows(MTAccessException.class, () -> model.setTitle("Changed"));
		assertEquals("Flow", store.getModelStore().findModelHeaders().get(0).load().getTitle());
		store.closeRepository();
	}
}
