/*
 * Draws the header strip, 32 pixels high by preference, that sits above a navigation view,
 * painting the title and optional icon directly in paintComponent rather than through child
 * labels. When sidebar settings are given, a gear button on the right opens a popup holding the
 * settings' editor component. The popup saves the editor's settings on confirm or hide and
 * discards them on cancel.
 */
package galvovan.sidebars;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import se.pelrabex.extensions.ui.SidebarSettings;
import se.pelrabex.mt.tools.geom.ShapeTools;
import se.pelrabex.mt.ui.dialog.UIPopup;
import se.pelrabex.mt.ui.laf.HiDpiIcon;
import se.pelrabex.mt.ui.laf.UIColorScheme;

public class NavigationContentHeader extends JPanel {

    private final String text;
    private final Icon icon;

    private JButton settingsButton;

    public NavigationContentHeader(String text, final Icon icon, SidebarSettings settings) {
        this.text = text;
        this.icon = icon;
        setOpaque(true);

        setLayout(new BorderLayout());
        // The strut only reserves 20 pixels of height; the title is painted over it rather than
        // laid out.
        add(BorderLayout.CENTER, Box.createVerticalStrut(20));
        setBackground(UIColorScheme.PELRABEX_NAVIGATION_HEADER);
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIColorScheme.PELRABEX_NAVIGATION_HEADER_BORDER_COLOR));

        if (settings != null) {
            settingsButton = new JButton(createSettingsAction(settings));
            settingsButton.setBorderPainted(false);
            settingsButton.setContentAreaFilled(false);
            settingsButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            settingsButton.setPreferredSize(new Dimension(24, 24));
            JPanel east = new JPanel(new FlowLayout());
            east.setOpaque(false);
            east.add(settingsButton);
            add(BorderLayout.EAST, east);
        }

        setPreferredSize(new Dimension(100, 32));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Drawing goes through a copy so the hints, font and colour set here don't leak to the
        // caller's Graphics; the icon is painted on the original g, so those hints don't apply to
        // it.
        Graphics2D g2 = (Graphics2D) g.create();
        Rectangle bounds = new Rectangle(getSize());
        // The toolkit reports the desktop's text antialiasing hints under this key; it can return
        // null, in which case the default hints are kept.
        Map desktopHints = (Map) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
        if (desktopHints != null) {
            g2.addRenderingHints(desktopHints);
        }
        g2.setFont(new JLabel().getFont().deriveFont(Font.PLAIN, 16f));
        g2.setColor(UIColorScheme.PELRABEX_TEXT_COLOR);
        FontMetrics fm = g2.getFontMetrics(g2.getFont());
        int iconWidth = icon == null ? 0 : icon.getIconWidth();
        // Example: a 16-pixel icon in a 32-pixel-high header with font ascent 14 gives textX 0 +
        // 16 + 20 = 36 and textY 16 + 7 = 23; the icon then goes at x 36 - 16 - 5 = 15, y 8,
        // leaving a 5-pixel gap before the text.
        int textX = bounds.x + iconWidth + 20;
        int textY = bounds.y + bounds.height / 2 + fm.getAscent() / 2;
        g2.drawString(text, textX, textY);
        if (icon != null) {
            int iconX = textX - icon.getIconWidth() - 5;
            int iconY = bounds.y + (bounds.height - icon.getIconHeight()) / 2;
            icon.paintIcon(this, g, iconX, iconY);
        }
        g2.dispose();
    }

    private Action createSettingsAction(final SidebarSettings settings) {
        Icon icon = null;
        try {
            // If the URL can't be built, the exception is swallowed and the action gets a null
            // icon, so the button shows nothing but its empty name.
            icon = new HiDpiIcon(new URL("icon:t16/gearwheel.png"));
        } catch (MalformedURLException e1) {
        }
        return new AbstractAction("", icon) {
            @Override public void actionPerformed(ActionEvent e) {
                // A fresh popup, and with it a fresh editor component from the settings, is built
                // on every click.
                SettingsUI ui = new SettingsUI(settings);
                ui.setPreferredArrowDirection(ShapeTools.Direction.TOP);
                JButton button = (JButton) e.getSource();
                // The popup is anchored at the button's centre, with its arrow pointing up toward
                // the button.
                ui.show(button, button.getWidth() / 2, button.getHeight() / 2);
            }
        };
    }

    private static class SettingsUI extends UIPopup {
        private SidebarSettings settings;
        private JComponent editorComponent;
        public SettingsUI(final SidebarSettings settings) {
            super(false, true);
            this.settings = settings;
            setLayout(new BorderLayout());
            add(BorderLayout.CENTER, editorComponent = settings.getEditorComponent());
            pack();
        }

        @Override
        protected void onConfirm() {
            settings.saveSettings(editorComponent);
        }

        protected void onCancel() {
            settings.discardSettings(editorComponent);
        }

        /**
         * Hiding the popup also saves, so edits are kept when the popup simply closes.
         */
        protected void onHide() {
            settings.saveSettings(editorComponent);
        }
    }

}
