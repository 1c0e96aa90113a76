package galvovan.publish.wizard;

import static galvovan.publish.wizard.WizardDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.publish.PublishProfile;
import se.pelrabex.extensions.publish.PublishService;
import se.pelrabex.extensions.store.MTStore;

/** The profile page: its list and the profile actions, kept in the open repository. */
class ProfilesPanelTest {

	@TempDir
	File dir;
	private MTStore store;

	@BeforeEach
	void demo() throws Exception {
		store = openDemoRepository();
	}

	@AfterEach
	void close() throws Exception {
		closeAll();
	}

	@Test
	void listIsGroupedByTypeThenTitleWithDefaultsCreatedOnceAndEachProfileOnce() throws Exception {
		PublishWizard wizard = openWizard();
		assertEquals(List.of("New profile", "New profile", "Excel"), titles(toProfiles(wizard)));
		onEdt(() -> {
			wizard.dispose();
			return null;
		});
		for (PublishService service : ExtensionFramework.getServices(PublishService.class)) {
			if (service.isCreatable()) {
				service.createProfile(service.getProfileType().contains("html") ? "alpha" : "Zulu").save();
			}
		}
		ProfilesPanel panel = toProfiles(openWizard());
		assertEquals(List.of("alpha", "New profile", "New profile", "Zulu", "Excel"), titles(panel));
		assertEquals(List.of("2conciliate_html_profile", "2conciliate_html_profile", "2conciliate_report_profile",
				"2conciliate_report_profile", "2conciliate_excel"),
				listed(panel).stream().map(p -> ((PublishProfile) p).getType()).collect(Collectors.toList()));
		assertEquals(4, store.getCurrentRepository().findPublishProfiles().size());
	}

	@Test
	void copyEditExportRemoveAndImportChangeTheListAndTheRepository() throws Exception {
		ProfilesPanel panel = toProfiles(openWizard());
		click(panel, text("ProfilesPanel.copyProfile"));
		answer(text("OptionPane.okButtonText"));
		await(() -> titles(panel).contains(text("Copy_of_") + "New profile"));
		select(panel, listed(panel).get(titles(panel).indexOf(text("Copy_of_") + "New profile")));

		click(panel, text("ProfilesPanel.editProfile"));
		JDialog editor = window(JDialog.class, JOptionPane.class);
		onEdt(() -> {
			find(editor, JTextField.class, "").setText("Edited");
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
		assertEquals(2, store.getCurrentRepository().findPublishProfiles().size());

		click(panel, text("ProfilesPanel.importProfile"));
		choose(file);
		await(() -> titles(panel).contains("Edited"));
		assertEquals(3, store.getCurrentRepository().findPublishProfiles().size());
	}

	private static void choose(File file) throws Exception {
		JDialog dialog = window(JDialog.class, JFileChooser.class);
		onEdt(() -> {
			JFileChooser chooser = find(dialog, JFileChooser.class, "");
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});
	}

	private static List<String> titles(ProfilesPanel panel) throws Exception {
		return listed(panel).stream().map(p -> ((PublishProfile) p).getTitle()).collect(Collectors.toList());
	}
}
