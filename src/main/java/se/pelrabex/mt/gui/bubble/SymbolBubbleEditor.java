/*
 * A popup editor in which the user either picks a search match or types text, optionally with font
 * and color settings, and the result goes to subclass callbacks. The constructor connects a
 * BubbleController to a search field and a completion list, places the search component in the
 * center, and builds a TextSettingsPanel that sits in the north only while
 * setShowTextSettings(true) is in effect. When the popup confirms or hides, onConfirm asks the
 * controller what was chosen and calls onReplace, onChange or onCancel with the panel's font and
 * color. While the color chooser is open the popup cannot be hidden.
 */
package se.pelrabex.mt.gui.bubble;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.type.SymbolVariant;
import se.pelrabex.mt.ui.dialog.UIPopup;
import se.pelrabex.mt.ui.icons.UIAnimatedIcon;
import se.pelrabex.mt.ui.icons.UIBarsLoadIcon;
import se.pelrabex.mt.ui.laf.HiDpiIcon;
import se.pelrabex.mt.ui.renderers.UITableCellRenderer;

public abstract class SymbolBubbleEditor<T> extends UIPopup {

    private static final ResourceBundle langBundle = Babel.getInstance()
        .getLanguageBundle();

    /**
     * Line color for the completion list's border, applied in createList.
     */
    private static final Color borderColor = new Color(95, 106, 53);

    // ---------------------- variables ----------------------
    private final BubbleSearchField searchField;
    private final CompletionList completionList;
    private final BubbleController ctrl;
    /**
     * Records whether textSettings is currently added to the popup, so setShowTextSettings never
     * adds it twice or removes it when it is absent.
     */
    private boolean showTextSettings;
    private final TextSettingsPanel textSettings;
    // ---------------------- constructor --------------------    
    public SymbolBubbleEditor(MTCompleteModel model,
                              SymbolVariant variant,
                              String searchText,
                              SearchMatchListFactory matchListFactory,
                              Font preferredFont,
                              Color preferredColor,
                              boolean allowClearPreferredColor) {

        super(false, true);

        // The controller is created first because the search field needs its refresh and show-more
        // actions.
        ctrl = new BubbleController(this, searchText);
        ctrl.setSearchMatchListFactory(matchListFactory);

        searchField = new BubbleSearchField(this,
            matchListFactory,
            model,
            variant,
            searchText,
            ctrl.getRefreshAction(),
            ctrl.getShowMoreAction());

        ctrl.setSearchField(searchField);

        completionList = createList(searchField.getSearchComponent());

        ctrl.setCompletionList(completionList);

        // set preferred component size
        Dimension prefSize = searchField.getSearchComponent().getPreferredSize();
        // Only the width is forced to 290 pixels; the height the search component computed for
        // itself is kept.
        prefSize.width = 290;
        searchField.getSearchComponent().setPreferredSize(prefSize);

        add(searchField.getSearchComponent(), BorderLayout.CENTER);

        // The panel edits the same text field the user searches in, so picked unicode characters
        // land in the query; colorEdited starts false.
        textSettings = new TextSettingsPanel(
            this,
            searchField.getSearchComponent().getSearchField(),
            preferredFont,
            preferredColor,
            false,
            allowClearPreferredColor) {

            // Keeps the popup from closing while the color chooser holds focus, since hiding would
            // confirm through onHide.
            @Override
            protected void colorSettingsWillBeShown() {
                SymbolBubbleEditor.this.setHideable(false);
            }

            @Override
            protected void colorSettingsHidden() {
                // Calls the panel's own requestFocus, returning focus to the settings row before
                // the popup may hide again.
                requestFocus();
                SymbolBubbleEditor.this.setHideable(true);
            }

        };

        // Focus is requested on the event queue so that it runs after construction has finished,
        // not while the popup is still being built.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                SymbolBubbleEditor.this.searchField.getSearchComponent()
                .requestFocusInWindow();
            }
        });
    }

    @Override
    public void setHideable(boolean hideable) {
        super.setHideable(hideable);
    }

    public boolean isShowTextSettings() {
        return showTextSettings;
    }

    /**
     * Acts only on a real change. The old bounds are saved before pack resizes the popup so that
     * reposition can place the resized popup relative to where it was.
     */
    public void setShowTextSettings(boolean showTextSettings) {
        if (showTextSettings != isShowTextSettings()) {

            this.showTextSettings = showTextSettings;
            Rectangle bounds = getBounds();
            if (showTextSettings) {
                add(textSettings, BorderLayout.NORTH);
            }
            else {
                remove(textSettings);
            }
            revalidate();
            pack();
            reposition(bounds);
        }
    }

    /**
     * Closes the popup through UIPopup.close, passing true.
     */
    public void accept() {
        super.close(true);
    }

    protected abstract void onChange(String newText,
                                     Font selectedFont,
                                     Color selectedColor,
                                     boolean colorEdited);

    protected abstract void onReplace(long newObjectId,
                                      Font selectedFont,
                                      Color selectedColor,
                                      boolean colorEdited);

    protected abstract void onCancel();

    /**
     * An object selection wins over text, and text wins over cancel. The font is null unless the
     * user edited it. The color is always passed, together with the colorEdited flag, because null
     * can also mean the color was cleared.
     */
    @Override
    protected void onConfirm() {

        Font selectedFont = textSettings.isFontEdited() ?
            textSettings.getSelectedFont() :
            null;

        Color selectedColor = textSettings.getSelectedColor();

        if (ctrl.isObjectSelected()) {
            onReplace(ctrl.getSelectedObject(),
                selectedFont,
                selectedColor,
                textSettings.isColorEdited());
        }
        else if (ctrl.isTextSelected()) {
            onChange(ctrl.getSelectedText(),
                selectedFont,
                selectedColor,
                textSettings.isColorEdited());
        }
        else {
            onCancel();
        }
    }

    /**
     * Hiding the popup, for example by clicking elsewhere, commits the current selection in the
     * same way as confirming.
     */
    protected void onHide() {
        onConfirm();
    }

    /**
     * Renders three kinds of row value: a SearchMatch as styled HTML with its icon, null as a
     * loading row with an animated icon, and a String as plain text.
     */
    private static class MyListCellRenderer extends UITableCellRenderer {

        private UIBarsLoadIcon waitIcon;
        private Icon empty;

        public MyListCellRenderer() {
            // One 16-pixel bar animation is started once per renderer and shared; each loading row
            // wraps it in a new UIAnimatedIcon.
            waitIcon = new UIBarsLoadIcon(new Dimension(16, 16), 3);
            // A transparent 16x16 image gives plain-text rows the same indent as rows that have an
            // icon.
            empty = new HiDpiIcon(new Image[]{new BufferedImage(16,
                16,
                BufferedImage.TYPE_INT_ARGB)});
            waitIcon.start();
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {

            super.getTableCellRendererComponent(table,
                value,
                isSelected,
                hasFocus,
                row,
                column);

            if (value instanceof SearchMatch) {

                // Match text is set 3 pixels smaller than the text field font; with a 13-point
                // font this gives "font-size: 10px;".
                Font font = UIManager.getFont("TextField.font");
                StringBuilder fontStyle = new StringBuilder();
                fontStyle.append(String.format("font-size: %dpx;",
                    font.getSize() - 3));
                fontStyle.append(String.format("font-family: \"%s\"; ",
                    font.getFamily()));

                SearchMatch result = (SearchMatch) value;

                StringBuilder builder = new StringBuilder();
                builder.append("<html><nobr>");

                // The optional prefix is shown in bold, followed by a space, before the title.
                result.getPrefix()
                    .ifPresent(prefix -> builder.append("<b>").append(prefix).append(" </b>"));

                builder.append(String.format("<span style='%s'>%s</span>",
                    fontStyle,
                    truncateTitle(result.getTitle())));

                String status = result.getStatus();
                String categories = result.getCategories();

                // The gray trailer appears only when there is a status or a category. The bullet
                // is added only when both are present, so status S with categories C gives "S •
                // C", and with no status it gives just "C".
                if (!status.isEmpty() || !categories.isEmpty()) {

                    // A non-breaking space separates the title from the gray trailer inside the
                    // nobr block.
                    builder.append("&nbsp;");

                    builder.append(
                        String.format(
                            "<span style='%s'>",
                            fontStyle.toString() + "color: gray;"));

                    if (!status.isEmpty()) {
                        builder.append(status);

                        if (!categories.isEmpty()) {
                            builder.append(" \u2022 ");
                        }
                    }

                    builder.append(categories);
                    builder.append("</span>");

                }

                builder.append("</nobr></html>");
                setText(builder.toString());
                // The icon comes from the match itself, which replaces any icon left from an
                // earlier row.
                setIcon(result.getIcon());

            }
            else if (value == null) {
                setIcon(new UIAnimatedIcon(waitIcon));
                setText(langBundle.getString("Loading..."));
            }
            else if (value instanceof String) {
                setIcon(empty);
                setText((String) value);
            }

            return this;
        }

        /**
         * Titles longer than 40 characters are cut: a 45-character title becomes its first 40
         * characters plus "...", 43 in all. The tooltip shows the full title.
         */
        private String truncateTitle(String title) {

            if (title.length() > 40) {
                return title.substring(0, 40) + "...";
            }
            return title;
        }

    }

    // ---------------------- private methods --------------------
    private static CompletionList createList(JComponent searchComponent) {

        // Builds the completion list with a border, the custom renderer, fixed 25-pixel rows and
        // an HTML tooltip provider.
        CompletionList list = new CompletionList(searchComponent);

        list.setBorder(BorderFactory.createLineBorder(borderColor));
        list.setRenderer(new MyListCellRenderer());
        list.setRowHeight(25);
        // The tooltip uses the same styling as the renderer but shows the full title, with no
        // prefix and no icon; any value that is not a match returns null.
        list.setTooltip(value -> {

            if (value instanceof SearchMatch) {
                SearchMatch result = (SearchMatch) value;

                Font font = UIManager.getFont("TextField.font");
                StringBuilder fontStyle = new StringBuilder();
                fontStyle.append(String.format("font-size: %dpx;",
                    font.getSize() - 3));
                fontStyle.append(String.format("font-family: \"%s\"; ",
                    font.getFamily()));

                StringBuilder builder = new StringBuilder();
                builder.append("<html><nobr>");

                builder.append(String.format("<span style='%s'>%s</span>",
                    fontStyle,
                    result.getTitle()));

                String status = result.getStatus();
                String categories = result.getCategories();

                if (!status.isEmpty() || !categories.isEmpty()) {

                    builder.append("&nbsp;");

                    builder.append(
                        String.format(
                            "<span style='%s'>",
                            fontStyle.toString() + "color: gray;"));

                    if (!status.isEmpty()) {
                        builder.append(status);

                        if (!categories.isEmpty()) {
                            builder.append(" \u2022 ");
                        }
                    }

                    builder.append(categories);
                    builder.append("</span>");

                }

                builder.append("</nobr></html>");

                return builder.toString();
            }

            return null;
        });

        return list;
    }

}
