package se.pelrabex.mt.ui.navibar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import galvovan.AppData;
import galvovan.Application;
import galvovan.ApplicationProfileDudemeister;
import galvovan.language.Babel;
import galvovan.sidebars.PelrabexNaviBarSettings;
import galvovan.sidebars.PelrabexNaviComponentFactory;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSpinner;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UINaviBarTest {

	@BeforeAll
	static void profile() throws Exception {
		if (System.getProperty("2c8.appdata.settings") == null) {
			System.setProperty("user.home", Files.createTempDirectory("navibar").toString());
			new AppData(Application.getVersion());
			ApplicationProfileDudemeister.initProfile();
		}
		Babel.getInstance();
	}

	private static UINaviBar bar(File state) {
		UINaviBar bar = new UINaviBar(new PelrabexNaviComponentFactory(), state);
		for (String id : new String[] { "a", "b", "c" })
			bar.addView(id, id.toUpperCase(), null, null, new JLabel(id));
		return bar;
	}

	@Test
	void optionsDialogSettingsAreKeptForTheNextBar() throws Exception {
		File state = Files.createTempFile("navibar", ".properties").toFile();
		UINaviBar bar = bar(state);
		bar.setSelectedView("c");
		bar.setViewSettings(List.of("c", "a", "b"), List.of("b"), 3);
		boolean[] closed = { false };
		PelrabexNaviBarSettings settings = new PelrabexNaviBarSettings(bar, () -> closed[0] = true);
		((JSpinner) find(settings, JSpinner.class, null)).setValue(1);
		((JButton) find(settings, JButton.class, Babel.getInstance().getLanguageBundle().getString("OK"))).doClick();
		assertTrue(closed[0]);

		UINaviBar next = bar(state);
		assertEquals(List.of("c", "a", "b"), next.getViewIDs());
		assertTrue(next.isViewHidden("b"));
		assertEquals(1, next.getLargeButtonCount());
		assertEquals("c", next.getSelectedView());
	}

	@Test
	void hidingTheSelectedViewSelectsTheFirstVisibleOne() {
		UINaviBar bar = bar(null);
		bar.setSelectedView("b");
		bar.setViewSettings(List.of("b", "c", "a"), List.of("b"), 2);
		assertEquals("c", bar.getSelectedView());
		assertFalse(bar.isViewHidden("c"));
	}

	private static Component find(Component c, Class<?> type, String text) {
		if (type.isInstance(c) && (text == null || text.equals(((JButton) c).getText())))
			return c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				Component found = find(child, type, text);
				if (found != null)
					return found;
			}
		return null;
	}
}
