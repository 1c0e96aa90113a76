/*
 * Listener for content languages being added, edited or removed, and for a switch of the current
 * language with old and new.
 */
package se.pelrabex.extensions.store.event;

import java.util.EventListener;

import se.pelrabex.extensions.store.MTLanguage;

public interface MTLanguageListener extends EventListener {

	void languageAdded(MTLanguage language);

	void languageEdited(MTLanguage language);

	void languageRemoved(MTLanguage language);

	/** The current content language was switched. */
	void languageChanged(MTLanguage oldLanguage, MTLanguage newLanguage);
}
