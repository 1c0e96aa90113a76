/*
 * Tests of UINaviBar view settings. One sets order, hidden views and a large-button count through
 * the bar and its options dialog, then checks that a second bar on the same properties file reads
 * them back with the same selected view. The other checks that hiding the selected view moves the
 * selection to the first visible view.
 */
package se.pelrabex.mt.ui.navibar;

import static galvovan.gui.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import galvovan.sidebars.PelrabexNaviBarSettings;
import galvovan.sidebars.PelrabexNaviComponentFactory;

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
	static void profile() {
		start();
	}

	/**
	 * Views "a", "b" and "c" get buttons labelled "A", "B" and "C". A null state file means
	 * nothing is persisted.
	 */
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
		find(bar, JButton.class, "C").doClick();
		// Order c, a, b with b hidden and three large buttons. The dialog's spinner then lowers
		// the count to 1 before OK.
		bar.setViewSettings(List.of("c", "a", "b"), List.of("b"), 3);
		boolean[] closed = { false };
		PelrabexNaviBarSettings settings = new PelrabexNaviBarSettings(bar, () -> closed[0] = true);
		find(settings, JSpinner.class, null).setValue(1);
		find(settings, JButton.class, text("OK")).doClick();
		assertTrue(closed[0]);

		// A fresh bar on the same file must restore all settings, including the selection of c.
		UINaviBar next = bar(state);
		assertEquals(List.of("c", "a", "b"), next.getViewIDs());
		assertTrue(next.isViewHidden("b"));
		assertEquals(1, next.getLargeButtonCount());
		assertEquals("c", next.getSelectedView());
	}

	@Test
	void hidingTheSelectedViewSelectsTheFirstVisibleOne() {
		UINaviBar bar = bar(null);
		find(bar, JButton.class, "B").doClick();
		// b is selected and hidden here, so selection moves to c, the first visible view in the
		// new order.
		bar.setViewSettings(List.of("b", "c", "a"), List.of("b"), 2);
		assertEquals("c", bar.getSelectedView());
		assertFalse(bar.isViewHidden("c"));
	}
}
