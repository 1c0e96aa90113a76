/*
 * Modal dialog that lists the open repository's languages with New, Edit, Make current and Close
 * buttons. Store work runs through inBackground, whose first lambda's result is handed to the
 * second. Each change ends with reload, which fetches the languages and the current language again
 * and then refreshes the list, the header label and the buttons. The languages field holds the
 * last loaded list. The New button check and both create and edit dialogs read it.
 */
package galvovan.language;

import galvovan.RepositoryConfigurationDudemeister;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.mt.ui.dialog.UIDialog;

/** The open repository's languages: create (copying from another), edit, and make one the current language. */
public class LanguagesDialog extends UIDialog {

	/**
	 * The bundle is resolved once, when the class is loaded, so the button texts below can be
	 * built from it at field initialization.
	 */
	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

	private final JList<MTLanguage> languageList = new JList<>();
	private final JLabel currentLabel = new JLabel(" ");
	private final JButton newButton = new JButton(langBundle.getString("New"));
	private final JButton editButton = new JButton(langBundle.getString("Edit"));
	private final JButton currentButton = new JButton(langBundle.getString("LanguagesDialog.makeCurrent"));
	/**
	 * Empty until the first reload completes, which keeps New disabled until then.
	 */
	private List<MTLanguage> languages = List.of();

	public LanguagesDialog(JFrame owner) {
		super(owner, true);
		setTitle(langBundle.getString("LanguagesDialog.title"));
		languageList.setCellRenderer(new LanguageListCellRenderer());
		// Each selection change re-evaluates Edit and Make current, because both need a selected
		// language.
		languageList.addListSelectionListener(e -> updateButtons());
		newButton.addActionListener(e -> createLanguage());
		editButton.addActionListener(e -> editLanguage(languageList.getSelectedValue()));
		currentButton.addActionListener(e -> {
			// The selection is read when the button is clicked, before the background step. The
			// language made current is therefore the one selected at the click, even if the
			// selection changes meanwhile.
			MTLanguage language = languageList.getSelectedValue();
			inBackground(() -> {
				ExtensionFramework.getStore().setCurrentLanguage(language);
				return null;
			}, done -> reload());
		});
		JButton close = new JButton(langBundle.getString("Close"));
		close.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(newButton);
		buttons.add(editButton);
		buttons.add(currentButton);
		buttons.add(close);
		JScrollPane scroll = new JScrollPane(languageList);
		scroll.setPreferredSize(new Dimension(380, 260));
		add(currentLabel, BorderLayout.NORTH);
		add(scroll, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		// Runs before any data exists, so all three buttons start disabled: no language is
		// selected yet and the languages list is still empty.
		updateButtons();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		// Loading starts last, after the layout is packed, so the dialog's size comes from the
		// scroll pane's preferred 380 by 260 and not from the data.
		reload();
	}

	private void reload() {
		// The selection is captured first because setListData installs a new model and clears the
		// selection. It is restored afterwards when that language is still in the new data.
		MTLanguage selected = languageList.getSelectedValue();
		inBackground(() -> {
			MTStore store = ExtensionFramework.getStore();
			languages = store.getCurrentRepository().findLanguages();
			return store.getCurrentLanguage();
		}, current -> {
			languageList.setListData(languages.toArray(new MTLanguage[0]));
			languageList.setSelectedValue(selected, true);
			currentLabel.setText(MessageFormat.format(langBundle.getString("LanguagesDialog.current"),
					current == null ? "" : current.getTitle()));
			updateButtons();
		});
	}

	private void updateButtons() {
		// New needs the repository configuration's isLanguage flag and at least one loaded
		// language, which the create dialog receives to copy from.
		newButton.setEnabled(RepositoryConfigurationDudemeister.instance().isLanguage() && !languages.isEmpty());
		editButton.setEnabled(languageList.getSelectedValue() != null);
		currentButton.setEnabled(languageList.getSelectedValue() != null);
	}

	private void createLanguage() {
		CreateLanguageDialog dialog = new CreateLanguageDialog(this, true, languages);
		// A blank name is dropped without any message. The name is trimmed only when it is passed
		// to createLanguage.
		if (dialog.showDialog() == CreateLanguageDialog.OK_OPTION && !dialog.getLanguageName().isBlank()) {
			// The hyphenation dictionary is passed only when hyphenation is ticked. Otherwise null
			// is passed.
			String dictionary = dialog.isHyphenated() ? dialog.getHyphenationDictionary() : null;
			inBackground(() -> ExtensionFramework.getStore().getCurrentRepository().createLanguage(
					dialog.getLanguageName().trim(), dialog.getLanguageLocale(), dictionary,
					dialog.getCopyFromLanguage()), created -> reload());
		}
	}

	/**
	 * Opens the create dialog in editing mode for the given language. On OK, it changes that
	 * MTLanguage object in place and saves it. A blank name leaves the language untouched.
	 */
	private void editLanguage(MTLanguage language) {
		CreateLanguageDialog dialog = new CreateLanguageDialog(this, true, languages);
		if (dialog.showDialogForEditing(language) == CreateLanguageDialog.OK_OPTION
				&& !dialog.getLanguageName().isBlank()) {
			String dictionary = dialog.isHyphenated() ? dialog.getHyphenationDictionary() : null;
			inBackground(() -> {
				language.setTitle(dialog.getLanguageName().trim());
				language.setLocale(dialog.getLanguageLocale());
				language.setHyphenationDictionary(dictionary);
				language.save();
				return null;
			}, done -> reload());
		}
	}
}
