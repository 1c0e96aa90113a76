/*
 * Supplies every styled part of a UINaviBar. The bar creates its panels, split, options button and
 * menus once in its constructor and then calls initializeDividerPainter. It asks for top buttons,
 * bottom buttons and menu items again on every rebuild or options-menu press.
 */
package se.pelrabex.mt.ui.navibar;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;

/** Creates the parts of a {@link UINaviBar}. */
public interface UINaviComponentFactory {

	void initializeDividerPainter(UINaviBar bar);

	AbstractButton createTopButton(UINaviBar bar, String title, Icon icon);

	AbstractButton createBottomButton(UINaviBar bar, String title, Icon icon);

	JMenuItem createMenuItem(UINaviBar bar, String title, Icon icon);

	JPanel createBottomPanel(UINaviBar bar);

	JPanel createTopPanel(UINaviBar bar);

	AbstractButton createOptionsMenuButton(UINaviBar bar);

	JPopupMenu createOptionMenu(UINaviBar bar);

	JSplitPane createSplitPane(UINaviBar bar);

	JMenu createHideMenu(UINaviBar bar);
}
