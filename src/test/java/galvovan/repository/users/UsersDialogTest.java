package galvovan.repository.users;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import galvovan.AppData;
import galvovan.Application;
import galvovan.ApplicationProfileDudemeister;
import galvovan.RepositoryConfigurationDudemeister;
import galvovan.language.Babel;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTUserHeader;
import se.pelrabex.extensions.store.MTUserHeader.RepositoryPrivilege;
import se.pelrabex.mt.ui.buttons.UIMultiValueCheckBox;
import se.pelrabex.mt.ui.buttons.UIMultiValueCheckBox.State;

class UsersDialogTest {

	private static MTStore store;

	@BeforeAll
	static void openRepositoryWithTwoUsers() throws Exception {
		if (!ExtensionFramework.isStarted()) {
			System.setProperty("user.home", Files.createTempDirectory("users").toString());
			new AppData(Application.getVersion());
			ApplicationProfileDudemeister.initProfile();
			Babel.getInstance();
			ExtensionFramework.start();
			RepositoryConfigurationDudemeister.init(ExtensionFramework.getStore());
		}
		store = ExtensionFramework.getStore();
		store.openRepository(store.createRepository(null, "Users " + System.nanoTime(), null, false));
		store.getCurrentRepository().createUser("bob");
	}

	@Test
	void privilegesOfTheSelectedUsersAreShownMixedAndSaved() throws Exception {
		UsersDialog dialog = onEdt(() -> new UsersDialog(null));
		JList<?> list = find(dialog, JList.class, "");
		await(() -> onEdt(() -> list.getModel().getSize()) == 2);
		onEdt(() -> {
			list.setSelectionInterval(0, 1);
			return null;
		});
		UIMultiValueCheckBox publish = find(dialog, UIMultiValueCheckBox.class, "Publish");
		assertEquals(State.MIXED, publish.getState());
		assertEquals(State.MIXED, find(dialog, UIMultiValueCheckBox.class, "Manage users").getState());
		onEdt(() -> {
			publish.doClick();
			publish.doClick();
			find(dialog, AbstractButton.class, "Save").doClick();
			return null;
		});
		await(() -> users().stream().noneMatch(u -> u.hasPrivileges(RepositoryPrivilege.PUBLISH)));
		assertTrue(user(0).hasPrivileges(RepositoryPrivilege.MANAGE_USERS));
		assertFalse(user(1).hasPrivileges(RepositoryPrivilege.MANAGE_USERS));
		await(() -> onEdt(() -> find(dialog, UIMultiValueCheckBox.class, "Publish").getState()) == State.UNSELECTED);

		onEdt(() -> {
			list.setSelectedIndex(1);
			find(dialog, UIMultiValueCheckBox.class, "Manage layers").doClick();
			find(dialog, AbstractButton.class, "Save").doClick();
			return null;
		});
		await(() -> user(1).getPrivileges().equals(Set.of(RepositoryPrivilege.MANAGE_LAYERS)));
	}

	private static List<MTUserHeader> users() {
		return store.getCurrentRepository().findUsers();
	}

	private static MTUserHeader user(int i) {
		return users().get(i);
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10_000;
		while (!condition.call()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(50);
		}
	}

	/** The component of a type in the tree of c whose text starts with text. */
	static <T> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)
					&& (!(child instanceof AbstractButton) || ((AbstractButton) child).getText().startsWith(text))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static <T> T onEdt(Callable<T> job) throws Exception {
		FutureTask<T> task = new FutureTask<>(job);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}
}
