package se.pelrabex.mt.tools.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Text helpers. */
public class StringUtil {

	private static final Pattern VARIABLE = Pattern.compile("%([^%]+)%");

	/** "NEW_ZEALAND" → "New zealand". */
	public static String enumToString(String enumName) {
		String s = enumName.replace('_', ' ').toLowerCase();
		return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	public static String enumToString(Enum<?> e) {
		return enumToString(e.name());
	}

	/** Replaces each %NAME% by the environment variable NAME, else the system property NAME; unknown ones stay. */
	public static String substituteEnviromentVariables(String s) {
		Matcher m = VARIABLE.matcher(s);
		StringBuilder b = new StringBuilder();
		while (m.find()) {
			String value = System.getenv(m.group(1));
			if (value == null) {
				value = System.getProperty(m.group(1));
			}
			m.appendReplacement(b, Matcher.quoteReplacement(value != null ? value : m.group()));
		}
		return m.appendTail(b).toString();
	}
}
