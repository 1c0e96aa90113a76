/*
 * Drives the type-ahead of a bubble editor. Each edit of the search field clears the pick and
 * restarts a 300 ms one-shot timer; when it fires, a background search runs through the match
 * factory. Results fill the completion list, up to a page of ten rows that the show-more action
 * grows by ten at a time. Asking for one extra row shows whether more matches exist. The factory,
 * search field and list must all be set before the user types, since the searches and key bindings
 * use them.
 */
package se.pelrabex.mt.gui.bubble;

import galvovan.language.Babel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/** Runs the bubble's searches as the user types and keeps what was chosen: an existing object or the free text. */
public class BubbleController {

	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
	static final int PAGE = 10;

	private final SymbolBubbleEditor<?> editor;
	/**
	 * Made one-shot in the constructor, so steady typing delays the search until a 300 ms pause.
	 */
	private final Timer delay = new Timer(300, e -> search());
	private final Action refreshAction;
	private final Action showMoreAction;
	private SearchMatchListFactory factory;
	private BubbleSearchField searchField;
	private CompletionList list;
	/**
	 * Null means no object is picked; every text change resets it.
	 */
	private SearchMatch picked;
	private int max = PAGE;
	/**
	 * Counts the searches started. Each worker compares its own number when done, so only the
	 * latest result reaches the list.
	 */
	private int searches;

	public BubbleController(SymbolBubbleEditor<?> editor, String searchText) {
		this.editor = editor;
		delay.setRepeats(false);
		refreshAction = new AbstractAction("\u21bb", new HiDpiIcon(URLS.createURL("icon:t16/arrow_refresh.png"))) {
			@Override
			public void actionPerformed(ActionEvent e) {
				search();
			}
		};
		refreshAction.putValue(Action.SHORT_DESCRIPTION, langBundle.getString("BubbleController.refresh"));
		showMoreAction = new AbstractAction("\u2026", new HiDpiIcon(URLS.createURL("icon:t16/arrow_down.png"))) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// For example, max goes from 10 to 20 and the new search asks for 21 rows.
				max += PAGE;
				search();
			}
		};
		showMoreAction.putValue(Action.SHORT_DESCRIPTION, langBundle.getString("BubbleController.showMore"));
		showMoreAction.setEnabled(false);
	}

	public void setSearchMatchListFactory(SearchMatchListFactory factory) {
		this.factory = factory;
	}

	public void setSearchField(BubbleSearchField searchField) {
		this.searchField = searchField;
		JTextField field = searchField.getSearchComponent().getSearchField();
		field.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				textChanged();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				textChanged();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		// Enter picks the highlighted match while the list shows one. Otherwise it accepts the
		// editor, which then uses the free text.
		bind(field, "ENTER", () -> {
			if (list.isListShowing() && list.getSelectedValue() instanceof SearchMatch) {
				pick(list.getSelectedValue());
			}
			else {
				editor.accept();
			}
		});
		// Enter confirms also when the focus is on a text settings button; in the field its own binding goes first
		editor.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ENTER"), "ENTER");
		// The root pane's Enter reuses the field's action, so both paths behave alike.
		editor.getRootPane().getActionMap().put("ENTER", field.getActionMap().get("ENTER"));
		bind(field, "UP", () -> list.moveSelection(-1));
		bind(field, "DOWN", () -> list.moveSelection(1));
	}

	public void setCompletionList(CompletionList list) {
		this.list = list;
		list.setPickListener(this::pick);
	}

	public Action getRefreshAction() {
		return refreshAction;
	}

	public Action getShowMoreAction() {
		return showMoreAction;
	}

	public boolean isObjectSelected() {
		return picked != null;
	}

	public long getSelectedObject() {
		// Call only after isObjectSelected returned true, because picked is null otherwise.
		return picked.getID();
	}

	public boolean isTextSelected() {
		return picked == null && !getSelectedText().isEmpty();
	}

	public String getSelectedText() {
		return searchField.getSearchComponent().getSearchField().getText().trim();
	}

	private void textChanged() {
		picked = null;
		// New text starts again from a single page.
		max = PAGE;
		delay.restart();
	}

	private void pick(Object row) {
		if (row instanceof SearchMatch) {
			picked = (SearchMatch) row;
			editor.accept();
		}
		else if (langBundle.getString("BubbleController.moreMatches").equals(row)) {
			showMoreAction.actionPerformed(null);
		}
	}

	private void search() {
		delay.stop();
		String text = getSelectedText();
		// The search number and limit are captured now, so a later change to max does not affect
		// this worker.
		int search = ++searches;
		int limit = max;
		showMoreAction.setEnabled(false);
		// Empty text clears the list without searching. The number was still raised, so any worker
		// already running is ignored.
		if (text.isEmpty()) {
			list.setRows(Collections.emptyList());
			return;
		}
		// A single null row fills the list while the search runs.
		list.setRows(Collections.singletonList(null));
		new SwingWorker<List<SearchMatch>, Void>() {
			@Override
			protected List<SearchMatch> doInBackground() throws Exception {
				// Asks for one row more than the limit, to learn whether further matches exist.
				return factory.findMatches(text, searchField.getModel(), searchField.getVariant(), limit + 1);
			}

			@Override
			protected void done() {
				if (search != searches) {
					return;
				}
				List<Object> rows = new ArrayList<>();
				try {
					List<SearchMatch> found = get();
					// For example, with limit 10 and 11 found, ten rows and a "more matches" row
					// are shown and show-more is enabled. With none found, a "no matches" row is
					// shown.
					rows.addAll(found.subList(0, Math.min(limit, found.size())));
					if (found.isEmpty()) {
						rows.add(langBundle.getString("BubbleController.noMatches"));
					}
					else if (found.size() > limit) {
						rows.add(langBundle.getString("BubbleController.moreMatches"));
						showMoreAction.setEnabled(true);
					}
				}
				catch (InterruptedException | ExecutionException e) {
					// A failed search is logged and shows a message row instead of results.
					Logger.getLogger(BubbleController.class.getName()).log(Level.WARNING, "Search failed", e);
					rows.add(langBundle.getString("BubbleController.searchFailed"));
				}
				list.setRows(rows);
			}
		}.execute();
	}

	/**
	 * Binds in the component's focused input map, using the key name as the action key.
	 */
	private static void bind(JComponent c, String key, Runnable r) {
		c.getInputMap().put(KeyStroke.getKeyStroke(key), key);
		c.getActionMap().put(key, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				r.run();
			}
		});
	}
}
