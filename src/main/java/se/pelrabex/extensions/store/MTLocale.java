/*
 * Fixed set of locales that have a flag icon; each constant wraps a Locale built from a language
 * and a country.
 */
package se.pelrabex.extensions.store;

import java.net.URL;
import java.util.Locale;

import se.pelrabex.mt.tools.URLS;

/** Locales with flag icons, in alphabetical order of the name after the prefix. */
public enum MTLocale {
	/**
	 * Two constants may share a language (pt, en); the country tells them apart and picks the
	 * flag.
	 */
	FLAG_BRAZIL("pt", "BR"), FLAG_CHINA("zh", "CN"), FLAG_DENMARK("da", "DK"), FLAG_ESTONIA("et", "EE"),
	FLAG_FINLAND("fi", "FI"), FLAG_FRANCE("fr", "FR"), FLAG_GERMANY("de", "DE"), FLAG_GREAT_BRITAIN("en", "GB"),
	FLAG_ICELAND("is", "IS"), FLAG_ITALY("it", "IT"), FLAG_JAPAN("ja", "JP"), FLAG_NETHERLANDS("nl", "NL"),
	FLAG_NORWAY("no", "NO"), FLAG_POLAND("pl", "PL"), FLAG_PORTUGAL("pt", "PT"), FLAG_RUSSIA("ru", "RU"),
	FLAG_SPAIN("es", "ES"), FLAG_SWEDEN("sv", "SE"), FLAG_UNITED_STATES("en", "US");

	private final Locale locale;

	MTLocale(String language, String country) {
		locale = new Locale(language, country);
	}

	public URL getIconURL() {
		// The icon is named by the lower-cased country, so FLAG_SWEDEN gives "icon:flags/se.png".
		return URLS.createURL("icon:flags/" + locale.getCountry().toLowerCase() + ".png");
	}
}
