/*
 * Tests the exception handler: which throwables it reports as handled, which message dialog it
 * shows, and the connection-lost dialog. That dialog opens once however many connection errors
 * arrive, closes itself when the server is back, and on giving up closes the repository. A test
 * also saves an error report to a file. Setup opens a repository and closes it, so each test
 * starts with none current. The tests that end with the repository manager visible close it again
 * before finishing.
 */
package galvovan.util;

import static galvovan.gui.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import galvovan.repository.manager.RepositoryManager;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.pelrabex.extensions.store.MTConnectException;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.connection.Server;
import se.pelrabex.mt.server.AccessDeniedException;
import se.pelrabex.mt.server.RevisionException;
import se.pelrabex.mt.support.ErrorReportDialog;

class ExceptionHandlerTest {

	static MTStore store;

	@BeforeAll
	static void closedRepository() {
		store = openNewRepository("errors");
		onEdt(() -> {
			store.closeRepository();
			return null;
		});
	}

	/** handleThrowable off the event thread; a message dialog it shows is closed and its title appended. */
	static String handle(Throwable t) throws Exception {
		// handleThrowable runs on a thread of its own because a message dialog it shows can block.
		// The loop polls every 20 ms, disposes any dialog it finds on the event thread and keeps
		// the last title. The result is the boolean plus that title, such as "true <title>", or
		// just "false" when no dialog showed.
		FutureTask<Boolean> task = new FutureTask<>(() -> ExceptionHandler.handleThrowable(t));
		new Thread(task).start();
		String title = "";
		while (!task.isDone()) {
			JDialog d = shown(JDialog.class, null);
			if (d != null) {
				title = " " + d.getTitle();
				onEdt(() -> {
					d.dispose();
					return null;
				});
			}
			Thread.sleep(20);
		}
		return task.get() + title;
	}

	@Test
	void knownErrorsAreHandledWithTheirOwnMessageOrIgnored() throws Exception {
		// Only the access-denied message about writing a symbol is handled with its own dialog;
		// the same exception with another message is not handled.
		assertEquals("true " + text("AccessDeniedException.title"), handle(new AccessDeniedException("User cannot write to this symbol")));
		assertEquals("false", handle(new AccessDeniedException("Other")));
		// A revision conflict is found as the cause of the wrapping exception and gets its own
		// dialog.
		assertEquals("true " + text("RevisionException.messageTitle"), handle(new RuntimeException("x", new RevisionException("changed"))));
		// These two cases are handled with no dialog, so only "true" comes back.
		assertEquals("true", handle(new InvocationTargetException(new MTConnectException("local store: nothing to reconnect"))));
		NullPointerException swingGlitch = new NullPointerException();
		// Only the top stack frame's method name is set, to isFileSystemRoot, so the handler picks
		// out this case by that frame.
		swingGlitch.setStackTrace(new StackTraceElement[] { new StackTraceElement("X", "isFileSystemRoot", "X.java", 1) });
		assertEquals("true", handle(swingGlitch));
		assertEquals("false", handle(new IllegalStateException("plain")));
	}

	static long lostDialogs() {
		// Counts only connection-lost dialogs that are showing, so a disposed one no longer
		// counts.
		return onEdt(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof ConnectionLostDialog && w.isShowing()).count());
	}

	@Test
	void aLostServerShowsOneConnectionLostDialogThatReconnectsWhenTheServerIsBack() throws Exception {
		long n = System.nanoTime();
		Server server = new Server("S" + n, "lost" + n, 80);
		onEdt(() -> {
			store.openRepository(store.createRepository(server, "Remote", null, false));
			return null;
		});
		// The folder for this server sits below the folder named by the system property, as
		// servers/<host>_<port>; moving it away makes the server unreachable.
		File dir = new File(System.getProperty("2c8.appdata.local"), "servers/lost" + n + "_80"), away = new File(dir + ".away");
		assertTrue(dir.renameTo(away));
		assertTrue(ExceptionHandler.handleThrowable(new MTConnectException("gone")));
		assertTrue(ExceptionHandler.handleThrowable(new MTConnectException("still gone")));
		// Two connection errors while the server is gone must still yield a single dialog.
		await(() -> lostDialogs() == 1);
		ConnectionLostDialog lost = shown(ConnectionLostDialog.class, null);
		click(lost, text("ConnectionLostDialog.retry"));
		await(() -> find(lost, JLabel.class, text("ConnectionLostDialog.unreachable")) != null);
		// A retry while the folder is away shows the unreachable message and keeps that one dialog
		// open.
		assertEquals(1, lostDialogs());
		assertTrue(away.renameTo(dir));
		// With the folder back, the dialog finds the server reachable and closes without a click.
		await(() -> lostDialogs() == 0);

		assertTrue(dir.renameTo(away));
		ExceptionHandler.handleThrowable(new MTConnectException("gone again"));
		await(() -> lostDialogs() == 1);
		click(shown(ConnectionLostDialog.class, null), text("ConnectionLostDialog.giveUp"));
		// Giving up closes the dialog and the remote repository and brings back the repository
		// manager.
		await(() -> lostDialogs() == 0 && store.getCurrentRepository() == null && RepositoryManager.instance().isVisible());
		assertTrue(away.renameTo(dir));
		onEdt(() -> {
			RepositoryManager.instance().close();
			return null;
		});
	}

	@Test
	void givingUpWhileARetryIsUnderWayEndsTheDialogOnce() throws Exception {
		AtomicInteger closed = new AtomicInteger();
		// checkConnection is started with invokeLater so the test thread isn't blocked while the
		// dialog is open; the counter records each time it ends.
		SwingUtilities.invokeLater(() -> ConnectionLostDialog.checkConnection(null, closed::incrementAndGet));
		ConnectionLostDialog lost = window(ConnectionLostDialog.class, null);
		onEdt(() -> {
			find(lost, JButton.class, text("ConnectionLostDialog.retry")).doClick();
			// Both clicks run in one event-thread task, so give up comes while the retry is still
			// under way.
			find(lost, JButton.class, text("ConnectionLostDialog.giveUp")).doClick();
			return null;
		});
		await(() -> RepositoryManager.instance().isVisible());
		// The pause leaves time for a late retry result to end the dialog a second time; the count
		// must stay one.
		Thread.sleep(1000);
		assertEquals(1, onEdt(closed::get));
		onEdt(() -> {
			RepositoryManager.instance().close();
			return null;
		});
	}

	@Test
	void theReportOfAnErrorIsSavedWithItsStackTraceAndLicence() throws Exception {
		ExceptionHandler.show(new IllegalStateException("boom"));
		// Report opens the report dialog, whose save button opens a file chooser answered by
		// choose.
		click(window(ExceptionHandler.class, null), text("Report..."));
		click(window(ErrorReportDialog.class, null), text("ErrorReportDialog.save"));
		File file = new File(Files.createTempDirectory("report").toFile(), "report.txt");
		choose(file);
		await(() -> file.exists() && shown(ErrorReportDialog.class, null) == null);
		String report = Files.readString(file.toPath());
		// The saved text must hold the stack trace line and the licence line.
		assertTrue(report.contains("java.lang.IllegalStateException: boom") && report.contains("Licence: demo"), report);
		closeAll();
	}
}
