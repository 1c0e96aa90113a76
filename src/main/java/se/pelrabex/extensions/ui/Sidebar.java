/*
 * Contract for a navigation-bar sidebar: an ID, a title, icons in three sizes, a settings editor,
 * its Swing content, and hooks for disposal and lost focus.
 */
package se.pelrabex.extensions.ui;

import javax.swing.Icon;
import javax.swing.JComponent;

/** A sidebar of the navigation bar. */
public interface Sidebar {

	String getID();

	String getTitle();

	Icon getIcon();

	Icon getMediumIcon();

	Icon getSmallIcon();

	SidebarSettings getSettings();

	JComponent getContent();

	void dispose();

	void focusLost();
}
