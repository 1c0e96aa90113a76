package se.pelrabex.extensions.store;

/** Editable content language (needs LANGUAGE_EDIT). */
public interface MTLanguage extends MTLanguageHeader {

	/** Hyphenation dictionary id (a Locale.toString()), null for none. */
	String getHyphenationDictionary();

	void setTitle(String title);

	void setLocale(MTLocale locale);

	void setHyphenationDictionary(String dictionary);

	void save();
}
