/*
 * Drives the publish wizard on a fresh demo repository in each test and closes all windows
 * afterwards. Helpers move the wizard page by page. openWizard waits for the models to load and
 * toProfiles waits for a selected profile. toDestination picks models and a profile,
 * createDestination adds a folder destination through its dialog, and publish confirms the final
 * message. Swing is touched only through onEdt. Clicks that open modal dialogs are queued so that
 * answer and choose can handle them from the test thread.
 */
package galvovan.publish.wizard;

import static galvovan.gui.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.publish.PublishProfile;
import se.pelrabex.extensions.publish.PublishService;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.uploadservice.UploadProfile;
import se.pelrabex.extensions.uploadservice.UploadService;

/** Publishing through the wizard on a fresh demo repository: models, profile (and its actions), destination, publish. */
class PublishWizardTest {

	@TempDir
	File dir;
	/**
	 * Set anew before each test.
	 */
	private MTStore store;

	@BeforeEach
	void demo() {
		store = openDemoRepository();
	}

	@AfterEach
	void close() {
		closeAll();
	}

	@Test
	void publishesAllModelsThenASubsetWithBreakdownsIntoANewFolder() throws Exception {
		File out = new File(dir, "site");
		PublishWizard wizard = toDestination(false);
		createDestination(wizard, "Site", out);
		publish(wizard);
		// All four demo models are listed in index.html, in this order.
		assertEquals(List.of("Check credit", "Information", "Order to delivery", "Organisation"), indexTitles(out));
		String page = "";
		// Keeps the model page whose heading is "Order to delivery". page stays empty if no page
		// has that heading.
		for (File f : new File(out, "models").listFiles()) {
			String html = Files.readString(f.toPath());
			page = html.contains("<h1>Order to delivery</h1>") ? html : page;
		}
		MTModelHeader order = store.getModelStore().findModelHeaders().stream()
				.filter(h -> h.getTitle().equals("Order to delivery")).findFirst().get();
		for (MTCompleteVertex vertex : order.load().getVertices()) {
			assertTrue(page.contains("<td>" + vertex.getSymbol().getTitle() + "</td>"), vertex.getSymbol().getTitle());
		}
		// The page must link to Check credit and contain an arrow entity.
		assertTrue(page.contains("Check credit</a>") && page.contains("&rarr;"), page);

		PublishWizard subset = toDestination(true);
		UploadProfilesPanel destinations = onEdt(() -> find(subset, UploadProfilesPanel.class, null));
		// Reuses the Site destination from the first run, so the second publish writes into the
		// same folder.
		for (Object destination : listed(destinations)) {
			if (((UploadProfile) destination).getTitle().equals("Site")) select(destinations, destination);
		}
		publish(subset);
		// The subset run replaces the earlier site. Only the chosen model and Check credit remain,
		// with two model pages.
		assertEquals(List.of("Check credit", "Order to delivery"), indexTitles(out));
		assertEquals(2, new File(out, "models").list().length);
	}

	@Test
	void cancellingTheWizardWhilePublishingAbortsThePublishing() throws Exception {
		File out = new File(dir, "site");
		PublishWizard wizard = toDestination(false);
		createDestination(wizard, "Site", out);
		click(wizard, text("PublishWizard.next"));
		await(() -> find(wizard, JButton.class, text("PublishWizard.publish")).isShowing());
		synchronized (store.getCurrentRepository()) { // publishing waits for the repository until the wizard is cancelled
			click(wizard, text("PublishWizard.publish"));
			window(JDialog.class, JProgressBar.class);
			click(wizard, text("Cancel"));
			await(() -> !wizard.isDisplayable());
		}
		// Cancelling leads to the aborted message, and no index is written.
		assertEquals(text("PublishWizard.aborted"), answer(text("OptionPane.okButtonText")));
		assertFalse(new File(out, "index.html").exists());
		await(() -> !wizard.isDisplayable());
	}

	@Test
	void unwritableDestinationFailsItsTestAndExcelIsRefused() throws Exception {
		File file = new File(dir, "file");
		// A plain file named "file" makes file/sub a folder that cannot be created, so the
		// destination test fails.
		Files.writeString(file.toPath(), "x");
		// Excel is the last listed profile, which toDestination selects.
		PublishWizard wizard = toDestination(false, "Excel");
		createDestination(wizard, "Blocked", new File(file, "sub"));
		click(wizard, text("PublishWizard.next"));
		assertEquals(text("PublishWizard.connectionFailed"), answer(text("OptionPane.okButtonText")));
		UploadProfilesPanel destinations = onEdt(() -> find(wizard, UploadProfilesPanel.class, null));
		click(destinations, text("UploadProfilesPanel.removeProfile"));
		answer(text("OptionPane.yesButtonText"));
		await(() -> listed(destinations).stream().noneMatch(p -> ((UploadProfile) p).getTitle().equals("Blocked")));
		createDestination(wizard, "Writable", new File(dir, "excel"));
		List<String> stored = new ArrayList<>();
		// Removal and creation must reach the profiles stored by the first upload service, not
		// only the list.
		for (UploadProfile p : ExtensionFramework.getServices(UploadService.class).get(0).loadProfiles()) stored.add(p.getTitle());
		assertTrue(stored.contains("Writable") && !stored.contains("Blocked"), stored.toString());
		click(wizard, text("PublishWizard.next"));
		// With a writable destination, the next step refuses the Excel profile.
		assertEquals(text("PublishWizard.notSupported"), answer(text("OptionPane.okButtonText")));
	}

	@Test
	void profilesAreGroupedByTypeThenTitleWithDefaultsCreatedOnceAndEachProfileOnce() throws Exception {
		PublishWizard wizard = openWizard();
		assertEquals(List.of("New profile", "New profile", "Excel"), titles(toProfiles(wizard)));
		onEdt(() -> {
			wizard.dispose();
			return null;
		});
		for (PublishService service : ExtensionFramework.getServices(PublishService.class)) {
			if (service.isCreatable()) {
				// Services whose type contains html get "alpha" and the others get "Zulu", to test
				// title order within each type.
				service.createProfile(service.getProfileType().contains("html") ? "alpha" : "Zulu").save();
			}
		}
		// A second wizard must not create the defaults again.
		ProfilesPanel panel = toProfiles(openWizard());
		// Sorted by type group, then by title. In the html group alpha comes before New profile,
		// in the report group New profile comes before Zulu, and the v2 profile and Excel follow.
		assertEquals(List.of("alpha", "New profile", "New profile", "Zulu", "alpha", "Excel"), titles(panel));
		assertEquals(List.of("2conciliate_html_profile", "2conciliate_html_profile", "2conciliate_report_profile",
				"2conciliate_report_profile", "2conciliate_html_v2_profile", "2conciliate_excel"),
				listed(panel).stream().map(p -> ((PublishProfile) p).getType()).collect(Collectors.toList()));
		// Five are stored: two html, two report and one v2. The Excel entry is not among them.
		assertEquals(5, store.getCurrentRepository().findPublishProfiles().size());
	}

	@Test
	void copyEditExportRemoveAndImportOfAProfileChangeTheListAndTheRepository() throws Exception {
		ProfilesPanel panel = toProfiles(openWizard());
		click(panel, text("ProfilesPanel.copyProfile"));
		// OK accepts the dialog, which yields a copy titled with the Copy_of_ prefix.
		answer(text("OptionPane.okButtonText"));
		await(() -> titles(panel).contains(text("Copy_of_") + "New profile"));
		// The copy is selected so the following edit, export and remove act on it.
		select(panel, listed(panel).get(titles(panel).indexOf(text("Copy_of_") + "New profile")));

		click(panel, text("ProfilesPanel.editProfile"));
		JDialog editor = window(JDialog.class, JOptionPane.class);
		onEdt(() -> {
			find(editor, JTextField.class, null).setText("Edited");
			return null;
		});
		answer(text("OptionPane.okButtonText"));
		await(() -> titles(panel).contains("Edited"));

		File file = new File(dir, "edited.publishx");
		click(panel, text("ProfilesPanel.exportProfile"));
		choose(file);
		answer(text("OptionPane.okButtonText"));
		assertTrue(file.isFile());

		click(panel, text("ProfilesPanel.removeProfile"));
		answer(text("OptionPane.yesButtonText"));
		await(() -> !titles(panel).contains("Edited"));
		// Two remain in the repository after the copy is removed.
		assertEquals(2, store.getCurrentRepository().findPublishProfiles().size());

		click(panel, text("ProfilesPanel.importProfile"));
		choose(file);
		await(() -> titles(panel).contains("Edited"));
		// Importing the exported file brings it back as a third.
		assertEquals(3, store.getCurrentRepository().findPublishProfiles().size());

		click(panel, text("ProfilesPanel.importProfile"));
		// A text file is not a profile and is refused with the incompatible-profile message.
		choose(Files.writeString(new File(dir, "notes.txt").toPath(), "not a profile").toFile());
		assertEquals(text("incompatible_profile_message"), answer(text("OptionPane.okButtonText")));
	}

	/** Opens a wizard as the main window's menu does and waits until the models are loaded. */
	private static PublishWizard openWizard() {
		PublishWizard wizard = onEdt(() -> new PublishWizard(null));
		// Shown later so a modal wizard does not block the test thread.
		SwingUtilities.invokeLater(() -> wizard.setVisible(true));
		await(() -> next(wizard).isEnabled());
		return wizard;
	}

	private static JButton next(PublishWizard wizard) {
		return find(wizard, JButton.class, text("PublishWizard.next"));
	}

	/** Goes on to the profile page and waits until its list is loaded. */
	private static ProfilesPanel toProfiles(PublishWizard wizard) {
		click(wizard, text("PublishWizard.next"));
		ProfilesPanel profiles = onEdt(() -> find(wizard, ProfilesPanel.class, null));
		await(() -> next(wizard).isEnabled() && profiles.getSelectedProfile() != null);
		return profiles;
	}

	/** Opens a wizard and goes to the destination page; subset: only "Order to delivery" with its breakdowns. */
	private static PublishWizard toDestination(boolean subset, String... profile) {
		PublishWizard wizard = openWizard();
		if (subset) {
			onEdt(() -> {
				find(wizard, JRadioButton.class, text("Subset_of_models")).doClick();
				return null;
			});
			// The list holds the four demo models, and the third is taken as "Order to delivery".
			await(() -> find(wizard, JList.class, null).getModel().getSize() == 4);
			select(wizard, listed(wizard).get(2));
		}
		ProfilesPanel profiles = toProfiles(wizard);
		List<Object> listed = listed(profiles);
		if (profile.length > 0) {
			// An explicit profile is the last one listed and is checked by title. Otherwise the
			// preselected profile must be of the first html type.
			select(profiles, listed.get(listed.size() - 1));
			assertEquals(profile[0], profiles.getSelectedProfile().getTitle());
		} else {
			assertEquals("2conciliate_html_profile", profiles.getSelectedProfile().getType());
		}
		click(wizard, text("PublishWizard.next"));
		await(() -> next(wizard).isEnabled());
		return wizard;
	}

	private static void createDestination(PublishWizard wizard, String title, File folder) {
		UploadProfilesPanel panel = onEdt(() -> find(wizard, UploadProfilesPanel.class, null));
		click(panel, text("UploadProfilesPanel.createNewProfile"));
		UploadProfilesCreateDialog dialog = window(UploadProfilesCreateDialog.class, null);
		onEdt(() -> {
			find(dialog, JTextField.class, null).setText(title);
			// The dialog has two steps: the first OK confirms the title, then the last text field
			// of the next step takes the folder.
			find(dialog, JButton.class, text("Ok")).doClick();
			List<JTextField> fields = all(dialog, JTextField.class, null);
			fields.get(fields.size() - 1).setText(folder.getPath());
			find(dialog, JButton.class, text("Ok")).doClick();
			return null;
		});
		await(() -> panel.getSelectedProfile() != null && panel.getSelectedProfile().getTitle().equals(title));
	}

	private static void publish(PublishWizard wizard) {
		click(wizard, text("PublishWizard.next"));
		JButton publish = onEdt(() -> find(wizard, JButton.class, text("PublishWizard.publish")));
		await(publish::isShowing);
		click(wizard, text("PublishWizard.publish"));
		// The done message is matched only up to its %s placeholder, whatever fills it.
		assertTrue(answer(text("OptionPane.okButtonText")).startsWith(text("PublishWizard.done").replace("%s", "")));
		await(() -> !wizard.isDisplayable());
	}

	private static List<String> indexTitles(File out) throws Exception {
		return Files.readAllLines(new File(out, "index.html").toPath()).stream().filter(l -> l.startsWith("<li>"))
				.map(l -> l.replaceAll("<[^>]+>", "")).collect(Collectors.toList());
	}

	/** The items of the first list in the panel. */
	private static List<Object> listed(java.awt.Container panel) {
		return onEdt(() -> {
			// Takes the first JList found depth-first; on the wizard's first page that is the
			// model list.
			ListModel<?> model = find(panel, JList.class, null).getModel();
			List<Object> items = new ArrayList<>();
			for (int i = 0; i < model.getSize(); i++) {
				items.add(model.getElementAt(i));
			}
			return items;
		});
	}

	private static void select(java.awt.Container panel, Object item) {
		onEdt(() -> {
			// false means the list is not scrolled to the item.
			find(panel, JList.class, null).setSelectedValue(item, false);
			return null;
		});
	}

	private static List<String> titles(ProfilesPanel panel) {
		return listed(panel).stream().map(p -> ((PublishProfile) p).getTitle()).collect(Collectors.toList());
	}
}
