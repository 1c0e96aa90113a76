/*
 * Runs Main with the GUI flag in a temporary home and checks the whole start: the user.home
 * argument is expanded, the local app-data folder lies under that home, the log records the start
 * with the version name, the extension framework has a store and a Shell service, and the
 * repository manager is visible.
 */
package galvovan;

import static galvovan.gui.GuiTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.*;

import galvovan.repository.manager.RepositoryManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.ui.Shell;

/** The start path: arguments, app data and log, framework and services, repository manager. */
class StartPathTest {

	/** Runs Main as the GUI start does. */
	@Test
	void guiStartsTheFrameworkAndOpensTheRepositoryManager() throws Exception {
		File home = Files.createTempDirectory("start").toFile();
		String oldHome = System.getProperty("user.home");
		Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Cleared so that the start works out both app-data folders from the temporary home again,
		// rather than reusing values left by an earlier test in the same JVM.
		System.clearProperty("2c8.appdata.local");
		System.clearProperty("2c8.appdata.settings");
		System.setProperty("user.home", home.getPath());
		try {
			Main.main(new String[] {"-gui", "-user.home=" + home + "%home%"});
			// The %home% in the argument is expected to become the HOME environment variable,
			// appended to the temporary path.
			assertEquals(home + System.getenv("HOME"), System.getProperty("user.home"));
			String local = System.getProperty("2c8.appdata.local");
			assertTrue(local.startsWith(home.getPath()));
			assertTrue(Files.readString(new File(local, "2conciliate.log").toPath()).contains("Starting 2c8 Modeling Tool " + Application.getVersionName()));

			assertNotNull(ExtensionFramework.getStore());
			assertNotNull(ExtensionFramework.getService(Shell.class));
			assertTrue(onEdt(() -> RepositoryManager.instance().isVisible()));
		} finally {
			onEdt(() -> {
				RepositoryManager.instance().close();
				return null;
			});
			Thread.setDefaultUncaughtExceptionHandler(oldHandler);
			System.setProperty("user.home", oldHome);
		}
	}
}
