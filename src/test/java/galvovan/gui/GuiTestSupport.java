package galvovan.gui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import galvovan.AppData;
import galvovan.Application;
import galvovan.ApplicationProfileDudemeister;
import galvovan.RepositoryConfigurationDudemeister;
import galvovan.language.Babel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTStore;

/** Starts the program's services as Application does (once per JVM, new home) and drives Swing as a user would. */
public final class GuiTestSupport
{
	private GuiTestSupport()
	{
	}

	public static MTStore start()
	{
		// Only the first call in a JVM sets up; later calls return the running store unchanged.
		if (!ExtensionFramework.isStarted())
		{
			try
			{
				// A fresh home keeps settings, logs and repositories away from the real user's
				// folders.
				System.setProperty("user.home", Files.createTempDirectory("home").toString());
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
			// Same order as the program's start: app data, then profile, then language, then
			// framework; the repository configuration needs the framework's store.
			new AppData(Application.getVersion());
			ApplicationProfileDudemeister.initProfile();
			Babel.getInstance();
			ExtensionFramework.start();
			RepositoryConfigurationDudemeister.init(ExtensionFramework.getStore());
		}
		return ExtensionFramework.getStore();
	}

	/** Opens a new local repository imported from orders.mtr (demo configuration under the demo licence). */
	public static MTStore openNewRepository(String name)
	{
		MTStore store = start();
		// The name gets a nanoTime suffix so repeated calls never import under the same name.
		return open(() -> store.importRepository(null, new File(GuiTestSupport.class.getResource("/orders.mtr").toURI()),
				name + " " + System.nanoTime()));
	}

	/** Opens a fresh copy of the demo repository. */
	public static MTStore openDemoRepository()
	{
		MTStore store = start();
		return open(() -> store.restoreDemoRepository(null));
	}

	private static MTStore open(Callable<MTRepositoryHeader> repository)
	{
		MTStore store = ExtensionFramework.getStore();
		// The repository is created and opened on the event thread, since opening it updates the
		// Swing UI.
		onEdt(() -> {
			store.openRepository(repository.call());
			return null;
		});
		return store;
	}

	public static <T> T onEdt(Callable<T> call)
	{
		try
		{
			// invokeAndWait throws an Error when called on the event thread, so the call runs
			// directly there.
			if (SwingUtilities.isEventDispatchThread())
				return call.call();
			FutureTask<T> task = new FutureTask<T>(call);
			SwingUtilities.invokeAndWait(task);
			return task.get();
		}
		catch (ExecutionException e)
		{
			// Errors, such as a failed assertion inside the callable, are rethrown unwrapped so
			// the test reports the real failure.
			if (e.getCause() instanceof Error)
				throw (Error) e.getCause();
			throw new RuntimeException(e.getCause());
		}
		catch (Exception e)
		{
			// Runtime exceptions pass through as they are; checked ones, including an interrupt,
			// are wrapped.
			throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
		}
	}

	/** Waits (up to 20 s) until the condition, checked on the event thread, holds. */
	public static void await(Callable<Boolean> condition)
	{
		// Polls every 20 ms for up to 20 s, evaluating the condition on the event thread each
		// time.
		long end = System.currentTimeMillis() + 20000;
		while (!onEdt(condition))
		{
			assertTrue(System.currentTimeMillis() < end, "timed out");
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/** The components of the type below c; unless text is null, labels and buttons whose text or tool tip starts with it. */
	public static <T> List<T> all(Container c, Class<T> type, String text)
	{
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents())
		{
			// && binds tighter than ||: with null text every component of the type matches,
			// otherwise only a label or button whose text or tool tip starts with it.
			if (type.isInstance(child) && (text == null || child instanceof JLabel && starts(((JLabel) child).getText(), text)
					|| child instanceof AbstractButton && (starts(((AbstractButton) child).getText(), text)
							|| starts(((AbstractButton) child).getToolTipText(), text))))
				found.add(type.cast(child));
			// Matches are also searched inside, so the list is depth-first with a parent before
			// its children.
			if (child instanceof Container)
				found.addAll(all((Container) child, type, text));
		}
		return found;
	}

	private static boolean starts(String s, String text)
	{
		return s != null && s.startsWith(text);
	}

	/** The first of {@link #all}, null if none. */
	public static <T> T find(Container c, Class<T> type, String text)
	{
		List<T> found = all(c, type, text);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Clicks the button later, so that a modal dialog it opens does not block the caller. */
	public static void click(Container c, String text)
	{
		AbstractButton button = onEdt(() -> find(c, AbstractButton.class, text));
		assertNotNull(button, text);
		// A direct doClick would not return until a modal dialog it opens is closed.
		SwingUtilities.invokeLater(button::doClick);
	}

	/** The showing window of the type holding a component of that type (any if null), null if none. */
	public static <T extends Window> T shown(Class<T> type, Class<?> holding)
	{
		return onEdt(() -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing() && (holding == null || find(w, holding, null) != null))
					return type.cast(w);
			return null;
		});
	}

	/** Waits for {@link #shown}. */
	public static <T extends Window> T window(Class<T> type, Class<?> holding)
	{
		await(() -> shown(type, holding) != null);
		return shown(type, holding);
	}

	/** Answers the showing message or confirmation with the button of that text; returns its message. */
	public static String answer(String button)
	{
		JDialog dialog = window(JDialog.class, JOptionPane.class);
		// String.valueOf also turns a message that is not a string into text.
		String message = onEdt(() -> String.valueOf(find(dialog, JOptionPane.class, null).getMessage()));
		click(dialog, button);
		// Waits until the dialog is gone so the next step does not find it again.
		await(() -> !dialog.isShowing());
		return message;
	}

	/** Chooses the file in the showing file chooser. */
	public static void choose(File file)
	{
		JDialog dialog = window(JDialog.class, JFileChooser.class);
		onEdt(() -> {
			JFileChooser chooser = find(dialog, JFileChooser.class, null);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});
	}

	/** Closes every window the test left open. */
	public static void closeAll()
	{
		onEdt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
			return null;
		});
	}

	public static String text(String key)
	{
		return Babel.getInstance().getLanguageBundle().getString(key);
	}
}
