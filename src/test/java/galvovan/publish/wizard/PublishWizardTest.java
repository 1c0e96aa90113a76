package galvovan.publish.wizard;

import static galvovan.publish.wizard.WizardDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.uploadservice.UploadProfile;
import se.pelrabex.extensions.uploadservice.UploadService;

/** Publishing through the wizard: models, profile, destination, settings, publish. */
class PublishWizardTest {

	@TempDir
	static File dir;

	private static MTStore store;

	@BeforeAll
	static void demo() throws Exception {
		store = openDemoRepository();
	}

	@Test
	void publishesAllModelsThenASubsetWithBreakdownsIntoANewFolder() throws Exception {
		File out = new File(dir, "site");
		PublishWizard wizard = toDestination(false);
		createDestination(wizard, "Site", out);
		publish(wizard);
		assertEquals(List.of("Check credit", "Information", "Order to delivery", "Organisation"), indexTitles(out));
		String page = "";
		for (File f : new File(out, "models").listFiles()) {
			String html = Files.readString(f.toPath());
			page = html.contains("<h1>Order to delivery</h1>") ? html : page;
		}
		MTModelHeader order = store.getModelStore().findModelHeaders().stream()
				.filter(h -> h.getTitle().equals("Order to delivery")).findFirst().get();
		for (MTCompleteVertex vertex : order.load().getVertices()) {
			assertTrue(page.contains("<td>" + vertex.getSymbol().getTitle() + "</td>"), vertex.getSymbol().getTitle());
		}
		assertTrue(page.contains("Check credit</a>") && page.contains("&rarr;"), page);

		PublishWizard subset = toDestination(true);
		UploadProfilesPanel destinations = onEdt(() -> find(subset, UploadProfilesPanel.class, ""));
		for (Object destination : listed(destinations)) {
			if (((UploadProfile) destination).getTitle().equals("Site")) select(destinations, destination);
		}
		publish(subset);
		assertEquals(List.of("Check credit", "Order to delivery"), indexTitles(out));
		assertEquals(2, new File(out, "models").list().length);
	}

	@Test
	void unwritableDestinationFailsItsTestAndExcelIsRefused() throws Exception {
		File file = new File(dir, "file");
		Files.writeString(file.toPath(), "x");
		PublishWizard wizard = toDestination(false, "Excel");
		createDestination(wizard, "Blocked", new File(file, "sub"));
		click(wizard, text("PublishWizard.next"));
		assertEquals(text("PublishWizard.connectionFailed"), answer(text("OptionPane.okButtonText")));
		UploadProfilesPanel destinations = onEdt(() -> find(wizard, UploadProfilesPanel.class, ""));
		click(destinations, text("UploadProfilesPanel.removeProfile"));
		answer(text("OptionPane.yesButtonText"));
		await(() -> listed(destinations).stream().noneMatch(p -> ((UploadProfile) p).getTitle().equals("Blocked")));
		createDestination(wizard, "Writable", new File(dir, "excel"));
		List<String> stored = new ArrayList<>();
		for (UploadProfile p : ExtensionFramework.getServices(UploadService.class).get(0).loadProfiles()) stored.add(p.getTitle());
		assertTrue(stored.contains("Writable") && !stored.contains("Blocked"), stored.toString());
		click(wizard, text("PublishWizard.next"));
		assertEquals(text("PublishWizard.notSupported"), answer(text("OptionPane.okButtonText")));
	}

	@AfterEach
	void close() throws Exception {
		closeAll();
	}

	/** Opens a wizard and goes to the destination page; subset: only "Order to delivery" with its breakdowns. */
	private static PublishWizard toDestination(boolean subset, String... profile) throws Exception {
		PublishWizard wizard = openWizard();
		if (subset) {
			onEdt(() -> {
				find(wizard, JRadioButton.class, text("Subset_of_models")).doClick();
				return null;
			});
			await(() -> find(wizard, JList.class, "").getModel().getSize() == 4);
			select(wizard, listed(wizard).get(2));
		}
		ProfilesPanel profiles = toProfiles(wizard);
		List<Object> listed = listed(profiles);
		if (profile.length > 0) {
			select(profiles, listed.get(listed.size() - 1));
			assertEquals(profile[0], profiles.getSelectedProfile().getTitle());
		} else {
			assertEquals("2conciliate_html_profile", profiles.getSelectedProfile().getType());
		}
		click(wizard, text("PublishWizard.next"));
		await(() -> next(wizard).isEnabled());
		return wizard;
	}

	private static void createDestination(PublishWizard wizard, String title, File folder) throws Exception {
		UploadProfilesPanel panel = onEdt(() -> find(wizard, UploadProfilesPanel.class, ""));
		click(panel, text("UploadProfilesPanel.createNewProfile"));
		UploadProfilesCreateDialog dialog = window(UploadProfilesCreateDialog.class, null);
		onEdt(() -> {
			find(dialog, JTextField.class, "").setText(title);
			find(dialog, JButton.class, text("Ok")).doClick();
			List<JTextField> fields = all(dialog, JTextField.class, "");
			fields.get(fields.size() - 1).setText(folder.getPath());
			find(dialog, JButton.class, text("Ok")).doClick();
			return null;
		});
		await(() -> panel.getSelectedProfile() != null && panel.getSelectedProfile().getTitle().equals(title));
	}

	private static void publish(PublishWizard wizard) throws Exception {
		click(wizard, text("PublishWizard.next"));
		JButton publish = onEdt(() -> find(wizard, JButton.class, text("PublishWizard.publish")));
		await(publish::isShowing);
		click(wizard, text("PublishWizard.publish"));
		assertTrue(answer(text("OptionPane.okButtonText")).startsWith(text("PublishWizard.done").replace("%s", "")));
		await(() -> !wizard.isDisplayable());
	}

	private static List<String> indexTitles(File out) throws Exception {
		return Files.readAllLines(new File(out, "index.html").toPath()).stream().filter(l -> l.startsWith("<li>"))
				.map(l -> l.replaceAll("<[^>]+>", "")).collect(Collectors.toList());
	}
}
