/*
 * Immutable value object that holds the id, texts and icon of one search hit. A null prefix is
 * allowed, and getPrefix wraps it in an Optional. Every other field is returned as stored.
 */
package se.pelrabex.mt.gui.bubble;

import java.util.Optional;

import javax.swing.Icon;

/** One hit of a bubble search: an existing object with its texts for the completion list. */
public class SearchMatch {

	private final long id;
	private final String prefix;
	private final String title;
	private final String status;
	private final String categories;
	private final Icon icon;

	public SearchMatch(long id, String prefix, String title, String status, String categories, Icon icon) {
		this.id = id;
		this.prefix = prefix;
		this.title = title;
		this.status = status;
		this.categories = categories;
		this.icon = icon;
	}

	public long getID() {
		return id;
	}

	public Optional<String> getPrefix() {
		return Optional.ofNullable(prefix);
	}

	public String getTitle() {
		return title;
	}

	public String getStatus() {
		return status;
	}

	public String getCategories() {
		return categories;
	}

	public Icon getIcon() {
		return icon;
	}
}
