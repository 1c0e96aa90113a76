/*
 * Builds the repository manager's welcome panel: one link per source view to create a repository,
 * and links to recently opened repositories. The recent list lives in a single application
 * property, one line per entry holding source, a tab, then title. addRecent, repositoryRenamed and
 * repositoryRemoved each load that list, change it and save it back; the two instance methods then
 * rebuild the links. refresh is deferred to the event queue whenever the page gains an ancestor.
 */
package galvovan.repository.manager;

import galvovan.ApplicationProperties;
import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.jdesktop.swingx.VerticalLayout;

import se.pelrabex.extensions.store.connection.Server;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * Welcome page of the repository manager: recently opened repositories, keyed by
 * source ("[local]" or the server name) and title, and the creation of a new one.
 */
public class StartPage extends JPanel {

	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
	private static final String RECENT_KEY = "recentRepositories";
	/**
	 * addRecent keeps at most this many entries, dropping the oldest; loadRecent itself does not
	 * truncate.
	 */
	private static final int MAX_RECENT = 10;
	/**
	 * Source key written in place of a server name when a repository has no server.
	 */
	static final String LOCAL = "[local]";

	private final RepositoryManager manager;
	private final JPanel newPanel = new JPanel(new VerticalLayout(4));
	private final JPanel recentPanel = new JPanel(new VerticalLayout(4));

	public StartPage(RepositoryManager manager) {
		super(new BorderLayout());
		this.manager = manager;
		setBorder(BorderFactory.createEmptyBorder(30, 40, 30, 40));
		final JLabel heading = new JLabel(langBundle.getString("StartPage.welcome"));
		heading.setFont(heading.getFont().deriveFont(Font.BOLD, 22f));
		final JPanel content = new JPanel(new VerticalLayout(12));
		content.add(heading);
		content.add(newPanel);
		content.add(new JLabel(langBundle.getString("StartPage.recent")));
		content.add(recentPanel);
		add(content, BorderLayout.NORTH);
		// the views and recent list may have changed whenever the page is shown again; later, as
		// RepositoryManager.rebuildViews sets the new views only after adding this page
		addAncestorListener(new AncestorListener() {
			public void ancestorAdded(AncestorEvent e) {
				SwingUtilities.invokeLater(StartPage.this::refresh);
			}

			public void ancestorRemoved(AncestorEvent e) {
			}

			public void ancestorMoved(AncestorEvent e) {
			}
		});
	}

	public String getTitle() {
		return langBundle.getString("StartPage.title");
	}

	public Icon getIcon() {
		return new HiDpiIcon(URLS.createURL("icon:t24/home.png"));
	}

	/** Nothing to release: the page registers no listeners outside itself. */
	public void dispose() {
	}

	public void repositoryRenamed(Server server, String oldName, String newName) {
		// A null server maps to LOCAL, the same key refresh shows under the translated local name.
		final String source = server == null ? LOCAL : server.getName();
		final List<String[]> recent = loadRecent();
		// Every matching entry is renamed, not only the first. The list is saved and the links
		// rebuilt even when nothing matched.
		for (String[] entry : recent)
			if (entry[0].equals(source) && entry[1].equals(oldName))
				entry[1] = newName;
		saveRecent(recent);
		refresh();
	}

	public void repositoryRemoved(Server server, String name) {
		final String source = server == null ? LOCAL : server.getName();
		final List<String[]> recent = loadRecent();
		// Drops every entry with this source and title, then saves and rebuilds the links.
		recent.removeIf(entry -> entry[0].equals(source) && entry[1].equals(name));
		saveRecent(recent);
		refresh();
	}

	/** Puts a repository first in the recent list (called when it is opened). */
	static synchronized void addRecent(String source, String title) {
		final List<String[]> recent = loadRecent();
		// Removing any earlier copy keeps each source and title pair once, so reopening a
		// repository moves it to the top. Example: with 10 stored entries a new one makes 11, and
		// the subList keeps the first 10, dropping the oldest.
		recent.removeIf(entry -> entry[0].equals(source) && entry[1].equals(title));
		recent.add(0, new String[] { source, title });
		saveRecent(recent.subList(0, Math.min(MAX_RECENT, recent.size())));
	}

	static synchronized List<String[]> loadRecent() {
		final List<String[]> result = new ArrayList<>();
		// A missing or empty property gives one empty line, which has no tab and is skipped, so
		// the result is empty. The limit of 2 keeps any further tabs inside the title.
		for (String line : ApplicationProperties.getProperty(RECENT_KEY, "").split("\n"))
			if (line.contains("\t"))
				result.add(line.split("\t", 2));
		return result;
	}

	/**
	 * Stores the properties right away so the list persists, not only the in-memory property.
	 */
	private static synchronized void saveRecent(List<String[]> recent) {
		final StringBuilder b = new StringBuilder();
		for (String[] entry : recent)
			b.append(entry[0]).append('\t').append(entry[1]).append('\n');
		ApplicationProperties.setProperty(RECENT_KEY, b.toString());
		ApplicationProperties.storeProperties();
	}

	/**
	 * Rebuilds both link lists from scratch: one "new repository" link per current view, then one
	 * link per stored recent entry labelled with its title and source.
	 */
	private void refresh() {
		newPanel.removeAll();
		for (RepositorySourceView view : manager.getViews())
			newPanel.add(link(langBundle.getString("StartPage.newRepository") + " " + view.getTitle(), "icon:t16/plus.png",
					() -> manager.createRepository(view)));
		recentPanel.removeAll();
		for (String[] entry : loadRecent())
			recentPanel.add(link(entry[1] + "  (" + (LOCAL.equals(entry[0]) ? langBundle.getString("RepositoryManager.local") : entry[0]) + ")",
					"icon:t16/data.png", () -> manager.openRepository(entry[0], entry[1])));
		revalidate();
		repaint();
	}

	/**
	 * Flat, borderless, left-aligned button with a hand cursor, so it looks like a hyperlink; the
	 * action runs on each click.
	 */
	private static JButton link(String text, String icon, Runnable action) {
		final JButton b = new JButton(text, new HiDpiIcon(URLS.createURL(icon)));
		b.setBorderPainted(false);
		b.setContentAreaFilled(false);
		b.setHorizontalAlignment(JButton.LEFT);
		b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		b.addActionListener(e -> action.run());
		return b;
	}
}
