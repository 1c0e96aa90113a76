/*
 * Holds the application's single language setting and the text bundle that goes with it. The first
 * getInstance call builds the instance, and its constructor reads the language code from the
 * application profile. getInstance then makes that locale the JVM default, copies file chooser and
 * option pane captions from "LangBundle" into UIManager, and last loads the bundle that
 * getLanguageBundle returns. refresh discards the instance and repeats these steps, so a changed
 * profile language takes effect only after it. ApplicationLanguage wraps one ISO 639 code together
 * with that language's own name for itself.
 */
package galvovan.language;

import galvovan.ApplicationPreference;
import galvovan.ApplicationProfileDudemeister;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.UIManager;

import se.pelrabex.mt.tools.text.StringUtil;

public class Babel {

    /**
     * Null until getInstance has finished setting up the instance; the constructor never assigns
     * it.
     */
    private ResourceBundle langBundle;
    private Locale current;
    /**
     * Captured once when the class loads, before setDefaultLocale changes the JVM default, so
     * every locale built here keeps the original default's country and variant.
     */
    private static Locale def = Locale.getDefault();

    private static Babel manager;
    private List<ApplicationLanguage> installedLanguages;

    // File chooser UI keys whose texts are taken from the language bundle.
    private String[] fileChooserKeys = {"FileChooser.openDialogTitleText",
        "FileChooser.saveDialogTitleText", "FileChooser.lookInLabelText",
        "FileChooser.saveInLabelText", "FileChooser.upFolderToolTipText",
        "FileChooser.homeFolderToolTipText", "FileChooser.newFolderToolTipText",
        "FileChooser.listViewButtonToolTipText",
        "FileChooser.detailsViewButtonToolTipText",
        "FileChooser.fileNameHeaderText", "FileChooser.fileSizeHeaderText",
        "FileChooser.fileTypeHeaderText", "FileChooser.fileDateHeaderText",
        "FileChooser.fileAttrHeaderText", "FileChooser.fileNameLabelText",
        "FileChooser.filesOfTypeLabelText", "FileChooser.openButtonText",
        "FileChooser.openButtonToolTipText", "FileChooser.saveButtonText",
        "FileChooser.saveButtonToolTipText",
        "FileChooser.directoryOpenButtonText",
        "FileChooser.directoryOpenButtonToolTipText",
        "FileChooser.cancelButtonText",
        "FileChooser.cancelButtonToolTipText",
        "FileChooser.updateButtonText",
        "FileChooser.updateButtonToolTipText",
        "FileChooser.helpButtonText",
        "FileChooser.helpButtonToolTipText",
        "FileChooser.newFolderErrorText",
        "FileChooser.acceptAllFileFilterText"};


    // Option pane UI keys whose texts are taken from the language bundle.
    private String[] optionPaneKeys = {"OptionPane.yesButtonText",
        "OptionPane.noButtonText", "OptionPane.cancelButtonText",
        "OptionPane.okButtonText"};

    /**
     * The profile code is normalised: "SV" becomes "sv", and a value that is not a lowercase ISO
     * 639 code, such as "swedish", falls back to "en". The checked code is written back to the
     * profile only when that preference is editable.
     */
    private Babel() {
        findInstalledLanguages();
        String lang = ApplicationProfileDudemeister.instance().getApplicationLanguage();
        lang = lang.toLowerCase();
        if (!isISO(lang)) {
            lang = "en";
        }
        if (ApplicationProfileDudemeister.instance().getEditability(ApplicationPreference.ApplicationLanguage)) {
            ApplicationProfileDudemeister.instance().setApplicationLanguage(lang);
        }

        current = new Locale(lang, def.getCountry(), def.getVariant());
    }

    public ApplicationLanguage getCurrentLanguage() {
        return new ApplicationLanguage(current.getLanguage());
    }

    public Locale getCurrentLocale() {
        return current;
    }

    public String getName(Enum e) {
        return StringUtil.enumToString(e);
    }

    public ApplicationLanguage[] getInstalledLanguages() {
        return installedLanguages.toArray(new ApplicationLanguage[0]);
    }

    public static Babel getInstance() {
        // Lazy!
        if (manager == null) {
            // manager must be assigned before setDefaultLocale, because the UIManager helpers look
            // up the bundle through manager.current.
            manager = new Babel();

            manager.setDefaultLocale();

            manager.langBundle = ResourceBundle.getBundle("LangBundle", manager.current);
        }
        return manager;
    }

    public ResourceBundle getLanguageBundle() {
        return langBundle;
    }


    /**
     * Builds a fresh instance from the current profile language; anyone still holding the old
     * instance, or a bundle taken from it, keeps the old texts.
     */
    public static void refresh() {
        manager = null;
        getInstance();
    }


    /**
     * Changes the JVM-wide default locale, then pushes the translated captions into UIManager;
     * each key must exist in LangBundle, or ResourceBundle.getString throws
     * MissingResourceException.
     */
    public void setDefaultLocale() {
        Locale.setDefault(current);

        setFileChooserLocaleStrings();
        setOptionPaneLocaleStrings();
    }

    private void findInstalledLanguages() {
        installedLanguages = new ArrayList<ApplicationLanguage>();
        installedLanguages.add(getLanguage("en"));
        installedLanguages.add(getLanguage("sv"));
    }

    private static ApplicationLanguage getLanguage(String langCode) {
        return new ApplicationLanguage(langCode);
    }

    /**
     * Case-sensitive scan of the JDK's lowercase ISO 639 codes, so "en" passes and "EN" does not.
     */
    private static boolean isISO(String lang) {
        for (String s : Locale.getISOLanguages()) {
            if (lang.equals(s)) {
                return true;
            }
        }
        return false;
    }

    public static class ApplicationLanguage {

        String rep;
        String iso;

        /**
         * Unlike the Babel constructor this does not lowercase, so an uppercase code is rejected.
         * The display name is the language's own name with its first letter raised, e.g. "sv"
         * gives "svenska" and so "Svenska".
         */
        public ApplicationLanguage(String iso) throws IllegalArgumentException {
            if (!isISO(iso)) {
                throw new IllegalArgumentException(iso + Babel.getInstance().getLanguageBundle().getString("[_is_not_a_valid_ISO_639_language_code._]"));
            }
            this.iso = iso;
            Locale l = new Locale(iso, def.getCountry(), def.getVariant());
            String first = l.getDisplayLanguage(l).substring(0, 1);
            first = first.toUpperCase();
            rep = first + l.getDisplayLanguage(l).substring(1);

        }

        public String getISOName() {
            return iso;
        }

        public String getRepresentative() {
            return rep;
        }

        @Override
        public String toString() {
            return rep;
        }

        /**
         * Two languages are equal when their ISO codes match; the display name is ignored.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ApplicationLanguage)) {
                return false;
            }

            ApplicationLanguage other = (ApplicationLanguage) o;
            if (other.iso.equals(this.iso)) {
                return true;
            }

            return false;
        }

        @Override
        public int hashCode() {
            // Hashes the ISO code only, matching equals: 97 * 5 + iso.hashCode().
            int hash = 5;
            hash = 97 * hash + (this.iso != null ? this.iso.hashCode() : 0);
            return hash;
        }
    }

    /**
     * Fetches the bundle per key instead of reading langBundle, which is still null when
     * getInstance calls this.
     */
    private void setFileChooserLocaleStrings() {
        for (String key : fileChooserKeys) {
            UIManager.put(key, ResourceBundle.getBundle("LangBundle", manager.current).getString(key));
        }
    }

    private void setOptionPaneLocaleStrings() {
        for (String key : optionPaneKeys) {
            UIManager.put(key, ResourceBundle.getBundle("LangBundle", manager.current).getString(key));
        }
    }
}
