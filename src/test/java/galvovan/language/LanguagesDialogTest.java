package galvovan.language;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import galvovan.AppData;
import galvovan.Application;
import galvovan.ApplicationProfileDudemeister;
import galvovan.RepositoryConfigurationDudemeister;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTLocale;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.event.MTLanguageListener;

class LanguagesDialogTest {

	private static MTStore store;

	@BeforeAll
	static void openRepository() throws Exception {
		if (!ExtensionFramework.isStarted()) {
			System.setProperty("user.home", Files.createTempDirectory("languages").toString());
			new AppData(Application.getVersion());
			ApplicationProfileDudemeister.initProfile();
			Babel.getInstance();
			ExtensionFramework.start();
			RepositoryConfigurationDudemeister.init(ExtensionFramework.getStore());
		}
		store = ExtensionFramework.getStore();
		store.openRepository(store.createRepository(null, "Languages " + System.nanoTime(), null, false));
		File dictionary = new File(System.getProperty("2c8.appdata.local"), "hyphenation/sv_SE.dic");
		dictionary.getParentFile().mkdirs();
		dictionary.createNewFile();
	}

	@Test
	void newLanguageCopiedFromTheDefaultIsEditedAndMadeCurrent() throws Exception {
		List<MTLanguage> switchedTo = new CopyOnWriteArrayList<>();
		store.addLanguageListener(new MTLanguageListener() {
			public void languageAdded(MTLanguage l) {
			}

			public void languageEdited(MTLanguage l) {
			}

			public void languageRemoved(MTLanguage l) {
			}

			public void languageChanged(MTLanguage oldLanguage, MTLanguage newLanguage) {
				switchedTo.add(newLanguage);
			}
		});
		LanguagesDialog dialog = onEdt(() -> new LanguagesDialog(null));
		JList<?> list = find(dialog, JList.class, "");
		await(() -> onEdt(() -> list.getModel().getSize()) == 1);

		Window create = open(dialog, "New");
		onEdt(() -> {
			assertTrue(((MTLanguage) combo(create, MTLanguage.class).getSelectedItem()).isDefaultLanguage());
			find(create, JTextField.class, "").setText("Svenska");
			combo(create, MTLocale.class).setSelectedItem(MTLocale.FLAG_SWEDEN);
			return click(create, "Ok");
		});
		await(() -> languages().size() == 2);
		MTLanguage swedish = languages().get(1);
		assertEquals(List.of("Svenska", MTLocale.FLAG_SWEDEN), List.of(swedish.getTitle(), swedish.getLocale()));

		await(() -> onEdt(() -> list.getModel().getSize()) == 2);
		onEdt(() -> {
			list.setSelectedIndex(1);
			return click(dialog, "Make current");
		});
		await(() -> switchedTo.contains(swedish) && store.getCurrentLanguage().equals(swedish));

		Window edit = open(dialog, "Edit");
		onEdt(() -> {
			find(edit, JTextField.class, "").setText("Swedish");
			find(edit, AbstractButton.class, "Use hyphenation").doClick();
			combo(edit, Locale.class).setSelectedItem(new Locale("sv", "SE"));
			return click(edit, "Ok");
		});
		await(() -> "Swedish".equals(languages().get(1).getTitle()));
		assertEquals("sv_SE", languages().get(1).getHyphenationDictionary());

		Window cancelled = open(dialog, "New");
		onEdt(() -> click(cancelled, "Cancel"));
		assertEquals(2, languages().size());
	}

	private static List<MTLanguage> languages() {
		return store.getCurrentRepository().findLanguages();
	}

	private static boolean click(Container c, String text) {
		find(c, AbstractButton.class, text).doClick();
		return true;
	}

	/** Clicks a button that opens the modal CreateLanguageDialog and returns the dialog once it shows. */
	private static Window open(Container c, String text) throws Exception {
		SwingUtilities.invokeLater(() -> click(c, text));
		Window[] shown = new Window[1];
		await(() -> (shown[0] = Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof CreateLanguageDialog && w.isShowing()).findFirst().orElse(null)) != null);
		return shown[0];
	}

	private static JComboBox<?> combo(Container c, Class<?> itemType) {
		for (Component child : c.getComponents()) {
			if (child instanceof JComboBox && itemType.isInstance(((JComboBox<?>) child).getItemAt(0))) {
				return (JComboBox<?>) child;
			}
			JComboBox<?> found = child instanceof Container ? combo((Container) child, itemType) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static <T> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)
					&& (!(child instanceof AbstractButton) || ((AbstractButton) child).getText().startsWith(text))) {
				return type.cast(child);
			}
			T found = child instanceof Container ? find((Container) child, type, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10_000;
		while (!condition.call()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(50);
		}
	}

	private static <T> T onEdt(Callable<T> job) throws Exception {
		FutureTask<T> task = new FutureTask<>(job);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}
}
