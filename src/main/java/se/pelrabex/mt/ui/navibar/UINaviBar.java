/*
 * Shows one content card at a time in the top of a vertical split, with a button area below it.
 * The first largeCount visible views get large buttons stacked in one column, and the other
 * visible views get small buttons in a row beside an options button. Every change of selection,
 * order, visibility or large-button count goes through rebuild. rebuild recreates all buttons,
 * snaps the divider to just above them and writes the state to the properties file. Releasing the
 * dragged divider turns its position into a new large-button count. The factory supplies the
 * styled parts, and the bar then sets the layouts of the panels it returns.
 */
package se.pelrabex.mt.ui.navibar;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Outlook-style navigation bar: the selected view on top, a divider, large buttons for the first views and small
 * buttons for the rest, with an options menu. Order, hidden views, number of large buttons and the selected view are
 * kept in a properties file.
 */
public class UINaviBar extends JPanel {

	/**
	 * A hidden view gets no button and no menu entry, but its content stays in the card panel.
	 */
	private static class View {
		String id, title;
		Icon icon, smallIcon;
		boolean hidden;
	}

	private final UINaviComponentFactory factory;
	private final File stateFile;
	/**
	 * Holds the keys order, hidden, large and selected; order and hidden are comma-separated ids
	 * and may name views that have not been added.
	 */
	private final Properties state = new Properties();
	private final List<View> views = new ArrayList<>();
	private final JPanel cards = new JPanel(new CardLayout());
	private final JPanel buttons = new JPanel(new BorderLayout());
	private final JPanel topPanel;
	private final JPanel smallPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
	private final JSplitPane split;
	private final JPopupMenu optionMenu;
	private final List<JMenuItem> menuItems = new ArrayList<>();
	private UINaviDividerPainter dividerPainter;
	private boolean useLookAndFeel = true;
	/**
	 * Can exceed the number of views; getLargeButtonCount clamps it, and rebuild simply runs out
	 * of views.
	 */
	private int largeCount;
	private View selected;
	/**
	 * True only inside addView, so that select and rebuild there do not save a partial state.
	 */
	private boolean adding;

	public UINaviBar(UINaviComponentFactory factory, File stateFile) {
		super(new BorderLayout());
		this.factory = factory;
		this.stateFile = stateFile;
		if (stateFile != null && stateFile.isFile()) {
			try (FileReader r = new FileReader(stateFile)) {
				state.load(r);
			} catch (IOException ex) {
				Logger.getLogger(UINaviBar.class.getName()).log(Level.WARNING, null, ex);
			}
		}
		// The stored value must parse as an integer, or parseInt throws and the bar is not built;
		// with no stored value the count is 10.
		largeCount = Integer.parseInt(state.getProperty("large", "10"));
		split = factory.createSplitPane(this);
		split.setOrientation(JSplitPane.VERTICAL_SPLIT);
		// A weight of 1 gives all extra height to the cards, so the buttons keep their height when
		// the bar grows.
		split.setResizeWeight(1);
		split.setContinuousLayout(true);
		topPanel = factory.createTopPanel(this);
		// Zero rows and one column: each large button gets its own row, however many there are.
		topPanel.setLayout(new GridLayout(0, 1));
		JPanel bottomPanel = factory.createBottomPanel(this);
		bottomPanel.setLayout(new BorderLayout());
		smallPanel.setOpaque(false);
		bottomPanel.add(smallPanel, BorderLayout.CENTER);
		AbstractButton optionsButton = factory.createOptionsMenuButton(this);
		bottomPanel.add(optionsButton, BorderLayout.EAST);
		buttons.add(topPanel, BorderLayout.CENTER);
		buttons.add(bottomPanel, BorderLayout.SOUTH);
		optionMenu = factory.createOptionMenu(this);
		JMenu hideMenu = factory.createHideMenu(this);
		// The menu is rebuilt on every press so that it matches the current views: first the items
		// from addMenu, then the hide submenu with a checkbox for every view, a separator, and one
		// item for each visible view.
		optionsButton.addActionListener(e -> {
			optionMenu.removeAll();
			menuItems.forEach(optionMenu::add);
			hideMenu.removeAll();
			for (View v : views) {
				JCheckBoxMenuItem item = new JCheckBoxMenuItem(v.title, v.smallIcon, !v.hidden);
				item.addActionListener(a -> setHidden(v, !item.isSelected()));
				hideMenu.add(item);
			}
			optionMenu.add(hideMenu);
			optionMenu.addSeparator();
			for (View v : views) {
				if (v.hidden)
					continue;
				JMenuItem item = factory.createMenuItem(this, v.title, v.smallIcon);
				item.setSelected(v == selected);
				item.addActionListener(a -> select(v));
				optionMenu.add(item);
			}
			// A negative y of the menu's height opens the popup so that its bottom edge meets the
			// top of the button.
			optionMenu.show(optionsButton, 0, -optionMenu.getPreferredSize().height);
		});
		split.setTopComponent(cards);
		split.setBottomComponent(buttons);
		// This runs before the listener below is attached, so that listener goes on the divider of
		// whatever UI the split has after this call.
		factory.initializeDividerPainter(this);
		// Only a basic split UI exposes its divider; with any other UI, dragging does not change
		// the large-button count.
		if (split.getUI() instanceof BasicSplitPaneUI) {
			((BasicSplitPaneUI) split.getUI()).getDivider().addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(MouseEvent e) {
					dividerDragged();
				}
			});
		}
		split.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				snapDivider();
			}
		});
		add(split, BorderLayout.CENTER);
	}

	public void addMenu(JMenuItem item) {
		menuItems.add(item);
	}

	public void paintUsingCurrentLookAndFeel(boolean b) {
		useLookAndFeel = b;
	}

	public void setDividerPainter(UINaviDividerPainter painter) {
		dividerPainter = painter;
		// With the look and feel in use, the painter is only stored and the split keeps its own
		// divider painting.
		if (useLookAndFeel)
			return;
		split.setUI(new BasicSplitPaneUI() {
			@Override
			public BasicSplitPaneDivider createDefaultDivider() {
				return new BasicSplitPaneDivider(this) {
					@Override
					public void paint(Graphics g) {
						// The divider's bounds are taken into the bar's coordinates, and the
						// translated copy of the graphics lets the painter draw in those
						// coordinates; disposing the copy leaves g untouched.
						Rectangle r = SwingUtilities.convertRectangle(getParent(), getBounds(), UINaviBar.this);
						Graphics2D g2 = (Graphics2D) g.create();
						g2.translate(-r.x, -r.y);
						dividerPainter.paintDivider(g2, r);
						g2.dispose();
					}
				};
			}
		});
	}

	public void setDividerSize(int px) {
		split.setDividerSize(px);
	}

	/** Adds a view with its button; the stored order, hidden state and selection apply to it. */
	public void addView(String id, String title, Icon icon, Icon smallIcon, JComponent content) {
		View v = new View();
		v.id = id;
		v.title = title;
		v.icon = icon;
		v.smallIcon = smallIcon;
		v.hidden = ids("hidden").contains(id);
		List<String> order = ids("order");
		// Insertion that keeps the views in stored order. With order b,a and views [b], adding a
		// compares rank(b)=0 > rank(a)=1, which is false, so a goes at position 1. Ids not in the
		// order rank last and keep the order in which they were added.
		int pos = views.size();
		while (pos > 0 && rank(order, views.get(pos - 1).id) > rank(order, id))
			pos--;
		views.add(pos, v);
		cards.add(content, id);
		adding = true;
		// Reads as (nothing selected and visible) or (the stored selection and visible). With
		// stored selection c and views a, b, c added in turn, a is selected first and c takes over
		// when it is added.
		if (selected == null && !v.hidden || id.equals(state.getProperty("selected")) && !v.hidden)
			select(v);
		else
			rebuild();
		adding = false;
	}

	/**
	 * In display order, which is also the order saveState writes.
	 */
	public List<String> getViewIDs() {
		List<String> ret = new ArrayList<>();
		views.forEach(v -> ret.add(v.id));
		return ret;
	}

	public String getViewTitle(String id) {
		// find throws NoSuchElementException for an id that was never added; isViewHidden does the
		// same.
		return find(id).title;
	}

	public boolean isViewHidden(String id) {
		return find(id).hidden;
	}

	public int getLargeButtonCount() {
		return Math.min(largeCount, views.size());
	}

	public String getSelectedView() {
		return selected == null ? null : selected.id;
	}

	/** Applies the order of the views, which are hidden and how many show as large buttons. */
	public void setViewSettings(List<String> order, Collection<String> hidden, int large) {
		// Ids missing from order rank last, and List.sort is stable, so those views keep their
		// relative order. The difference of two ranks cannot overflow because no rank exceeds
		// MAX_VALUE/2.
		views.sort((a, b) -> rank(order, a.id) - rank(order, b.id));
		views.forEach(v -> v.hidden = hidden.contains(v.id));
		largeCount = large;
		// A selected view that becomes hidden passes the selection to the first visible view, or
		// to null when all views are hidden.
		if (selected != null && selected.hidden)
			select(views.stream().filter(v -> !v.hidden).findFirst().orElse(null));
		else
			rebuild();
	}

	private static int rank(List<String> order, String id) {
		int i = order.indexOf(id);
		// Half of MAX_VALUE keeps unknown ids last while the comparator's subtraction stays in int
		// range.
		return i < 0 ? Integer.MAX_VALUE / 2 : i;
	}

	private List<String> ids(String key) {
		String s = state.getProperty(key, "");
		// Arrays.asList gives a fixed-size list, so saveState copies it before adding or removing
		// ids.
		return s.isEmpty() ? new ArrayList<>() : Arrays.asList(s.split(","));
	}

	private View find(String id) {
		return views.stream().filter(v -> v.id.equals(id)).findFirst().orElseThrow();
	}

	private void setHidden(View v, boolean hidden) {
		List<String> h = new ArrayList<>();
		// Collects the hidden ids with only v's flag replaced by the new value, then reapplies the
		// current order and large count.
		views.stream().filter(x -> x == v ? hidden : x.hidden).forEach(x -> h.add(x.id));
		setViewSettings(getViewIDs(), h, largeCount);
	}

	private void select(View v) {
		String old = getSelectedView();
		selected = v;
		// With null, the previous card stays on screen while no button is shown as selected.
		if (v != null)
			((CardLayout) cards.getLayout()).show(cards, v.id);
		rebuild();
		// Listeners on selectedView get old and new ids; Swing fires nothing when the two are
		// equal and non-null.
		firePropertyChange("selectedView", old, getSelectedView());
	}

	private void dividerDragged() {
		// Height below the divider minus the bottom panel, the second child of buttons. With
		// height 600, location 400, divider 5 and bottom panel 30, that is 165; at 40 per button,
		// 165/40 rounds to 4 large buttons.
		int available = split.getHeight() - split.getDividerLocation() - split.getDividerSize()
				- buttons.getComponent(1).getPreferredSize().height;
		// With no large button to measure, 40 pixels is used per button.
		int oneButton = topPanel.getComponentCount() > 0 ? topPanel.getComponent(0).getPreferredSize().height : 40;
		// A divider dragged below the bottom panel gives a negative space, clamped here to 0.
		largeCount = Math.max(0, Math.round(available / (float) oneButton));
		rebuild();
	}

	private void rebuild() {
		// All buttons are created anew each time, so the state of a button lasts only until the
		// next rebuild.
		topPanel.removeAll();
		smallPanel.removeAll();
		int n = 0;
		for (View v : views) {
			if (v.hidden)
				continue;
			// n counts only visible views, so hidden views do not use up large slots.
			boolean large = n++ < largeCount;
			AbstractButton b = large ? factory.createTopButton(this, v.title, v.icon) : factory.createBottomButton(this, v.title, v.smallIcon);
			b.setToolTipText(v.title);
			b.setSelected(v == selected);
			b.addActionListener(e -> select(v));
			(large ? topPanel : smallPanel).add(b);
		}
		buttons.revalidate();
		buttons.repaint();
		snapDivider();
		saveState();
	}

	/** Puts the divider right above the buttons. */
	private void snapDivider() {
		// Before the split has a height there is nothing to place; componentResized snaps it once
		// the split is laid out.
		if (split.getHeight() > 0)
			split.setDividerLocation(split.getHeight() - split.getDividerSize() - buttons.getPreferredSize().height);
	}

	/** Stores the state (not while a view is added, which would drop what is stored of the views still to come). */
	private void saveState() {
		if (adding)
			return;
		// Hidden ids of views that are not present are kept, so views added later still find their
		// stored state.
		List<String> hidden = new ArrayList<>(ids("hidden"));
		hidden.removeAll(getViewIDs());
		views.stream().filter(v -> v.hidden).forEach(v -> hidden.add(v.id));
		List<String> order = new ArrayList<>(getViewIDs());
		// Stored ids of absent views go after the current views; order a,b,x with views a and b
		// stays a,b,x.
		ids("order").stream().filter(id -> !order.contains(id)).forEach(order::add);
		state.setProperty("order", String.join(",", order));
		state.setProperty("hidden", String.join(",", hidden));
		state.setProperty("large", String.valueOf(largeCount));
		// With nothing selected, the last stored selection stays in the file.
		if (selected != null)
			state.setProperty("selected", selected.id);
		// Without a file, the state lives only in memory for this bar.
		if (stateFile == null)
			return;
		try (FileWriter w = new FileWriter(stateFile)) {
			state.store(w, null);
		} catch (IOException ex) {
			Logger.getLogger(UINaviBar.class.getName()).log(Level.WARNING, null, ex);
		}
	}
}
