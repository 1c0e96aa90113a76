// Stand-in for the 2c8 repository store and server: one repository kept as an XML file of the stand-in's own format
// (DOM), with its languages, users and privileges, attribute types, lists, layer types, publish profiles and
// workspaces (see Content). Backup, restore, export and import use the same file.
package se.pelrabex.stubs.store;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTAttributeType;
import se.pelrabex.extensions.store.MTAttributeTypeHeader;
import se.pelrabex.extensions.store.MTColorSchemeHeader;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTLayerType;
import se.pelrabex.extensions.store.MTList;
import se.pelrabex.extensions.store.MTLocale;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTRevisionException;
import se.pelrabex.extensions.store.MTUserHeader;
import se.pelrabex.extensions.store.MTUserHeader.RepositoryPrivilege;
import se.pelrabex.extensions.store.connection.Server;

final class Repo implements MTRepository {

	final Source source;
	final File file;
	Document doc;
	Element root;
	private long stamp;

	Repo(Source source, File file, Document doc) {
		this.source = source;
		this.file = file;
		this.doc = doc;
		root = doc.getDocumentElement();
		stamp = file.lastModified();
	}

	static Document parse(InputStream in) throws IOException {
		try {
			Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			strip(d.getDocumentElement());
			return d;
		} catch (Exception ex) {
			throw new IOException("Not a repository file", ex);
		}
	}

	/** Drops the indentation between elements (written again on save). */
	private static void strip(Element e) {
		for (org.w3c.dom.Node n = e.getFirstChild(), next; n != null; n = next) {
			next = n.getNextSibling();
			if (n instanceof Element) strip((Element) n);
			else if (n.getNodeType() == org.w3c.dom.Node.TEXT_NODE && n.getTextContent().trim().isEmpty() && StoreObject.kids(e, e, "*").size() > 0)
				e.removeChild(n);
		}
	}

	static Document parse(File f) throws IOException {
		try (InputStream in = new FileInputStream(f)) {
			return parse(in);
		}
	}

	static void write(Document doc, OutputStream out) throws IOException {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(doc), new StreamResult(out));
		} catch (Exception ex) {
			throw new IOException(ex);
		}
	}

	static void write(Document doc, File f) throws IOException {
		File tmp = new File(f.getPath() + ".tmp");
		try (OutputStream out = Files.newOutputStream(tmp.toPath())) {
			write(doc, out);
		}
		Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Stores the file; MTRevisionException (and a reload) when someone else changed it since it was read. */
	synchronized void saveFile() {
		source.check();
		try {
			if (file.exists() && stamp != 0 && file.lastModified() != stamp) {
				doc = parse(file);
				root = doc.getDocumentElement();
				stamp = file.lastModified();
				throw new MTRevisionException(getTitle() + " was changed by someone else");
			}
			write(doc, file);
			stamp = file.lastModified();
		} catch (IOException ex) {
			throw new MTAccessException("Could not save " + file + ": " + ex);
		}
	}

	String key() {
		return source.dir.getPath() + "#" + getID();
	}

	synchronized long newId() {
		long id = Long.parseLong(root.getAttribute("next"));
		root.setAttribute("next", String.valueOf(id + 1));
		return id;
	}

	synchronized Element add(Element parent, String tag, Object... attrs) {
		Element e = doc.createElement(tag);
		e.setAttribute("id", String.valueOf(newId()));
		for (int i = 0; i < attrs.length; i += 2) e.setAttribute((String) attrs[i], String.valueOf(attrs[i + 1]));
		parent.appendChild(e);
		return e;
	}

	List<Element> kids(String tag) {
		return StoreObject.kids(this, root, tag);
	}

	String attr(String a) {
		synchronized (this) {
			return root.getAttribute(a);
		}
	}

	void setAttr(String a, String v) {
		synchronized (this) {
			root.setAttribute(a, v);
		}
	}

	// --- users and privileges

	User user(String name) {
		for (Element e : kids("user")) if (e.getAttribute("name").equalsIgnoreCase(name)) return new User(this, e);
		return null;
	}

	/** A user not listed in the repository is its owner and holds every privilege; listed users hold theirs. */
	boolean has(RepositoryPrivilege... p) {
		User u = user(source.store.userName());
		return u == null || u.hasPrivileges(p);
	}

	void require(RepositoryPrivilege p) {
		if (!has(p)) throw new MTAccessException("Missing privilege " + p);
	}

	/** Privilege check for repository objects changed in the open workspace. */
	void requireEditable(RepositoryPrivilege p) {
		require(p);
		source.store.checkWritable(this);
	}

	// --- MTRepositoryHeader

	@Override
	public long getID() {
		return Long.parseLong(attr("id"));
	}

	@Override
	public String getName() {
		return getTitle();
	}

	@Override
	public String getTitle() {
		return attr("title");
	}

	@Override
	public String getFolder() {
		return attr("folder");
	}

	@Override
	public boolean isTemplate() {
		return Boolean.parseBoolean(attr("template"));
	}

	@Override
	public Server getServer() {
		return source.server;
	}

	@Override
	public List<MTLanguage> findLanguages() {
		List<MTLanguage> r = new ArrayList<>();
		for (Element e : kids("language")) r.add(new Lang(this, e));
		return r;
	}

	Lang defaultLanguage() {
		for (MTLanguage l : findLanguages()) if (l.isDefaultLanguage()) return (Lang) l;
		return findLanguages().isEmpty() ? null : (Lang) findLanguages().get(0);
	}

	// --- MTRepository

	@Override
	public List<MTAttributeTypeHeader> findAttributeTypeHeaders() {
		List<MTAttributeTypeHeader> r = new ArrayList<>();
		for (Element e : kids("attrtype")) r.add(new AttrType(this, e));
		return r;
	}

	AttrType attrType(long id) {
		Element e = StoreObject.kid(this, root, "attrtype", id);
		return e == null ? null : new AttrType(this, e);
	}

	@Override
	public MTColorSchemeHeader findColorScheme() {
		String id = attr("colorScheme");
		return id.isEmpty() ? null : source.findColorScheme(Long.parseLong(id));
	}

	@Override
	public void setColorScheme(MTColorSchemeHeader scheme) {
		setAttr("colorScheme", scheme == null ? "" : String.valueOf(scheme.getID()));
	}

	@Override
	public void save() {
		saveFile();
	}

	@Override
	public List<MTList> findListsFor(String symbolTypeId) {
		List<MTList> r = new ArrayList<>();
		for (Element e : kids("list")) if (e.getAttribute("symbolType").equals(symbolTypeId)) r.add(new ListItem(this, e));
		return r;
	}

	@Override
	public MTLanguage createLanguage(String title, MTLocale locale, String hyphenationDictionary, MTLanguage copyFrom) {
		require(RepositoryPrivilege.LANGUAGE_EDIT);
		Lang l = new Lang(this, add(root, "language", "title", title, "locale", locale.name(), "default", findLanguages().isEmpty()));
		l.set("dictionary", hyphenationDictionary);
		if (copyFrom != null) synchronized (this) {
			String from = StoreObject.titleAttr(copyFrom);
			for (Element w : kids("workspace"))
				for (Element e : StoreObject.kids(this, w, "*"))
					if (e.hasAttribute(from) && List.of("model", "symbol", "document").contains(e.getTagName())) e.setAttribute(StoreObject.titleAttr(l), e.getAttribute(from));
		}
		saveFile();
		source.store.fire(x -> x.languageAdded(l), source.store.langListeners);
		return l;
	}

	@Override
	public List<MTUserHeader> findUsers() {
		List<MTUserHeader> r = new ArrayList<>();
		for (Element e : kids("user")) r.add(new User(this, e));
		return r;
	}

	@Override
	public List<MTLayerType> findLayerTypes(String modelTypeId) {
		List<MTLayerType> r = new ArrayList<>();
		for (Element e : kids("layer")) if (e.getAttribute("modelType").equals(modelTypeId)) r.add(new Layer(this, e));
		r.sort(Comparator.comparingInt(MTLayerType::getZOrder).reversed());
		return r;
	}

	@Override
	public MTLayerType createLayerType(String modelTypeId, String title) {
		requireEditable(RepositoryPrivilege.MANAGE_LAYERS);
		int z = 0;
		for (MTLayerType t : findLayerTypes(modelTypeId)) z = Math.max(z, t.getZOrder() + 1);
		Layer l = new Layer(this, add(root, "layer", "title", title, "modelType", modelTypeId, "zorder", z));
		saveFile();
		return l;
	}

	@Override
	public Map<String, byte[]> findPublishProfiles() {
		Map<String, byte[]> r = new LinkedHashMap<>();
		for (Element e : kids("profile")) r.put(e.getAttribute("name"), Base64.getDecoder().decode(e.getTextContent().trim()));
		return r;
	}

	@Override
	public void setPublishProfile(String name, byte[] data) {
		require(RepositoryPrivilege.PUBLISH);
		synchronized (this) {
			for (Element e : kids("profile")) if (e.getAttribute("name").equals(name)) root.removeChild(e);
			if (data != null) {
				Element e = doc.createElement("profile");
				e.setAttribute("name", name);
				e.setTextContent(Base64.getEncoder().encodeToString(data));
				root.appendChild(e);
			}
		}
		saveFile();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Repo && ((Repo) o).key().equals(key());
	}

	@Override
	public int hashCode() {
		return key().hashCode();
	}

	@Override
	public String toString() {
		return getTitle();
	}

	// --- repository-level objects

	static final class Lang extends StoreObject implements MTLanguage {

		Lang(Repo r, Element e) {
			super(r, e);
		}

		@Override
		public MTLocale getLocale() {
			return MTLocale.valueOf(attr("locale"));
		}

		@Override
		public boolean isDefaultLanguage() {
			return Boolean.parseBoolean(attr("default"));
		}

		@Override
		public String getHyphenationDictionary() {
			return attr("dictionary").isEmpty() ? null : attr("dictionary");
		}

		@Override
		public void setLocale(MTLocale locale) {
			set("locale", locale.name());
		}

		@Override
		public void setHyphenationDictionary(String dictionary) {
			set("dictionary", dictionary);
		}

		@Override
		public void save() {
			repo.require(RepositoryPrivilege.LANGUAGE_EDIT);
			repo.saveFile();
			repo.source.store.fire(l -> l.languageEdited(this), repo.source.store.langListeners);
		}
	}

	static final class User extends StoreObject implements MTUserHeader {

		User(Repo r, Element e) {
			super(r, e);
		}

		@Override
		public String getName() {
			return attr("name");
		}

		@Override
		public String getTitle() {
			return getName();
		}

		@Override
		public Set<RepositoryPrivilege> getPrivileges() {
			Set<RepositoryPrivilege> r = EnumSet.noneOf(RepositoryPrivilege.class);
			for (String p : attr("privileges").split(",")) if (!p.isEmpty()) r.add(RepositoryPrivilege.valueOf(p));
			return r;
		}

		@Override
		public boolean hasPrivileges(RepositoryPrivilege... privileges) {
			return getPrivileges().containsAll(List.of(privileges));
		}

		@Override
		public void setPrivileges(Set<RepositoryPrivilege> privileges) {
			repo.require(RepositoryPrivilege.MANAGE_USERS);
			StringBuilder b = new StringBuilder();
			for (RepositoryPrivilege p : privileges) b.append(b.length() == 0 ? "" : ",").append(p.name());
			set("privileges", b);
			repo.saveFile();
		}
	}

	static final class Layer extends StoreObject implements MTLayerType {

		Layer(Repo r, Element e) {
			super(r, e);
		}

		@Override
		public int getZOrder() {
			return (int) longAttr("zorder");
		}

		@Override
		public void setZOrder(int zOrder) {
			set("zorder", zOrder);
		}

		@Override
		public void save() {
			repo.requireEditable(RepositoryPrivilege.MANAGE_LAYERS);
			repo.saveFile();
		}

		@Override
		public void remove() {
			repo.requireEditable(RepositoryPrivilege.MANAGE_LAYERS);
			detach();
			synchronized (repo) {
				for (Element ws : repo.kids("workspace"))
					for (Element m : StoreObject.kids(repo, ws, "model"))
						for (Element v : StoreObject.kids(repo, m, "vertex"))
							if (v.getAttribute("layer").equals(String.valueOf(getID()))) v.removeAttribute("layer");
			}
			repo.saveFile();
		}
	}

	static final class ListItem extends StoreObject implements MTList {

		ListItem(Repo r, Element e) {
			super(r, e);
		}
	}

	static final class AttrType extends StoreObject implements MTAttributeType {

		AttrType(Repo r, Element e) {
			super(r, e);
		}

		@Override
		public String getDataType() {
			return attr("dataType");
		}

		@Override
		public String getRefinement() {
			return attr("refinement");
		}
	}
}
