/*
 * Tests drive the users dialog and the languages dialog, each test against a repository of its
 * own. Each test stores its repository in the static field, and the users and languages helpers
 * read that repository's current contents. The privilege test selects two users who differ, so the
 * checkboxes show a mixed state, then saves changes and reads the stored privileges back. The
 * language test creates a language copied from the default, makes it current, edits its title and
 * hyphenation, cancels a second creation, and then shows that a model title depends on which
 * language is current.
 */
package galvovan.repository.users;

import static galvovan.gui.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import galvovan.language.CreateLanguageDialog;
import galvovan.language.LanguagesDialog;

import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTLocale;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTUserHeader;
import se.pelrabex.extensions.store.MTUserHeader.RepositoryPrivilege;
import se.pelrabex.mt.ui.buttons.UIMultiValueCheckBox;
import se.pelrabex.mt.ui.buttons.UIMultiValueCheckBox.State;

/** The repository's users (privileges) and languages dialogs. */
class UsersAndLanguagesTest {

	/**
	 * Reassigned at the start of each test; the helpers below always read the repository current
	 * in the store.
	 */
	private static MTStore store;

	@Test
	void privilegesOfTheSelectedUsersAreShownMixedAndSaved() {
		store = openNewRepository("Users"); // users: bob, then the owner
		UsersDialog dialog = onEdt(() -> new UsersDialog(null));
		JList<?> list = find(dialog, JList.class, null);
		// The new repository has two users, bob at index 0 and the owner at index 1, so the list
		// must fill to two before selection.
		await(() -> list.getModel().getSize() == 2);
		onEdt(() -> {
			list.setSelectionInterval(0, 1);
			return null;
		});
		UIMultiValueCheckBox publish = find(dialog, UIMultiValueCheckBox.class, "Publish");
		// Both users selected with different Publish and Manage users privileges, so each box
		// shows MIXED.
		assertEquals(State.MIXED, publish.getState());
		assertEquals(State.MIXED, find(dialog, UIMultiValueCheckBox.class, "Manage users").getState());
		onEdt(() -> {
			publish.doClick();
			// Two clicks starting from MIXED leave Publish unselected for both users; the wait
			// after saving confirms no user keeps PUBLISH.
			publish.doClick();
			return press(dialog, "Save");
		});
		await(() -> users().stream().noneMatch(u -> u.hasPrivileges(RepositoryPrivilege.PUBLISH)));
		// Manage users was not clicked, so each user keeps their own value: the owner has it and
		// bob doesn't.
		assertTrue(users().get(1).hasPrivileges(RepositoryPrivilege.MANAGE_USERS));
		assertFalse(users().get(0).hasPrivileges(RepositoryPrivilege.MANAGE_USERS));
		// After saving, the dialog shows the new common state, unselected, for Publish.
		await(() -> find(dialog, UIMultiValueCheckBox.class, "Publish").getState() == State.UNSELECTED);

		onEdt(() -> {
			list.setSelectedIndex(0);
			press(dialog, "Manage layers");
			return press(dialog, "Save");
		});
		// With bob alone selected, clicking Manage layers and saving leaves him with exactly that
		// one privilege.
		await(() -> users().get(0).getPrivileges().equals(Set.of(RepositoryPrivilege.MANAGE_LAYERS)));
	}

	@Test
	void newLanguageCopiedFromTheDefaultIsEditedAndMadeCurrent() throws Exception {
		store = openNewRepository("Languages");
		// The repository's first model, whose default-language title is "Orders", is loaded here
		// to check titles per language at the end.
		MTCompleteModel orders = store.getModelStore().findModelHeaders().get(0).load();
		// An empty sv_SE dictionary file is put in the hyphenation folder before the dialog opens;
		// the edit step later picks the sv_SE locale and expects the language to store "sv_SE" as
		// its dictionary.
		File dictionary = new File(System.getProperty("2c8.appdata.local"), "hyphenation/sv_SE.dic");
		dictionary.getParentFile().mkdirs();
		dictionary.createNewFile();
		LanguagesDialog dialog = onEdt(() -> new LanguagesDialog(null));
		JList<?> list = find(dialog, JList.class, null);
		await(() -> list.getModel().getSize() == 1);

		CreateLanguageDialog create = open(dialog, "New");
		onEdt(() -> {
			// The dialog offers to copy from an existing language and preselects the default one.
			assertTrue(((MTLanguage) combo(create, MTLanguage.class).getSelectedItem()).isDefaultLanguage());
			find(create, JTextField.class, null).setText("Svenska");
			combo(create, MTLocale.class).setSelectedItem(MTLocale.FLAG_SWEDEN);
			return press(create, "Ok");
		});
		await(() -> languages().size() == 2);
		// The new language is appended after the default, at index 1.
		MTLanguage swedish = languages().get(1);
		assertEquals(List.of("Svenska", MTLocale.FLAG_SWEDEN), List.of(swedish.getTitle(), swedish.getLocale()));

		await(() -> list.getModel().getSize() == 2);
		onEdt(() -> {
			list.setSelectedIndex(1);
			return press(dialog, "Make current");
		});
		await(() -> store.getCurrentLanguage().equals(swedish));

		CreateLanguageDialog edit = open(dialog, "Edit");
		onEdt(() -> {
			find(edit, JTextField.class, null).setText("Swedish");
			press(edit, "Use hyphenation");
			// The only combo box that holds Locale items is the hyphenation locale list.
			combo(edit, Locale.class).setSelectedItem(new Locale("sv", "SE"));
			return press(edit, "Ok");
		});
		await(() -> "Swedish".equals(languages().get(1).getTitle()));
		assertEquals("sv_SE", languages().get(1).getHyphenationDictionary());

		CreateLanguageDialog cancelled = open(dialog, "New");
		onEdt(() -> press(cancelled, "Cancel"));
		// Cancelling the create dialog adds no language.
		assertEquals(2, languages().size());

		// The model is renamed while Swedish is current. Norsk is created from Swedish and Dansk
		// from nothing. The loop then makes each language current in turn, ending with the
		// default, and reads the title: Swedish and its copy give "Salj", while Dansk and the
		// default give "Orders".
		MTCompleteModel renamed = orders.load();
		renamed.setTitle("Salj");
		renamed.save();
		MTLanguage norsk = store.getCurrentRepository().createLanguage("Norsk", MTLocale.FLAG_NORWAY, null, swedish);
		MTLanguage dansk = store.getCurrentRepository().createLanguage("Dansk", MTLocale.FLAG_DENMARK, null, null);
		List<String> titles = new ArrayList<>();
		for (MTLanguage l : List.of(swedish, norsk, dansk, languages().get(0))) {
			store.setCurrentLanguage(l);
			titles.add(orders.load().getTitle());
		}
		assertEquals(List.of("Salj", "Salj", "Orders", "Orders"), titles);
	}

	private static List<MTUserHeader> users() {
		return store.getCurrentRepository().findUsers();
	}

	private static List<MTLanguage> languages() {
		return store.getCurrentRepository().findLanguages();
	}

	/**
	 * Returns true so the call can serve as the value of an onEdt lambda.
	 */
	private static boolean press(Container c, String text) {
		find(c, AbstractButton.class, text).doClick();
		return true;
	}

	/** Clicks a button that opens the modal CreateLanguageDialog and returns the dialog once it shows. */
	private static CreateLanguageDialog open(Container c, String text) {
		click(c, text);
		return window(CreateLanguageDialog.class, null);
	}

	/**
	 * Picks the first combo box whose first item has the given type. An empty combo box yields
	 * null at index 0, which fails isInstance. get throws NoSuchElementException when no combo box
	 * matches.
	 */
	private static JComboBox<?> combo(Container c, Class<?> itemType) {
		return all(c, JComboBox.class, null).stream().filter(b -> itemType.isInstance(b.getItemAt(0))).findFirst().get();
	}
}
