/*
 * Builds the search row of the symbol bubble. The constructor creates an "Aa" toggle action that
 * flips the editor's text-settings flag. It passes that action, with the caller's refresh and
 * show-more actions, to a SearchComponent panel. Callers get the panel from getSearchComponent,
 * and code in the same package reads the model and variant back through the getters.
 */
package se.pelrabex.mt.gui.bubble;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.type.SymbolVariant;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/** Search field of the symbol bubble: the text, seeded with the current title, and its buttons. */
public class BubbleSearchField {

	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

	private final MTCompleteModel model;
	private final SymbolVariant variant;
	private final SearchComponent component;

	public BubbleSearchField(SymbolBubbleEditor<?> editor, SearchMatchListFactory factory, MTCompleteModel model,
			SymbolVariant variant, String searchText, Action refreshAction, Action showMoreAction) {
		this.model = model;
		this.variant = variant;
		// The action reads the editor's current flag and sets its opposite, so each press switches
		// the text settings between shown and hidden.
		Action textSettings = new AbstractAction("Aa", new HiDpiIcon(URLS.createURL("icon:t16/font.png"))) {
			@Override
			public void actionPerformed(ActionEvent e) {
				editor.setShowTextSettings(!editor.isShowTextSettings());
			}
		};
		textSettings.putValue(Action.SHORT_DESCRIPTION, langBundle.getString("BubbleSearchField.textSettings"));
		// The panel is built last, after the toggle action already has its localized tooltip.
		component = new SearchComponent(searchText, textSettings, refreshAction, showMoreAction);
	}

	public SearchComponent getSearchComponent() {
		return component;
	}

	MTCompleteModel getModel() {
		return model;
	}

	SymbolVariant getVariant() {
		return variant;
	}

	/**
	 * A text field fills the centre and a non-floating toolbar of three buttons sits at the east
	 * edge.
	 */
	public static class SearchComponent extends JPanel {

		private final JTextField field;

		SearchComponent(String text, Action textSettings, Action refresh, Action showMore) {
			super(new BorderLayout());
			field = new JTextField(text);
			// The seeded text starts out selected, so the first keystroke replaces it instead of
			// appending to it.
			field.selectAll();
			JToolBar bar = new JToolBar();
			bar.setFloatable(false);
			bar.add(new JToggleButton(textSettings));
			bar.add(new JButton(refresh));
			bar.add(new JButton(showMore));
			// Every toolbar button is made unfocusable, so clicking one leaves keyboard focus in
			// the text field.
			for (int i = 0; i < bar.getComponentCount(); i++) {
				bar.getComponent(i).setFocusable(false);
			}
			add(field, BorderLayout.CENTER);
			add(bar, BorderLayout.EAST);
		}

		public JTextField getSearchField() {
			return field;
		}

		/**
		 * Focus requests on the panel go to the text field, so callers can focus the panel and
		 * still land in the field.
		 */
		@Override
		public boolean requestFocusInWindow() {
			return field.requestFocusInWindow();
		}
	}
}
