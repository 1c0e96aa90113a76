/*
 * A row of controls for editing a label's font style, family, size and color and for inserting
 * unicode characters into a given text field. It starts from the preferred font and color. Each
 * action or combo listener replaces selectedFont or selectedColor and sets fontEdited or
 * colorEdited, and the owner reads these through the getters once editing ends. Subclasses get the
 * hooks colorSettingsWillBeShown and colorSettingsHidden around the color dialog. When the
 * repository configuration forbids font edits, only the family and size combos are disabled; bold,
 * italic, color and unicode stay active.
 */
package se.pelrabex.mt.gui.bubble;

import galvovan.RepositoryConfigurationDudemeister;
import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.HorizontalLayout;

import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.UIToolBar;
import se.pelrabex.mt.ui.colors.UIColorChooser;
import se.pelrabex.mt.ui.dialog.UIPopup;
import se.pelrabex.mt.ui.laf.HiDpiIcon;
import se.pelrabex.mt.unicode.picker.UnicodePicker;

public class TextSettingsPanel extends JPanel {

    // ---------------------- class variables --------------------    
    private static final ResourceBundle langBundle = Babel.getInstance()
        .getLanguageBundle();

    // ---------------------- instance variables --------------------    
    private final UIPopup editor;
    // buttons' actions
    private final Action boldAction;
    private final Action italicAction;
    private final Action colorAction;
    private final Action clearColorAction;
    /**
     * Opens the unicode picker popup that writes into searchField.
     */
    private final Action unicodeAction;
    // fonts and sizes
    private final JComboBox<String> comboFonts;
    private final JComboBox<Integer> comboSizes;
    // reference to the search field - for inserting next unicode chars.
    private final JTextField searchField;
    // anchor for the unicode picker popup
    private final JButton unicodeButton;
    // buttons-related values 
    private Font selectedFont;
    /**
     * May become null when the user clears the color, or may start as null if the preferred color
     * is null.
     */
    private Color selectedColor;
    /**
     * These flags tell the owner whether to apply selectedFont and selectedColor; they are never
     * reset to false after construction.
     */
    private boolean fontEdited;
    private boolean colorEdited;

    // ---------------------- constructor --------------------    
    public TextSettingsPanel(UIPopup editor,
                             JTextField searchField,
                             Font preferredFont,
                             Color preferredColor,
                             boolean colorEdited,
                             boolean allowNoColor) {

        this.editor = editor;
        this.searchField = searchField;
        // preferredFont must not be null: the bold and italic actions and both combos read it
        // during construction.
        selectedFont = preferredFont;
        selectedColor = preferredColor;
        // Both flags start from the colorEdited argument, so passing true also marks the font as
        // edited.
        this.colorEdited = fontEdited = colorEdited;

        setLayout(new BorderLayout());

        // The actions and combos are built after the fields are set, because each of them reads
        // selectedFont when it is created.
        boldAction = createBoldAction();
        italicAction = createItalicAction();
        colorAction = createColorAction();
        clearColorAction = createClearColorAction();
        unicodeAction = createUnicodeAction();

        // combos        
        comboFonts = createFontComboBox();
        comboSizes = createSizeComboBox();

        UIToolBar leftButtons = new UIToolBar(SwingConstants.HORIZONTAL);

        leftButtons.addLeft(new JToggleButton(boldAction));
        leftButtons.addLeft(new JToggleButton(italicAction));
        leftButtons.addLeft(colorAction);

        // The clear-color button is offered only when a null color is allowed.
        if (allowNoColor) {
            leftButtons.addLeft(clearColorAction);
        }

        // The button is kept as the anchor for the unicode popup. It is not focusable, so a click
        // does not take focus or the selection away from the search field.
        unicodeButton = leftButtons.add(unicodeAction);
        unicodeButton.setFocusable(false);

        JPanel fontNamesPanel = new JPanel(new HorizontalLayout());

        fontNamesPanel.add(Box.createHorizontalStrut(10));
        fontNamesPanel.add(comboFonts, BorderLayout.CENTER);
        fontNamesPanel.add(Box.createHorizontalStrut(10));

        JPanel fontPanel = new JPanel(new BorderLayout());
        fontPanel.add(fontNamesPanel, BorderLayout.CENTER);
        fontPanel.add(comboSizes, BorderLayout.EAST);

        // The empty north and south panels pad the font row vertically inside the center area.
        JPanel dummy = new JPanel(new BorderLayout());
        dummy.add(new JPanel(), BorderLayout.NORTH);
        dummy.add(fontPanel, BorderLayout.CENTER);
        dummy.add(new JPanel(), BorderLayout.SOUTH);

        add(leftButtons, BorderLayout.WEST);
        add(dummy, BorderLayout.CENTER);

        // This check disables only the family and size choices; the style and color buttons still
        // work.
        if (!RepositoryConfigurationDudemeister.instance()
            .canEditLabelFonts()) {
            comboFonts.setEnabled(false);
            comboSizes.setEnabled(false);
        }
    }

    // ---------------------- public methods --------------------    
    public boolean isColorEdited() {
        return colorEdited;
    }

    public Color getSelectedColor() {
        return selectedColor;
    }

    public boolean isFontEdited() {
        return fontEdited;
    }

    public Font getSelectedFont() {
        return selectedFont;
    }

    /**
     * Empty by default; the hook runs just before the color dialog opens.
     */
    protected void colorSettingsWillBeShown() {
    }

    protected void colorSettingsHidden() {
    }

    // ---------------------- private methods --------------------    
    private Action createBoldAction() {

        Action bold = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // Toggles only the bold bit and keeps the other style bits: BOLD|ITALIC (3) &
                // ~BOLD gives ITALIC (2), and PLAIN (0) | BOLD gives BOLD (1).
                int style = selectedFont.getStyle();

                if (selectedFont.isBold()) {
                    selectedFont = selectedFont.deriveFont(style & ~Font.BOLD);
                }
                else {
                    selectedFont = selectedFont.deriveFont(style | Font.BOLD);
                }

                // SELECTED_KEY is set to true or null rather than false, and the JToggleButton's
                // pressed state follows it.
                putValue(Action.SELECTED_KEY,
                    (selectedFont.getStyle() & Font.BOLD) != 0 ? true : null);

                fontEdited = true;
            }
        };

        bold.putValue(Action.SMALL_ICON,
            new HiDpiIcon(URLS.createURL("icon:t16/font_style_bold.png")));
        // The initial pressed state of the toggle reflects the preferred font.
        bold.putValue(Action.SELECTED_KEY,
            selectedFont.isBold() ? true : null);

        return bold;
    }

    private Action createItalicAction() {

        Action italic = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // Works like bold but on the ITALIC bit: BOLD (1) | ITALIC gives 3.
                int style = selectedFont.getStyle();

                if (selectedFont.isItalic()) {
                    selectedFont = selectedFont.deriveFont(style & ~Font.ITALIC);
                }
                else {
                    selectedFont = selectedFont.deriveFont(style | Font.ITALIC);
                }

                putValue(Action.SELECTED_KEY,
                    (selectedFont.getStyle() & Font.ITALIC) != 0 ? true : null);

                fontEdited = true;
            }
        };

        italic.putValue(Action.SMALL_ICON,
            new HiDpiIcon(URLS.createURL("icon:t16/font_style_italics.png")));
        italic.putValue(Action.SELECTED_KEY,
            selectedFont.isItalic() ? true : null);

        return italic;
    }

    private Action createColorAction() {

        Action colorAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {

                colorSettingsWillBeShown();

                Color newColor = UIColorChooser.showDialog(
                    editor,
                    langBundle.getString("Select_text_color"),
                    selectedColor);

                // Only a non-null color that differs from the current one counts as an edit, so
                // cancelling or picking the same color changes nothing. Choosing a new color
                // re-enables the clear button.
                if (newColor != null && !newColor.equals(selectedColor)) {
                    selectedColor = newColor;
                    colorEdited = true;
                    clearColorAction.setEnabled(true);
                }

                // The hidden hook is deferred until the events queued by the dialog have been
                // handled.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        colorSettingsHidden();
                    }
                });
            }
        };

        colorAction.putValue(Action.SMALL_ICON,
            new HiDpiIcon(URLS.createURL("icon:t16/painters_palette.png")));
        colorAction.putValue(Action.SHORT_DESCRIPTION,
            langBundle.getString("TextSettingsPanel.setColor"));

        return colorAction;
    }

    private Action createClearColorAction() {

        Action clearAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Clearing also counts as an edit, so the owner can tell "no color" apart from
                // "unchanged". The button disables itself until a new color is picked.
                selectedColor = null;
                colorEdited = true;
                setEnabled(false);
            }
        };

        clearAction.putValue(Action.SMALL_ICON,
            new HiDpiIcon(URLS.createURL("icon:o16/painters_palette_delete.png")));
        clearAction.putValue(Action.SHORT_DESCRIPTION,
            langBundle.getString("TextSettingsPanel.clearColor"));

        return clearAction;
    }

    private Action createUnicodeAction() {

        Action unicodeAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // A new popup and picker are built on every click.
                JPopupMenu dialog = new JPopupMenu();

                UnicodePicker picker = new UnicodePicker(picked -> {

                    // The picked text replaces the current selection, or is inserted at the caret
                    // when nothing is selected: with text "abc" and the caret at 2, the result is
                    // "ab" + picked + "c".
                    int selStart = searchField.getSelectionStart();
                    int selEnd = searchField.getSelectionEnd();

                    String first = searchField.getText().substring(0, selStart);
                    String last = searchField.getText().substring(selEnd);
                    searchField.setText(first + picked + last);
                    
                    dialog.setVisible(false);
                });

                dialog.add(picker);
                dialog.setPopupSize(850, 350);
                dialog.setFocusable(false);

                // Half the 850-pixel popup width (425) is subtracted from the button's center,
                // which centers the popup horizontally on the button, 8 pixels below its bottom
                // edge.
                dialog.show(editor,
                    unicodeButton.getX() + unicodeButton.getWidth() / 2 - 425,
                    unicodeButton.getY() + unicodeButton.getHeight() + 8);

            }
        };

        unicodeAction.putValue(Action.SMALL_ICON,
            new HiDpiIcon(URLS.createURL("icon:o16/emoticon_smile.png")));

        return unicodeAction;
    }

    private JComboBox<String> createFontComboBox() {

        // Lists every font family installed on the local system.
        String[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment()
            .getAvailableFontFamilyNames();

        DefaultComboBoxModel model = new DefaultComboBoxModel(fonts);
        JComboBox<String> comboBox = new JComboBox(model);

        comboBox.setSelectedItem(selectedFont.getFamily());
        // The listener is added after the initial selection, so selecting the preferred family
        // does not mark the font as edited.
        comboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {

                if (e.getStateChange() == ItemEvent.SELECTED) {
                    int style = selectedFont.getStyle();
                    int size = selectedFont.getSize();

                    // Only the family changes; the current style and size are carried over.
                    selectedFont = new Font((String) e.getItem(), style, size);
                    fontEdited = true;
                }
            }
        });

        return comboBox;
    }

    private JComboBox<Integer> createSizeComboBox() {

        JComboBox<Integer> comboBox = new JComboBox<>(new Integer[]{
            9,
            10,
            11,
            12,
            14,
            16,
            18,
            20,
            24,
            26,
            28});

        // The prototype value sets the combo's width from how a five-digit number renders, not
        // from the listed sizes.
        comboBox.setPrototypeDisplayValue(30_000);

        comboBox.setSelectedItem(selectedFont.getSize());
        // As with the family combo, the listener is added after the initial selection so that it
        // does not set fontEdited.
        comboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {

                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // The size is stored as a float so that deriveFont(float) changes the size;
                    // deriveFont(int) would change the style instead.
                    float size = (Integer) e.getItem();
                    selectedFont = selectedFont.deriveFont(size);
                    fontEdited = true;
                }
            }
        });

        return comboBox;
    }

}
