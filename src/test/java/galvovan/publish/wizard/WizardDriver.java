package galvovan.publish.wizard;

import static org.junit.jupiter.api.Assertions.assertTrue;

import galvovan.AppData;
import galvovan.Application;
import galvovan.ApplicationProfileDudemeister;
import galvovan.language.Babel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTStore;

/** Drives the publish dialogs as a user would: the framework with the stand-ins and the demo repository open. */
public final class WizardDriver {

	private WizardDriver() {
	}

	public static MTStore openDemoRepository() throws Exception {
		if (!ExtensionFramework.isStarted()) {
			System.setProperty("user.home", Files.createTempDirectory("publish").toString());
			new AppData(Application.getVersion());
			ApplicationProfileDudemeister.initProfile();
			Babel.getInstance();
			ExtensionFramework.start();
		}
		MTStore store = ExtensionFramework.getStore();
		store.openRepository(store.restoreDemoRepository(null));
		return store;
	}

	/** Opens a wizard as the main window's menu does and waits until the models are loaded. */
	public static PublishWizard openWizard() throws Exception {
		PublishWizard wizard = onEdt(() -> new PublishWizard(null));
		SwingUtilities.invokeLater(() -> wizard.setVisible(true));
		await(() -> next(wizard).isEnabled());
		return wizard;
	}

	public static JButton next(PublishWizard wizard) {
		return find(wizard, JButton.class, text("PublishWizard.next"));
	}

	/** Goes on to the profile page and waits until its list is loaded. */
	public static ProfilesPanel toProfiles(PublishWizard wizard) throws Exception {
		click(wizard, text("PublishWizard.next"));
		ProfilesPanel profiles = onEdt(() -> find(wizard, ProfilesPanel.class, ""));
		await(() -> next(wizard).isEnabled() && profiles.getSelectedProfile() != null);
		return profiles;
	}

	public static List<Object> listed(Container panel) throws Exception {
		return onEdt(() -> {
			ListModel<?> model = find(panel, JList.class, "").getModel();
			List<Object> items = new ArrayList<>();
			for (int i = 0; i < model.getSize(); i++) {
				items.add(model.getElementAt(i));
			}
			return items;
		});
	}

	public static void select(Container panel, Object item) throws Exception {
		onEdt(() -> {
			find(panel, JList.class, "").setSelectedValue(item, false);
			return null;
		});
	}

	/** Closes every window the test left open. */
	public static void closeAll() throws Exception {
		onEdt(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
			return null;
		});
	}

	public static String text(String key) {
		return Babel.getInstance().getLanguageBundle().getString(key);
	}

	public static <T> T onEdt(Callable<T> job) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) {
			return job.call();
		}
		FutureTask<T> task = new FutureTask<>(job);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20_000;
		while (!onEdt(condition)) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(50);
		}
	}

	/** The components of a type in the tree of c; buttons must show text (or tool tip) starting with text. */
	public static <T> List<T> all(Container c, Class<T> type, String text) {
		List<T> result = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (!(child instanceof AbstractButton) || label((AbstractButton) child).startsWith(text))) {
				result.add(type.cast(child));
			}
			if (child instanceof Container) {
				result.addAll(all((Container) child, type, text));
			}
		}
		return result;
	}

	public static <T> T find(Container c, Class<T> type, String text) {
		List<T> found = all(c, type, text);
		return found.isEmpty() ? null : found.get(0);
	}

	private static String label(AbstractButton b) {
		return b.getText() != null && !b.getText().isEmpty() ? b.getText() : String.valueOf(b.getToolTipText());
	}

	/** Clicks later, so that a modal dialog the click opens does not block the caller. */
	public static void click(Container c, String text) throws Exception {
		AbstractButton button = onEdt(() -> find(c, AbstractButton.class, text));
		assertTrue(button != null, "no button " + text);
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Waits for a showing dialog of that type holding that component type. */
	public static <T extends Window> T window(Class<T> type, Class<?> holding) throws Exception {
		Window[] found = new Window[1];
		await(() -> {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing() && (holding == null || find((Container) w, holding, "") != null)) {
					found[0] = w;
					return true;
				}
			}
			return false;
		});
		return type.cast(found[0]);
	}

	/** Answers the showing message or confirmation with the button of that text; returns its message. */
	public static String answer(String button) throws Exception {
		JDialog dialog = window(JDialog.class, JOptionPane.class);
		String message = onEdt(() -> String.valueOf(find(dialog, JOptionPane.class, "").getMessage()));
		click(dialog, button);
		await(() -> !dialog.isShowing());
		return message;
	}
}
