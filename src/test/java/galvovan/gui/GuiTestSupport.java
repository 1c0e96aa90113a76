package galvovan.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import galvovan.AppData;
import galvovan.Application;
import galvovan.ApplicationProfileDudemeister;
import galvovan.RepositoryConfigurationDudemeister;
import galvovan.language.Babel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTStore;

/** Start of the program's services with a new repository, and Swing helpers for the GUI tests. */
public class GuiTestSupport
{
	/** Starts the framework (once) and opens a new repository (demo configuration under the demo licence). */
	public static MTStore openNewRepository(String name) throws Exception
	{
		if (!ExtensionFramework.isStarted())
		{
			System.setProperty("user.home", Files.createTempDirectory("gui").toString());
			new AppData(Application.getVersion());
			ApplicationProfileDudemeister.initProfile();
			Babel.getInstance();
			ExtensionFramework.start();
			RepositoryConfigurationDudemeister.init(ExtensionFramework.getStore());
		}
		MTStore store = ExtensionFramework.getStore();
		onEdt(() -> {
			store.openRepository(store.createRepository(null, name + " " + System.nanoTime(), null, false));
			return null;
		});
		return store;
	}

	public static <T> T onEdt(Callable<T> call)
	{
		try
		{
			if (SwingUtilities.isEventDispatchThread())
				return call.call();
			FutureTask<T> task = new FutureTask<T>(call);
			SwingUtilities.invokeAndWait(task);
			return task.get();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public static void await(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 10000;
		while (!onEdt(condition::getAsBoolean))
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

	/** The showing modal dialog, null if none. */
	public static JDialog dialog()
	{
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing())
				return (JDialog) w;
		return null;
	}

	/** First component of the type below c, with the text (label/button text or tool tip) unless text is null. */
	@SuppressWarnings("unchecked")
	public static <T> T find(Container c, Class<T> type, String text)
	{
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child) && (text == null
					|| child instanceof JLabel && text.equals(((JLabel) child).getText())
					|| child instanceof AbstractButton && (text.equals(((AbstractButton) child).getText())
							|| text.equals(((AbstractButton) child).getToolTipText()))))
				return (T) child;
			if (child instanceof Container)
			{
				T found = find((Container) child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
