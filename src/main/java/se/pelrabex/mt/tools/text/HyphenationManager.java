package se.pelrabex.mt.tools.text;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** Installed hyphenation dictionaries: one file per locale, named by its locale id, in {@code <2c8.appdata.local>/hyphenation}. */
public class HyphenationManager {

	private static final HyphenationManager INSTANCE = new HyphenationManager();

	public static HyphenationManager instance() {
		return INSTANCE;
	}

	public List<Locale> listDictionaries() {
		List<Locale> locales = new ArrayList<>();
		File[] files = new File(System.getProperty("2c8.appdata.local"), "hyphenation").listFiles(File::isFile);
		if (files != null) {
			for (File file : files) {
				String id = file.getName().replaceFirst("\\..*$", "");
				if (!id.isEmpty()) {
					locales.add(getLocaleByDictionary(id));
				}
			}
		}
		locales.sort(Comparator.comparing(Locale::toString));
		return locales;
	}

	/** The locale of a dictionary id (a {@code Locale.toString()}, e.g. "sv_SE"). */
	public Locale getLocaleByDictionary(String dictionary) {
		String[] parts = dictionary.split("_", 3);
		return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
	}
}
