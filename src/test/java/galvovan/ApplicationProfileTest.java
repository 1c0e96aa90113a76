/*
 * Tests ApplicationProfileDudemeister against profile XML written into a temporary settings
 * folder. The tests cover locked values that override user settings and reject setters, built-in
 * defaults when there is no profile, fallback when the XML is malformed, tab order surviving a
 * reload of the properties, and proxy values reaching JVM system properties through ProxySetup.
 * Before each test the settings property points at a fresh directory and the properties are
 * recreated. The dudemeister is closed both before and after each test, so no profile carries over
 * to the next.
 */
package galvovan;

import static org.junit.jupiter.api.Assertions.*;

import galvovan.gui.objectinfo.OrderedObjectTabType;
import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;
import galvovan.language.Babel;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.pelrabex.mt.proxy.ProxySetup;

/** Application profile: locks and defaults, user values, tab order, proxy hand-over. */
class ApplicationProfileTest {

	/**
	 * JUnit provides a new empty directory for each test.
	 */
	@TempDir
	File dir;
	String oldSettings;

	@BeforeEach
	void freshSettings() {
		// Saves the previous settings location so the teardown can put it back.
		oldSettings = System.getProperty("2c8.appdata.settings");
		System.setProperty("2c8.appdata.settings", dir.getPath());
		ApplicationProperties.createProperties();
		// Drops any profile left loaded by an earlier test before this test reads its own.
		ApplicationProfileDudemeister.close();
	}

	@AfterEach
	void defaultLanguage() {
		ApplicationProfileDudemeister.close();
		// Refreshing the language after closing the profile keeps a locked language from applying
		// in later tests.
		Babel.refresh();
		if (oldSettings != null) {
			System.setProperty("2c8.appdata.settings", oldSettings);
			ApplicationProperties.createProperties();
		}
	}

	private void profile(String xml) throws Exception {
		// Wraps the given elements in the APPLICATION_PROFILE root and writes them to
		// applicationProfile.mtp in the settings folder.
		Files.writeString(new File(dir, "applicationProfile.mtp").toPath(), "<APPLICATION_PROFILE>" + xml + "</APPLICATION_PROFILE>");
	}

	@Test
	void lockedProfileValuesWinAndCannotBeSet() throws Exception {
		profile("<LANGUAGE><DEFAULT>sv</DEFAULT><EDITABLE>false</EDITABLE></LANGUAGE>"
				+ "<GRID><DEFAULT>false</DEFAULT><EDITABLE>false</EDITABLE></GRID>");
		// The user's stored "de" is set before the profile loads, so the locked "sv" has to
		// override it.
		ApplicationProperties.setProperty("ApplicationLanguage", "de");
		ApplicationProfileDudemeister.initProfile();
		// Babel is refreshed after initProfile so its locale and bundle are rebuilt from the
		// profile's language.
		Babel.refresh();

		assertEquals("sv", Babel.getInstance().getCurrentLocale().getLanguage());
		assertEquals("Inst\u00e4llningar", Babel.getInstance().getLanguageBundle().getString("RepositoryMenu.settings"));
		assertFalse(ApplicationProfileDudemeister.instance().isGrid());
		// A locked value rejects the setter with exactly the message "Not editable".
		IllegalStateException ex = assertThrows(IllegalStateException.class, () -> ApplicationProfileDudemeister.instance().setGrid(true));
		assertEquals("Not editable", ex.getMessage());
	}

	@Test
	void withoutProfileBuiltInDefaultsApplyAndUserValuesPersist() {
		ApplicationProfileDudemeister.initProfile();
		ApplicationProfileDudemeister adm = ApplicationProfileDudemeister.instance();
		assertTrue(adm.isGrid());
		assertEquals("en", adm.getApplicationLanguage());
		// With no profile and no user value, the preference counts as the profile default.
		assertTrue(adm.isProfileDefault(ApplicationPreference.ObjectInfoListsTab));

		adm.setGrid(false);
		// Storing and then recreating the properties re-reads them from disk, so the false value
		// below proves that the user value persisted.
		ApplicationProperties.storeProperties();
		ApplicationProperties.createProperties();
		assertFalse(ApplicationProfileDudemeister.instance().isGrid());
	}

	@Test
	void lockedParentLocksItsChildren() throws Exception {
		// Only the PLUGIN parent carries EDITABLE false, and its UPDATE_SERVER child has none of
		// its own, yet setting the child must still throw.
		profile("<PLUGIN><EDITABLE>false</EDITABLE><UPDATE_SERVER><DEFAULT>http://lic.vendor.example/u</DEFAULT></UPDATE_SERVER></PLUGIN>");
		ApplicationProfileDudemeister.initProfile();
		ApplicationProfileDudemeister adm = ApplicationProfileDudemeister.instance();
		assertThrows(IllegalStateException.class, () -> adm.setPluginUpdateServer("https://other.example"));
		assertEquals("https://extension.vendor.example/u", adm.getPluginUpdateServer());
	}

	@Test
	void brokenProfileFallsBackToDefaults() throws Exception {
		// The unclosed GRID element makes the XML malformed, so the profile is ignored and the
		// built-in grid default of true applies.
		profile("<GRID><DEFAULT>false</DEFAULT>");
		ApplicationProfileDudemeister.initProfile();
		assertTrue(ApplicationProfileDudemeister.instance().isGrid());
	}

	@Test
	void tabOrderPersists() {
		ApplicationProfileDudemeister adm = ApplicationProfileDudemeister.instance();
		List<OrderedObjectTabType> tabs = adm.getOrderedObjectTabTypes();
		assertEquals(TabType.Title, tabs.get(0).getType());
		// Order 99 puts Title after every other tab, so after the reload it is last and the hidden
		// second tab, Descriptions, becomes first.
		tabs.get(0).setOrder(99);
		tabs.get(1).setVisible(false);
		adm.setOrderedObjectTabTypes(tabs);
		ApplicationProperties.storeProperties();

		ApplicationProperties.createProperties();
		List<OrderedObjectTabType> read = adm.getOrderedObjectTabTypes();
		assertEquals(TabType.Title, read.get(read.size() - 1).getType());
		assertEquals(TabType.Descriptions, read.get(0).getType());
		assertFalse(read.get(0).isVisible());
		// Every TabType must still be present after the reload.
		assertEquals(TabType.values().length, read.size());
	}

	@Test
	void proxyFromProfileReachesTheJvm() throws Exception {
		profile("<PROXY><DEFAULT>true</DEFAULT><PROXY_HOST><DEFAULT>proxy.example</DEFAULT></PROXY_HOST>"
				+ "<PROXY_PORT><DEFAULT>3128</DEFAULT></PROXY_PORT><NON_PROXY_HOSTS><DEFAULT>a.example;b.example</DEFAULT></NON_PROXY_HOSTS></PROXY>");
		try {
			ApplicationProfileDudemeister.initProfile();
			// ProxySetup runs after initProfile so it reads the proxy values from the loaded
			// profile.
			ProxySetup.initialize();
			assertEquals("proxy.example", System.getProperty("https.proxyHost"));
			assertEquals("3128", System.getProperty("http.proxyPort"));
			// The profile's semicolon-separated host list is expected as a pipe-separated list,
			// the form the JVM's nonProxyHosts property uses.
			assertEquals("a.example|b.example", System.getProperty("http.nonProxyHosts"));
		} finally {
			// Clears all five proxy properties even when an assertion fails, so later tests do not
			// go through the proxy.
			for (String p : new String[] {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort", "http.nonProxyHosts"}) {
				System.clearProperty(p);
			}
		}
	}
}
