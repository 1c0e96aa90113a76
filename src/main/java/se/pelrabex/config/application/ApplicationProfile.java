/*
 * Holds the resolved settings of an application profile as a map from slash-joined setting paths
 * to values, seeded from a static table of built-in defaults. The parser feeds text through
 * setSettingValue, which converts it to the default's type and marks the path as given. Callers
 * read values back with getSettingValue and isSettingDefault using ApplicationSetting paths, which
 * key turns into the same string form. Pre-configured servers are kept in a separate node.
 */
package se.pelrabex.config.application;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import se.pelrabex.config.Preference;
import se.pelrabex.config.application.xml.ApplicationSetting;

/**
 * Root of an application profile. A setting is named by a path of ApplicationSetting elements; a trailing DEFAULT
 * names the same value as the path without it. Values not given by the profile are the built-in defaults; an
 * EDITABLE not given is inherited from the enclosing element (true at the top).
 */
public class ApplicationProfile implements Preference {

	private static final Map<String, Object> DEFAULTS = new HashMap<>();
	private static final String[] TABS = {"TITLE", "DESCRIPTIONS", "DOCUMENTS", "RESPONSIBLE_FOR_DOC", "RELATIONS",
		"PARTICIPATES_IN", "REVISION", "PROPERTIES", "PERMISSIONS", "LISTS"};

	static {
		// Booleans defaulting to true; setSettingValue later parses profile text for these paths
		// as Boolean.
		for (String p : new String[] {"SHORTCUT", "LOCAL_REPOSITORY/BACKUP", "LOCAL_REPOSITORY/RESTORE",
				"LOCAL_REPOSITORY/RESTORE_DEMO", "LOCAL_REPOSITORY/FOLDER_VIEW", "LOCAL_REPOSITORY", "GRID", "SNAP",
				"REMEMBER_OPEN_MODELS", "DRAW_SHADOWS"}) {
			DEFAULTS.put(p, Boolean.TRUE);
		}
		for (String p : new String[] {"USE_MESSENGER", "PROXY", "MODEL_IDENTITY", "OBJECT_IDENTITY",
				"DOCUMENT_IDENTITY", "PLUGIN/AUTO_CHECK_UPDATES", "PLUGIN/AUTO_INSTALL_UPDATES",
				"PLUGIN/AUTO_INSTALL_EXTENSIONS", "OPEN_BROWSER_PUBLISH", "INCLUDE_CONF_APPLET", "INTERNATIONAL_FONT",
				"DRAW_NONOWNED_SYMBOLS_TRANSPARENT", "PLUGIN/APPLICATION/FLEXITE", "PLUGIN/APPLICATION/QLIKVIEW",
				"CHECK_UPDATES"}) {
			DEFAULTS.put(p, Boolean.FALSE);
		}
		for (String p : new String[] {"PROXY/PROXY_HOST", "PROXY/PROXY_PORT", "PROXY/PROXY_USER",
				"PROXY/PROXY_PASSWORD", "PROXY/NON_PROXY_HOSTS"}) {
			DEFAULTS.put(p, "");
		}
		DEFAULTS.put("USER_HOME", "%user.home%");
		DEFAULTS.put("LANGUAGE", "en");
		DEFAULTS.put("PLUGIN/UPDATE_SERVER", "https://extension.vendor.example/updates");
		DEFAULTS.put("APP_UPDATE_SERVER", "https://extension.vendor.example/application");
		DEFAULTS.put("LOCAL_REPOSITORY/PATH", "%user.home%/2c8 Repositories");
		DEFAULTS.put("LOCAL_REPOSITORY/DEFAULT_USER/USERNAME", "%user.name%");
		// Each tab gets a visibility flag and its position as an Integer, e.g. DOCUMENTS is index
		// 2, so OBJECT_INFO_PANEL_ORDER/OBJECT_INFO_DOCUMENTS_TAB defaults to 2 and profile text
		// for it must parse as an int.
		for (int i = 0; i < TABS.length; i++) {
			DEFAULTS.put("OBJECT_INFO_PANEL/OBJECT_INFO_" + TABS[i] + "_TAB", Boolean.TRUE);
			DEFAULTS.put("OBJECT_INFO_PANEL_ORDER/OBJECT_INFO_" + TABS[i] + "_TAB", i);
		}
	}

	private final Map<String, Object> values = new HashMap<>();
	/**
	 * Paths set from the profile; a path present only in values came from DEFAULTS.
	 */
	private final Set<String> given = new HashSet<>();
	private final ServersComplexPreference<Preference> servers = new ServersComplexPreference<>();

	/** The built-in defaults. */
	public ApplicationProfile() {
		values.putAll(DEFAULTS);
	}

	public ServersComplexPreference<Preference> getServers() {
		return servers;
	}

	public Object getSettingValue(ApplicationSetting... path) {
		String key = key(path);
		if (key.endsWith("EDITABLE")) {
			// Walks outward, each step dropping the last two segments and appending EDITABLE:
			// A/B/EDITABLE tries A/B/EDITABLE, then A/EDITABLE, then EDITABLE, and once a key
			// without a slash is also missing the answer is true.
			for (String k = key; ; k = k.substring(0, k.lastIndexOf('/', k.lastIndexOf('/') - 1) + 1) + "EDITABLE") {
				if (values.containsKey(k)) {
					return values.get(k);
				}
				if (k.indexOf('/') < 0) {
					return Boolean.TRUE;
				}
			}
		}
		// A non-EDITABLE path with neither a profile value nor a default gives null.
		return values.get(key);
	}

	public boolean isSettingDefault(ApplicationSetting... path) {
		return !given.contains(key(path));
	}

	/** Sets a value read from a profile; text is converted to the type of the built-in default. */
	public void setSettingValue(String path, String text) {
		// A trailing /DEFAULT (8 characters) is stripped, so LANGUAGE/DEFAULT is stored under
		// LANGUAGE, the same key getSettingValue computes.
		String key = path.endsWith("/DEFAULT") ? path.substring(0, path.length() - 8) : path;
		Object def = DEFAULTS.get(key);
		Object value = text.trim();
		// The type comes from the built-in default, and any EDITABLE path is Boolean;
		// Boolean.valueOf gives true only for true in any case and false for other text,
		// Integer.valueOf throws NumberFormatException on bad text, and paths without a default
		// keep the trimmed text.
		if (def instanceof Boolean || key.endsWith("EDITABLE")) {
			value = Boolean.valueOf(text.trim());
		} else if (def instanceof Integer) {
			value = Integer.valueOf(text.trim());
		}
		values.put(key, value);
		given.add(key);
	}

	private static String key(ApplicationSetting... path) {
		StringBuilder b = new StringBuilder();
		for (ApplicationSetting s : path) {
			b.append(b.length() > 0 ? "/" : "").append(s.name());
		}
		String k = b.toString();
		return k.endsWith("/DEFAULT") ? k.substring(0, k.length() - 8) : k;
	}
}
