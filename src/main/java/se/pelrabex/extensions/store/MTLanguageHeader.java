package se.pelrabex.extensions.store;

/** Content language of a repository. Equal by id. */
public interface MTLanguageHeader {

	long getID();

	String getTitle();

	MTLocale getLocale();

	boolean isDefaultLanguage();
}
