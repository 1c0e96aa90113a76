// Stand-in for the modeling shell's binder (not in the tree): the tabbed pages of the main window.
package se.pelrabex.mt.shell.impl;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import se.pelrabex.extensions.ui.Binder;
import se.pelrabex.extensions.ui.BinderEvent;
import se.pelrabex.extensions.ui.BinderListener;
import se.pelrabex.extensions.ui.Page;

/** Pages as tabs; tells its listeners of pages opened, closed and selected (in that order of a page's life). */
public class BinderImpl extends JPanel implements Binder {

	private static final int OPENED = 0, CLOSED = 1, SELECTED = 2;

	private final JTabbedPane tabs = new JTabbedPane();
	private final List<Page> pages = new ArrayList<>();
	private final List<JLabel> titles = new ArrayList<>();
	private final List<BinderListener> listeners = new CopyOnWriteArrayList<>();
	private Page selected;
	private boolean quiet;

	BinderImpl() {
		super(new BorderLayout());
		add(tabs, BorderLayout.CENTER);
		tabs.addChangeListener(e -> selectionChanged());
	}

	@Override
	public void addBinderListener(BinderListener l) {
		listeners.add(l);
	}

	@Override
	public void removeBinderListener(BinderListener l) {
		listeners.remove(l);
	}

	@Override
	public List<Page> findAllPages() {
		return new ArrayList<>(pages);
	}

	@Override
	public Page getSelectedPage() {
		int i = tabs.getSelectedIndex();
		return i < 0 ? null : pages.get(i);
	}

	/** Adds a page (told as opened, not yet selected); closable pages get a close button on their tab. */
	void addPage(Page page, String title, JComponent component, boolean closable) {
		quiet = true;
		pages.add(page);
		tabs.addTab(title, component);
		JPanel tab = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		tab.setOpaque(false);
		JLabel label = new JLabel(title);
		titles.add(label);
		tab.add(label);
		if (closable) {
			JButton close = new JButton("\u00d7");
			close.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
			close.setContentAreaFilled(false);
			close.addActionListener(e -> closePage(page));
			tab.add(close);
		}
		tabs.setTabComponentAt(pages.size() - 1, tab);
		quiet = false;
		fire(page, OPENED);
	}

	void selectPage(Page page) {
		tabs.setSelectedIndex(pages.indexOf(page));
		selectionChanged();
	}

	void setTitle(Page page, String title) {
		titles.get(pages.indexOf(page)).setText(title);
	}

	void closePage(Page page) {
		int i = pages.indexOf(page);
		quiet = true;
		pages.remove(i);
		titles.remove(i);
		tabs.removeTabAt(i);
		quiet = false;
		fire(page, CLOSED);
		if (page == selected)
			selected = null;
		selectionChanged();
	}

	void closeAll() {
		for (Page p : findAllPages())
			closePage(p);
	}

	private void selectionChanged() {
		Page p = getSelectedPage();
		if (quiet || p == selected)
			return;
		selected = p;
		if (p != null)
			fire(p, SELECTED);
	}

	private void fire(Page page, int what) {
		BinderEvent e = new BinderEvent(this, page);
		for (BinderListener l : listeners) {
			if (what == OPENED)
				l.pageOpened(e);
			else if (what == CLOSED)
				l.pageClosed(e);
			else
				l.pageSelected(e);
		}
	}
}
