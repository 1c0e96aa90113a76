/*
 * Starts the graphical mode and keeps the one main window in a static field. runGUI loads the
 * profile and language, then drives a splash screen whose bar reads a shared counter while the
 * extension framework and the repository configuration start, and finally opens the repository
 * manager on the event thread. showMainFrame creates the window lazily and closeMainFrame clears
 * it, so getMainFrame and the cursor helpers return null or do nothing while no window exists.
 * Documents and models open through the Shell service of the started framework.
 */
package galvovan;

import galvovan.gui.SplashScreen;
import galvovan.language.Babel;
import galvovan.repository.manager.RepositoryManager;
import galvovan.util.ExceptionHandler;

import java.awt.Cursor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.apache.commons.cli.ParseException;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTDocumentHeader;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.ui.Shell;

/** Starts the GUI and owns the main window. */
public class Application {

	private static final String VERSION = "1.0.0";
	private static MainFrame mainFrame;

	public static String getVersion() {
		return VERSION;
	}

	public static String getVersionName() {
		// Drops the last dot-separated part, so "1.0.0" gives "1.0".
		return VERSION.substring(0, VERSION.lastIndexOf('.'));
	}

	public static boolean isCommandLineServer() {
		// True only when the JVM was started with the system property se.pelrabex.commandline
		// equal to "true", case ignored.
		return Boolean.getBoolean("se.pelrabex.commandline");
	}

	/**
	 * Loads the profile and language, shows the splash while the extension framework and the repository configuration
	 * start, then opens the repository manager.
	 */
	public static void runGUI(Object first, AppData appData) throws ParseException {
		ApplicationProfileDudemeister.initProfile();
		Babel.getInstance();
		// The splash reads this counter through the supplier; step sets it and repaints, so the
		// bar moves 10, 60, 80, 100.
		AtomicInteger progress = new AtomicInteger(0);
		SplashScreen splash = new SplashScreen(progress::get);
		splash.show();
		try {
			step(splash, progress, 10);
			ExtensionFramework.start();
			step(splash, progress, 60);
			RepositoryConfigurationDudemeister.init(ExtensionFramework.getStore());
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> ExceptionHandler.show(e));
			step(splash, progress, 80);
			// invokeAndWait blocks until the manager has opened, so the splash stays up until
			// then; a failure inside the runnable arrives wrapped in InvocationTargetException.
			SwingUtilities.invokeAndWait(() -> RepositoryManager.instance().open());
			step(splash, progress, 100);
		} catch (Exception ex) {
			Logger.getLogger(Application.class.getName()).log(Level.SEVERE, "Start failed", ex);
			// Unwraps the InvocationTargetException from invokeAndWait so the dialog shows the
			// real cause.
			ExceptionHandler.show(ex instanceof java.lang.reflect.InvocationTargetException ? ex.getCause() : ex);
		} finally {
			// The splash is hidden after success and failure alike.
			splash.hide();
		}
	}

	private static void step(SplashScreen splash, AtomicInteger progress, int value) {
		progress.set(value);
		splash.repaint();
	}

	public static MainFrame getMainFrame() {
		return mainFrame;
	}

	/** Creates the main window if there is none, shows it and returns it (on the event thread). */
	public static MainFrame showMainFrame() {
		if (mainFrame == null) {
			mainFrame = new MainFrame();
		}
		mainFrame.setVisible(true);
		mainFrame.toFront();
		return mainFrame;
	}

	public static void closeMainFrame() {
		if (mainFrame != null) {
			mainFrame.dispose();
			// Cleared so the next showMainFrame builds a fresh window.
			mainFrame = null;
		}
	}

	public static void open(MTDocumentHeader document) {
		ExtensionFramework.getService(Shell.class).open(document);
	}

	public static void open(MTModelHeader model) {
		ExtensionFramework.getService(Shell.class).open(model);
	}

	public static void displayWaitCursor() {
		if (mainFrame != null) {
			mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
	}

	public static void hideWaitCursor() {
		if (mainFrame != null) {
			mainFrame.setCursor(Cursor.getDefaultCursor());
		}
	}

	/** Closes the extension framework and exits with status 1. */
	public static void shutDownWithError() {
		try {
			ApplicationProperties.storeProperties();
			ExtensionFramework.close();
		} finally {
			// In finally, so the process ends with status 1 even when saving the settings or
			// closing the framework throws.
			System.exit(1);
		}
	}
}
