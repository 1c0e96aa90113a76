/*
 * Collects the settings for a new or edited language: a name, an MTLocale icon, an optional
 * hyphenation dictionary and, when creating, an existing language to copy from. The constructor
 * lays out the widgets, then swaps their placeholder models for the MTLocale values, the supplied
 * languages and HyphenationManager's dictionaries. showDialog or showDialogForEditing makes it
 * visible and returns OK_OPTION or CANCEL_OPTION. The OK handler copies name, locale and copy-from
 * choice into fields before disposing, while the hyphenation getters read the checkbox and
 * dictionary combo directly. The field getters return null until OK has been pressed.
 */
package galvovan.language;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTLocale;
import se.pelrabex.mt.tools.text.HyphenationManager;
import se.pelrabex.mt.tools.text.StringUtil;
import se.pelrabex.mt.ui.dialog.UIDialog;

public class CreateLanguageDialog extends UIDialog {

    /** A return status code - returned if OK button has been pressed */
    public static final int OK_OPTION = 0;
    /** A return status code - returned if Cancel button has been pressed */
    public static final int CANCEL_OPTION = 1;

    /**
     * Starts as CANCEL_OPTION, so closing the window through its frame also reports a cancel.
     */
    private int userOption = CANCEL_OPTION;
    /**
     * Fetched once when this class is first loaded; a later Babel.refresh does not change the
     * texts of dialogs built afterwards.
     */
    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
    private String languageName;
    private MTLocale languageLocale;
    private MTLanguage copyFromLanguage;
    private DefaultComboBoxModel localeModel;
    /**
     * Type-ahead state for the icon combo: time of the last keystroke in milliseconds and the
     * characters typed so far.
     */
    private long searchTime;
    private String searchString = "";
    private String languageHyphenDict;

    /** Creates new form CreateLanguageDialog and customizes the GUI */
    public CreateLanguageDialog(JDialog parent, boolean modal, List<MTLanguage> availableLanguages) {
        super(parent, modal);
        initComponents();
        setTitle(langBundle.getString("Create_new_language"));
        // Every MTLocale constant goes in, in enum declaration order, which is the order the
        // type-ahead search below walks.
        localeModel = new DefaultComboBoxModel();
        for (MTLocale locale : MTLocale.values()) {
            localeModel.addElement(locale);
        }
        iconCombo.setModel(localeModel);
        iconCombo.setRenderer(new FlagListCellRenderer());
        // A key pressed within 1000 ms of the previous one extends the search string, otherwise it
        // starts a new one. The result is the index of the first entry, in model order, whose text
        // compares at or after the search string ignoring case, or -1 if none does. With entries
        // "Danish", "English", "French": typing "e" gives "English"; "f" 400 ms later makes "ef",
        // which still gives "English" since "ef" sorts before "english"; "f" alone after 1.5 s
        // gives "French".
        iconCombo.setKeySelectionManager((key, model) -> {
            long time = System.currentTimeMillis();
            if (time - searchTime < 1000) {
                searchString += key;
            } else {
                searchString = "" + key;
            }
            searchTime = time;
            for (int i = 0; i < model.getSize(); i++) {
                Object elem = model.getElementAt(i);
                if (elem instanceof MTLocale) {
                    MTLocale candidate = (MTLocale) elem;
                    String text = StringUtil.enumToString(candidate.name().substring(5)); //omit the five-character name prefix
                    if (searchString.toLowerCase().compareTo(text.toLowerCase()) <= 0) {
                        return i;
                    }
                }
            }
            return -1;
        });

        DefaultComboBoxModel languageModel = new DefaultComboBoxModel();
        MTLanguage defaultLanguage = null;
        // If several languages report isDefaultLanguage the last one wins; if none does, the combo
        // keeps DefaultComboBoxModel's own selection, the first element added.
        for (MTLanguage language : availableLanguages) {
            languageModel.addElement(language);
            if (language.isDefaultLanguage()) {
                defaultLanguage = language;
            }
        }
        copyFromCombo.setModel(languageModel);
        copyFromCombo.setRenderer(new LanguageListCellRenderer());
        if (defaultLanguage != null) {
            copyFromCombo.setSelectedItem(defaultLanguage);
        }
        // The checkbox starts unchecked, so this leaves the dictionary combo disabled until the
        // user ticks it.
        setAvaliableDictionaries();
        dictionaryComboBox.setRenderer(new DictionaryRenderer());
        updateHyphenEnabled();
    }

    /**
     * With a modal dialog setVisible blocks until OK or Cancel disposes it, so the returned code
     * reflects that choice; a non-modal dialog returns at once with the current value, initially
     * CANCEL_OPTION.
     */
    public int showDialog() {
        setVisible(true);
        return userOption;
    }

    /**
     * Prefills the form from lang and hides the copy-from row, though OK still reads that combo.
     * Ticking the checkbox here fires its item listener, which enables the dictionary combo. The
     * dictionary is selected through the Locale HyphenationManager maps it to; a non-editable
     * JComboBox ignores a Locale that is not in its list and keeps its previous selection.
     */
    public int showDialogForEditing(MTLanguage lang) {
        nameField.setText(lang.getTitle());
        localeModel.setSelectedItem(lang.getLocale());
        copyFromCombo.setVisible(false);
        copyFromLabel.setVisible(false);
        setTitle(langBundle.getString("Edit_language"));
        String hyphenationDictionary = lang.getHyphenationDictionary();
        useHyphenationButton.setSelected(hyphenationDictionary != null);
        if (hyphenationDictionary != null) {
            this.languageHyphenDict = hyphenationDictionary;
            Locale locale = HyphenationManager.instance().getLocaleByDictionary(languageHyphenDict);
            dictionaryComboBox.setSelectedItem(locale);
        }
        setVisible(true);
        return userOption;
    }

    public MTLanguage getCopyFromLanguage() {
        return copyFromLanguage;
    }

    public MTLocale getLanguageLocale() {
        return languageLocale;
    }

    public String getLanguageName() {
        return languageName;
    }

    /**
     * Reads the checkbox directly, so it reflects its last state even after Cancel.
     */
    public boolean isHyphenated() {
        return useHyphenationButton.isSelected();
    }

    /**
     * Returns the selected Locale's toString, e.g. "en_US", whatever the checkbox state, so
     * callers pair it with isHyphenated. Null when the selection is empty or not a Locale.
     */
    public String getHyphenationDictionary() {
        return dictionaryComboBox.getSelectedItem() instanceof Locale ? ((Locale) dictionaryComboBox.getSelectedItem()).toString() : null;
    }

    private void setAvaliableDictionaries() {
        dictionaryComboBox.setModel(createLanguagesModel());
    }

    /**
     * One entry per Locale listed by HyphenationManager, in its order.
     */
    private ComboBoxModel createLanguagesModel() {
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        HyphenationManager.instance().listDictionaries().stream().forEach(locale -> model.addElement(locale));
        return model;
    }

    /**
     * Called at construction and on each checkbox change, so the dictionary combo is usable only
     * while hyphenation is ticked.
     */
    private void updateHyphenEnabled() {
        boolean use = useHyphenationButton.isSelected();
        dictionaryComboBox.setEnabled(use);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        nameField = new JTextField();
        iconCombo = new JComboBox<>();
        cancelButton = new JButton();
        okButton = new JButton();
        copyFromLabel = new JLabel();
        copyFromCombo = new JComboBox<>();
        useHyphenationButton = new JCheckBox();
        dictionaryComboBox = new JComboBox<>();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        jLabel1.setText(langBundle.getString("Language_name:")); // NOI18N

        jLabel2.setText(langBundle.getString("Language_icon:")); // NOI18N

        // Placeholder; the constructor replaces it with the MTLocale values.
        iconCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));

        cancelButton.setText(langBundle.getString("Cancel")); // NOI18N
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        okButton.setText(langBundle.getString("Ok")); // NOI18N
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        copyFromLabel.setText(langBundle.getString("Copy_from:")); // NOI18N

        // Placeholder; the constructor replaces it with the supplied languages.
        copyFromCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));

        useHyphenationButton.setText(langBundle.getString("Use_hyphenation")); // NOI18N
        useHyphenationButton.setBorder(null);
        useHyphenationButton.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                useHyphenationButtonItemStateChanged(evt);
            }
        });

        // Placeholder; the constructor replaces it with the hyphenation dictionaries.
        dictionaryComboBox.setModel(new DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        // Disabled to match the initially unchecked hyphenation checkbox.
        dictionaryComboBox.setEnabled(false);

        // Rows from top: name, icon, hyphenation checkbox with its indented dictionary combo,
        // copy-from, then OK and Cancel pushed right. Fields and combos stretch with the dialog,
        // and the gap before OK absorbs extra width.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                        .addGap(0, 173, Short.MAX_VALUE)
                                        .addComponent(okButton)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE))
                                .addGroup(layout.createSequentialGroup()
                                        .addGap(5, 5, 5)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jLabel1)
                                                .addComponent(jLabel2))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                .addComponent(iconCombo, 0, 274, Short.MAX_VALUE)
                                                .addComponent(nameField, GroupLayout.DEFAULT_SIZE, 274, Short.MAX_VALUE)))
                                .addGroup(layout.createSequentialGroup()
                                        .addGap(17, 17, 17)
                                        .addComponent(dictionaryComboBox, 0, 346, Short.MAX_VALUE))
                                .addComponent(useHyphenationButton, GroupLayout.PREFERRED_SIZE, 168, GroupLayout.PREFERRED_SIZE)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(copyFromLabel)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(copyFromCombo, 0, 305, Short.MAX_VALUE)))
                        .addContainerGap())
                );
        // OK and Cancel get one shared width, the larger of their preferred widths.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{cancelButton, okButton});

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel1)
                                .addComponent(nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel2)
                                .addComponent(iconCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addComponent(useHyphenationButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(dictionaryComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(27, 27, 27)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(copyFromLabel)
                                .addComponent(copyFromCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 34, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(cancelButton)
                                .addComponent(okButton))
                        .addContainerGap())
                );

        pack();
    }

    /**
     * Leaves the captured fields untouched, so they stay null when the dialog is cancelled on
     * first use.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
        userOption = CANCEL_OPTION;
        dispose();
    }

    /**
     * Captures the choices before dispose; the casts rely on the combos holding the models set in
     * the constructor. The hyphenation choice is not copied and is read later through its getters.
     */
    private void okButtonActionPerformed(ActionEvent evt) {
        userOption = OK_OPTION;
        languageName = nameField.getText();
        languageLocale = (MTLocale) iconCombo.getSelectedItem();
        copyFromLanguage = (MTLanguage) copyFromCombo.getSelectedItem();
        dispose();
    }

    private void useHyphenationButtonItemStateChanged(ItemEvent evt) {
        updateHyphenEnabled();
    }

    private JButton cancelButton;
    private JComboBox copyFromCombo;
    private JLabel copyFromLabel;
    private JComboBox dictionaryComboBox;
    private JComboBox iconCombo;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JTextField nameField;
    private JButton okButton;
    private JCheckBox useHyphenationButton;

    /**
     * Shows dictionary locales by their English display names, e.g. Locale "sv_SE" appears as
     * "Swedish (Sweden)", while other items keep the default rendering. The text is painted gray
     * while the combo is disabled so the list looks inactive.
     */
    private class DictionaryRenderer extends DefaultListCellRenderer {

        private final Locale printLocale = new Locale("en");

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (!(value instanceof Locale)) {
                return label;
            }
            Locale locale = (Locale) value;
            String language = locale.getDisplayName(printLocale);
            label.setText(language);
            label.setForeground(dictionaryComboBox.isEnabled() ? Color.BLACK : Color.GRAY);
            return label;
        }
    }
}
