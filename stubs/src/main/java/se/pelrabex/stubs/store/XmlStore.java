// Stand-in for the 2c8 repository store and server: the MTStore service (with its model, symbol and document
// stores). Local repositories are files under the local repository path; each server of the server settings is served
// in-process from its own folder under 2c8.appdata.local, named from host and port (no network). Listeners are told
// on the event thread; opening and closing a workspace calls the ConfigurationHandler services.
package se.pelrabex.stubs.store;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import galvovan.ApplicationProfileDudemeister;
import se.pelrabex.extensions.repoconfig.ConfigurationHandler;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTConnectException;
import se.pelrabex.extensions.store.MTDocumentHeader;
import se.pelrabex.extensions.store.MTDocumentStore;
import se.pelrabex.extensions.store.MTEdgeHeader;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTModelStore;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTServerStore;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTSymbolHeader;
import se.pelrabex.extensions.store.MTSymbolStore;
import se.pelrabex.extensions.store.MTSymbolStoreListener;
import se.pelrabex.extensions.store.MTUserHeader;
import se.pelrabex.extensions.store.MTUserHeader.RepositoryPrivilege;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.extensions.store.MTWorkspaceHeader;
import se.pelrabex.extensions.store.connection.Server;
import se.pelrabex.extensions.store.event.MTAttributeTypeListener;
import se.pelrabex.extensions.store.event.MTLanguageListener;
import se.pelrabex.extensions.store.event.MTModelStoreListener;
import se.pelrabex.extensions.store.event.MTRepositoryStateListener;
import se.pelrabex.extensions.store.event.ModelChangeEvent;
import se.pelrabex.extensions.store.event.SymbolChangeEvent;
import se.pelrabex.stubs.store.Content.Doc;
import se.pelrabex.stubs.store.Content.Model;
import se.pelrabex.stubs.store.Content.Symbol;
import se.pelrabex.stubs.store.Content.Workspace;

public final class XmlStore implements MTStore, MTModelStore, MTSymbolStore, MTDocumentStore {

	static final String DEMO = "/demo/demo_repository.2cr";

	final List<MTRepositoryStateListener> repoListeners = new CopyOnWriteArrayList<>();
	final List<MTAttributeTypeListener> attrListeners = new CopyOnWriteArrayList<>();
	final List<MTLanguageListener> langListeners = new CopyOnWriteArrayList<>();
	final List<MTModelStoreListener> modelListeners = new CopyOnWriteArrayList<>();
	final List<MTSymbolStoreListener> symbolListeners = new CopyOnWriteArrayList<>();
	private final BundleContext context;
	private final Map<String, Source> sources = new HashMap<>();
	private volatile Repo cur;
	private volatile Workspace ws;
	private volatile MTLanguage lang;
	private volatile String colorData;

	public XmlStore(BundleContext context) {
		this.context = context;
	}

	/** Runs the call for each listener on the event thread. */
	<T> void fire(Consumer<T> call, List<T> listeners) {
		Runnable r = () -> listeners.forEach(call);
		if (SwingUtilities.isEventDispatchThread()) r.run();
		else SwingUtilities.invokeLater(r);
	}

	void fireModel(Model m) {
		fire(l -> l.modelChanged(m, new ModelChangeEvent(this)), modelListeners);
	}

	void fireSymbol(Symbol s) {
		fire(l -> l.symbolChanged(s, new SymbolChangeEvent(this)), symbolListeners);
	}

	String userName() {
		String n = ApplicationProfileDudemeister.instance().getLocalRepositoryDefaultUserUsername();
		return n == null || n.isEmpty() ? System.getProperty("user.name") : n;
	}

	/** Content of the open repository may not change while its workspace is locked. */
	void checkWritable(Repo r) {
		Workspace w = ws;
		if (w != null && r.equals(cur) && w.isLocked()) throw new MTAccessException("The workspace " + w.getTitle() + " is locked");
	}

	private Workspace ws() {
		Workspace w = ws;
		if (w == null) throw new MTAccessException("No repository is open");
		w.repo.source.check();
		return w;
	}

	private Source source(Server server) {
		synchronized (sources) {
			return findOrCreateSource(server);
		}
	}

	private Source findOrCreateSource(Server server) {
		File dir;
		if (server == null) dir = new File(ApplicationProfileDudemeister.instance().getLocalRepositoryPath());
		else {
			File root = new File(System.getProperty("2c8.appdata.local"), "servers");
			String name = server.getHostname() + "_" + server.getHttpPort();
			dir = new File(root, name);
			File known = new File(System.getProperty("2c8.appdata.local"), "servers.known");
			try {
				List<String> names = known.exists() ? Files.readAllLines(known.toPath()) : new ArrayList<>();
				if (!dir.isDirectory() && names.contains(name)) throw new MTConnectException("Server " + server.getName() + " does not answer");
				if (!names.contains(name)) {
					dir.mkdirs();
					Files.write(known.toPath(), List.of(name), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				}
			} catch (IOException ex) {
				throw new MTConnectException("Server " + server.getName() + ": " + ex);
			}
		}
		Source s = sources.computeIfAbsent(dir.getAbsolutePath(), k -> new Source(this, server == null ? null : new Server(server), dir));
		s.check();
		return s;
	}

	/** The open repository itself when the header names it, else a fresh copy from its file. */
	private Repo live(MTRepositoryHeader h) {
		Repo c = cur;
		return c != null && c.equals(h) ? c : source(h.getServer()).load(h.getID());
	}

	// --- listeners and current state

	@Override
	public void addRepositoryStateListener(MTRepositoryStateListener l) {
		repoListeners.add(l);
	}

	@Override
	public void removeRepositoryStateListener(MTRepositoryStateListener l) {
		repoListeners.remove(l);
	}

	@Override
	public void addMTAttributeTypeListener(MTAttributeTypeListener l) {
		attrListeners.add(l);
	}

	@Override
	public void addLanguageListener(MTLanguageListener l) {
		langListeners.add(l);
	}

	@Override
	public MTRepository getCurrentRepository() {
		return cur;
	}

	@Override
	public MTWorkspace getCurrentWorkspace() {
		return ws;
	}

	@Override
	public MTUserHeader getCurrentUser() {
		return new MTUserHeader() {
			private Repo.User user() {
				Repo r = cur;
				return r == null ? null : r.user(userName());
			}

			@Override
			public long getID() {
				return user() == null ? 0 : user().getID();
			}

			@Override
			public String getName() {
				return userName();
			}

			@Override
			public boolean hasPrivileges(RepositoryPrivilege... privileges) {
				Repo r = cur;
				return r != null && r.has(privileges);
			}

			@Override
			public Set<RepositoryPrivilege> getPrivileges() {
				Repo r = cur;
				if (r == null) return EnumSet.noneOf(RepositoryPrivilege.class);
				return user() == null ? EnumSet.allOf(RepositoryPrivilege.class) : user().getPrivileges();
			}

			@Override
			public void setPrivileges(Set<RepositoryPrivilege> privileges) {
				if (user() == null) throw new MTAccessException("No repository is open");
				user().setPrivileges(privileges);
			}
		};
	}

	@Override
	public MTLanguage getCurrentLanguage() {
		return lang;
	}

	@Override
	public void setCurrentLanguage(MTLanguage language) {
		MTLanguage old = lang;
		lang = language;
		fire(l -> l.languageChanged(old, language), langListeners);
	}

	@Override
	public boolean isRemote() {
		Repo r = cur;
		return r != null && r.source.server != null;
	}

	@Override
	public Server getCurrentServer() {
		Repo r = cur;
		return r == null ? null : r.source.server;
	}

	@Override
	public MTModelStore getModelStore() {
		return this;
	}

	@Override
	public MTDocumentStore getDocumentStore() {
		return this;
	}

	@Override
	public MTSymbolStore getSymbolStore() {
		return this;
	}

	@Override
	public MTServerStore getServer() {
		Repo r = cur;
		return r != null ? r.source : source(null);
	}

	@Override
	public void updateColorScheme() {
		Repo r = cur;
		colorData = r == null || r.findColorScheme() == null ? null : r.findColorScheme().expand().getColorSchemeData();
	}

	@Override
	public String getColorSchemeData() {
		return colorData;
	}

	// --- sources, folders and repositories

	@Override
	public void connect(Server server) {
		source(server);
	}

	@Override
	public List<MTRepositoryHeader> findRepositories(Server server) {
		return new ArrayList<>(source(server).repos());
	}

	@Override
	public List<String> findFolders(Server server) {
		return source(server).folders();
	}

	@Override
	public void createFolder(Server server, String folder) {
		source(server).setFolder(folder, true);
	}

	@Override
	public void renameFolder(Server server, String folder, String newName) {
		Source s = source(server);
		for (Repo r : s.repos()) if (r.getFolder().equals(folder)) moveRepository(r, newName);
		s.setFolder(folder, false);
		s.setFolder(newName, true);
	}

	@Override
	public void removeFolder(Server server, String folder) {
		Source s = source(server);
		for (Repo r : s.repos()) if (r.getFolder().equals(folder)) moveRepository(r, "");
		s.setFolder(folder, false);
	}

	private void checkName(Source s, String name) {
		if (name == null || name.trim().isEmpty()) throw new IllegalArgumentException("Empty name");
		if (s.find(name) != null) throw new IllegalArgumentException("A repository named " + name + " exists");
	}

	@Override
	public MTRepositoryHeader createRepository(Server server, String name, String configurationUUID, boolean template) {
		Source s = source(server);
		checkName(s, name);
		try {
			Document d = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = (Element) d.appendChild(d.createElement("repository"));
			root.setAttribute("next", "1");
			root.setAttribute("config", configurationUUID == null ? "" : configurationUUID);
			Repo r = new Repo(s, new File(s.dir, "new.2cr"), d);
			r.add(root, "language", "title", "English", "locale", "FLAG_GREAT_BRITAIN", "default", true);
			r.add(root, "user", "name", userName(), "privileges", String.join(",", names(RepositoryPrivilege.values())));
			r.add(root, "workspace", "title", "Workspace", "default", true, "locked", false, "created", System.currentTimeMillis());
			return store(s, d, name, template, -1);
		} catch (javax.xml.parsers.ParserConfigurationException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private static List<String> names(Enum<?>[] values) {
		List<String> r = new ArrayList<>();
		for (Enum<?> e : values) r.add(e.name());
		return r;
	}

	/** Writes a repository document as a new repository of the source (id -1) or over an existing one. */
	private Repo store(Source s, Document d, String title, Boolean template, long id) {
		Element root = d.getDocumentElement();
		if (id < 0) id = s.newId();
		s.save();
		root.setAttribute("id", String.valueOf(id));
		root.setAttribute("title", title);
		if (template != null) root.setAttribute("template", template.toString());
		if (root.getAttribute("folder").isEmpty()) root.setAttribute("folder", "");
		File f = new File(s.dir, id + ".2cr");
		try {
			Repo.write(d, f);
		} catch (IOException ex) {
			throw new MTAccessException("Cannot write " + f + ": " + ex);
		}
		return new Repo(s, f, d);
	}

	@Override
	public MTRepositoryHeader createRepository(Server server, String name, long templateId, Collection<Long> languageIds,
			Long defaultLanguageId, boolean template) {
		Source s = source(server);
		checkName(s, name);
		Repo t = s.load(templateId);
		Element root = t.root;
		for (Element l : t.kids("language")) {
			long id = Long.parseLong(l.getAttribute("id"));
			if (languageIds != null && !languageIds.isEmpty() && !languageIds.contains(id)) root.removeChild(l);
			else if (defaultLanguageId != null && defaultLanguageId >= 0) l.setAttribute("default", String.valueOf(id == defaultLanguageId));
		}
		root.setAttribute("folder", "");
		return store(s, t.doc, name, template, -1);
	}

	@Override
	public void renameRepository(MTRepositoryHeader repository, String name) {
		Repo r = live(repository);
		if (!r.getTitle().equals(name)) checkName(r.source, name);
		r.setAttr("title", name);
		r.saveFile();
	}

	@Override
	public void moveRepository(MTRepositoryHeader repository, String folder) {
		Repo r = live(repository);
		r.setAttr("folder", folder == null ? "" : folder);
		r.saveFile();
	}

	@Override
	public void setTemplate(MTRepositoryHeader repository, boolean template) {
		Repo r = live(repository);
		r.setAttr("template", String.valueOf(template));
		r.saveFile();
	}

	@Override
	public void removeRepository(MTRepositoryHeader repository) {
		Repo r = live(repository);
		r.require(RepositoryPrivilege.THROW_OUT);
		if (r == cur) closeRepository();
		r.source.check();
		if (!r.file.delete()) throw new MTAccessException("Cannot remove " + r.file);
	}

	@Override
	public void exportRepository(MTRepositoryHeader repository, File file) throws IOException {
		Repo r = live(repository);
		r.require(RepositoryPrivilege.EXPORT_DATA);
		synchronized (r) {
			Repo.write(r.doc, file);
		}
	}

	@Override
	public MTRepositoryHeader importRepository(Server server, File file, String name) throws IOException {
		return importDoc(source(server), Repo.parse(file), name);
	}

	private MTRepositoryHeader importDoc(Source s, Document d, String name) {
		if (!d.getDocumentElement().getTagName().equals("repository")) throw new IllegalArgumentException("Not a repository file");
		long id = -1;
		if (name == null) {
			name = d.getDocumentElement().getAttribute("title");
			Repo old = s.find(name);
			if (old != null) {
				if (old.equals(cur)) closeRepository();
				id = old.getID();
			}
		} else checkName(s, name);
		return store(s, d, name, null, id);
	}

	@Override
	public MTRepositoryHeader restoreDemoRepository(Server server) throws IOException {
		try (InputStream in = XmlStore.class.getResourceAsStream(DEMO)) {
			if (in == null) throw new IOException("Missing " + DEMO);
			return importDoc(source(server), Repo.parse(in), null);
		}
	}

	// --- workspaces

	@Override
	public List<MTWorkspaceHeader> findWorkspaces(MTRepositoryHeader repository) {
		return workspaces(live(repository));
	}

	private static List<MTWorkspaceHeader> workspaces(Repo r) {
		List<MTWorkspaceHeader> l = new ArrayList<>();
		for (Element e : r.kids("workspace")) l.add(new Workspace(r, e));
		return l;
	}

	private static Workspace defaultWorkspace(Repo r) {
		List<Element> all = r.kids("workspace");
		for (Element e : all) if (e.getAttribute("default").equals("true")) return new Workspace(r, e);
		return new Workspace(r, all.get(0));
	}

	@Override
	public MTWorkspaceHeader createWorkspace(MTRepositoryHeader repository, String title) {
		Repo r = live(repository);
		r.require(RepositoryPrivilege.SNAPSHOT_CREATE);
		Workspace w;
		synchronized (r) {
			Element copy = (Element) defaultWorkspace(r).el.cloneNode(true);
			copy.setAttribute("id", String.valueOf(r.newId()));
			copy.setAttribute("title", title);
			copy.setAttribute("default", "false");
			copy.setAttribute("locked", "false");
			copy.setAttribute("created", String.valueOf(System.currentTimeMillis()));
			r.root.appendChild(copy);
			w = new Workspace(r, copy);
		}
		r.saveFile();
		return w;
	}

	private Workspace workspace(MTWorkspaceHeader h) {
		Repo r = live(h.getRepository());
		Element e = StoreObject.kid(r, r.root, "workspace", h.getID());
		if (e == null) throw new MTAccessException("Workspace " + h.getTitle() + " was removed");
		return new Workspace(r, e);
	}

	@Override
	public void editWorkspace(MTWorkspaceHeader workspace, String title, boolean locked, boolean isDefault) {
		Workspace w = workspace(workspace);
		if (w.isLocked() != locked) w.repo.require(RepositoryPrivilege.SNAPSHOT_LOCK);
		w.setTitle(title);
		w.set("locked", locked);
		if (isDefault) for (MTWorkspaceHeader o : workspaces(w.repo)) ((Workspace) o).set("default", o.getID() == w.getID());
		w.repo.saveFile();
	}

	@Override
	public void removeWorkspace(MTWorkspaceHeader workspace) {
		Workspace w = workspace(workspace);
		w.repo.require(RepositoryPrivilege.THROW_OUT);
		if (w.equals(ws)) throw new IllegalStateException("The open workspace cannot be removed");
		if (workspaces(w.repo).size() < 2) throw new IllegalStateException("A repository keeps at least one workspace");
		w.detach();
		if (w.isDefault()) ((Workspace) workspaces(w.repo).get(0)).set("default", true);
		w.repo.saveFile();
	}

	// --- open and close

	private List<ConfigurationHandler> handlers() {
		List<ConfigurationHandler> r = new ArrayList<>();
		try {
			for (ServiceReference<ConfigurationHandler> ref : context.getServiceReferences(ConfigurationHandler.class, null)) {
				ConfigurationHandler h = context.getService(ref);
				if (h != null) r.add(h);
			}
		} catch (InvalidSyntaxException ex) {
			throw new IllegalStateException(ex);
		}
		return r;
	}

	@Override
	public synchronized void openRepository(MTRepositoryHeader repository) {
		closeRepository();
		Repo r = source(repository.getServer()).load(repository.getID());
		if (r.user(userName()) == null) {
			r.add(r.root, "user", "name", userName(), "privileges", String.join(",", names(RepositoryPrivilege.values())));
			r.saveFile();
		}
		Workspace w = defaultWorkspace(r);
		cur = r;
		ws = w;
		lang = r.defaultLanguage();
		updateColorScheme();
		handlers().forEach(h -> h.setupConfiguration(w));
		fire(l -> l.repositoryOpened(r, w), repoListeners);
		fire(l -> l.workspaceOpened(w), repoListeners);
	}

	@Override
	public MTRepositoryHeader openRepository(Server server, String title) {
		Repo r = source(server).find(title);
		if (r == null) throw new MTAccessException("There is no repository named " + title);
		openRepository(r);
		return cur;
	}

	@Override
	public synchronized void closeRepository() {
		Repo r = cur;
		Workspace w = ws;
		if (r == null) return;
		fire(l -> l.repositoryClosing(r, w), repoListeners);
		handlers().forEach(ConfigurationHandler::removeConfiguration);
		cur = null;
		ws = null;
		lang = null;
		colorData = null;
	}

	// --- models, symbols, documents of the open workspace

	@Override
	public void addMTModelStoreListener(MTModelStoreListener l) {
		modelListeners.add(l);
	}

	/** The elements of the open workspace with the tag and ids, as store objects. */
	private <T> List<T> byIds(List<Long> ids, String tag, BiFunction<Workspace, Element, T> make) {
		Workspace w = ws();
		List<T> r = new ArrayList<>();
		for (Long id : ids) {
			Element e = StoreObject.kid(w.repo, w.el, tag, id);
			if (e != null) r.add(make.apply(w, e));
		}
		return r;
	}

	@Override
	public List<MTModelHeader> findModelHeaders(List<Long> ids) {
		return byIds(ids, "model", Model::new);
	}

	@Override
	public List<MTModelHeader> findModelHeaders() {
		return findModelHeaders(new ArrayList<>(ws().findModelIDs()));
	}

	@Override
	public List<MTEdgeHeader> findEdgeHeaders(List<Long> ids) {
		Workspace w = ws();
		List<MTEdgeHeader> r = new ArrayList<>();
		for (Element m : w.all("model"))
			for (Element e : StoreObject.kids(w.repo, m, "edge"))
				if (ids.contains(Long.parseLong(e.getAttribute("id")))) r.add(new Content.Edge(w, e));
		return r;
	}

	@Override
	public void addMTSymbolStoreListener(MTSymbolStoreListener l) {
		symbolListeners.add(l);
	}

	@Override
	public List<MTSymbolHeader> findSymbolHeaders(List<Long> ids) {
		return byIds(ids, "symbol", Symbol::new);
	}

	@Override
	public List<MTSymbolHeader> searchSymbols(String text, String symbolTypeId) {
		Workspace w = ws();
		List<MTSymbolHeader> r = new ArrayList<>();
		String t = text == null ? "" : text.toLowerCase();
		for (Element e : w.all("symbol")) {
			Symbol s = new Symbol(w, e);
			if (s.getTitle().toLowerCase().contains(t) && (symbolTypeId == null || symbolTypeId.equals(e.getAttribute("type")))) r.add(s);
		}
		r.sort((a, b) -> a.getTitle().compareToIgnoreCase(b.getTitle()));
		return r;
	}

	@Override
	public List<MTDocumentHeader> findDocumentHeaders(List<Long> ids) {
		return byIds(ids, "document", Doc::new);
	}

	@Override
	public List<MTDocumentHeader> findDocumentHeaders() {
		Workspace w = ws();
		List<MTDocumentHeader> r = new ArrayList<>();
		for (Element e : w.all("document")) r.add(new Doc(w, e));
		return r;
	}

	@Override
	public MTDocumentHeader createDocument(String title, String content) {
		Workspace w = ws();
		checkWritable(w.repo);
		Doc d = new Doc(w, w.add("document", "title", title));
		d.setText(content);
		w.repo.saveFile();
		return d;
	}
}
