// Stand-in for the 2c8 repository store and server: one source of repositories — the local repository folder or the
// folder a server is served from in-process (no network). source.xml keeps its folders, colour schemes and default
// publish templates; each repository is one <id>.2cr file (see Repo).
package se.pelrabex.stubs.store;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTColorScheme;
import se.pelrabex.extensions.store.MTColorSchemeHeader;
import se.pelrabex.extensions.store.MTConnectException;
import se.pelrabex.extensions.store.MTPublishTemplate;
import se.pelrabex.extensions.store.MTServerStore;
import se.pelrabex.extensions.store.connection.Server;

final class Source implements MTServerStore {

	final XmlStore store;
	final Server server;
	final File dir;
	private Document doc;

	Source(XmlStore store, Server server, File dir) {
		this.store = store;
		this.server = server;
		this.dir = dir;
	}

	/** A server whose folder vanished is unreachable until the folder is back. */
	void check() {
		if (!dir.isDirectory()) {
			if (server != null) throw new MTConnectException("Server " + server.getName() + " (" + server.getHostname() + ":" + server.getHttpPort() + ") does not answer");
			dir.mkdirs();
		}
	}

	synchronized Document doc() {
		check();
		File f = new File(dir, "source.xml");
		try {
			if (doc == null && f.exists()) doc = Repo.parse(f);
			if (doc == null) {
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				((Element) doc.appendChild(doc.createElement("source"))).setAttribute("next", "1");
			}
		} catch (Exception ex) {
			throw new MTAccessException("Cannot read " + f + ": " + ex);
		}
		return doc;
	}

	synchronized void save() {
		check();
		try {
			Repo.write(doc(), new File(dir, "source.xml"));
		} catch (IOException ex) {
			throw new MTAccessException("Cannot write source.xml: " + ex);
		}
	}

	synchronized long newId() {
		Element r = doc().getDocumentElement();
		long id = Long.parseLong(r.getAttribute("next"));
		r.setAttribute("next", String.valueOf(id + 1));
		return id;
	}

	List<Element> kids(String tag) {
		return StoreObject.kids(this, doc().getDocumentElement(), tag);
	}

	List<Repo> repos() {
		check();
		List<Repo> r = new ArrayList<>();
		File[] files = dir.listFiles((d, n) -> n.endsWith(".2cr"));
		if (files != null) for (File f : files) {
			try {
				r.add(new Repo(this, f, Repo.parse(f)));
			} catch (IOException ex) {
				java.util.logging.Logger.getLogger(Source.class.getName()).warning("Skipping " + f + ": " + ex);
			}
		}
		r.sort((a, b) -> a.getTitle().compareToIgnoreCase(b.getTitle()));
		return r;
	}

	Repo find(String title) {
		for (Repo r : repos()) if (r.getTitle().equals(title)) return r;
		return null;
	}

	Repo load(long id) {
		File f = new File(dir, id + ".2cr");
		check();
		try {
			return new Repo(this, f, Repo.parse(f));
		} catch (IOException ex) {
			throw new MTAccessException("Repository " + id + " is gone: " + ex);
		}
	}

	List<String> folders() {
		List<String> r = new ArrayList<>();
		for (Element e : kids("folder")) r.add(e.getAttribute("name"));
		for (Repo rep : repos()) if (!rep.getFolder().isEmpty() && !r.contains(rep.getFolder())) r.add(rep.getFolder());
		r.sort(String::compareToIgnoreCase);
		return r;
	}

	synchronized void setFolder(String name, boolean present) {
		for (Element e : kids("folder")) if (e.getAttribute("name").equals(name)) doc().getDocumentElement().removeChild(e);
		if (present) ((Element) doc().getDocumentElement().appendChild(doc().createElement("folder"))).setAttribute("name", name);
		save();
	}

	// --- colour schemes and publish templates

	MTColorSchemeHeader findColorScheme(long id) {
		for (MTColorSchemeHeader h : findColorSchemes()) if (h.getID() == id) return h;
		return null;
	}

	@Override
	public List<MTColorSchemeHeader> findColorSchemes() {
		List<MTColorSchemeHeader> r = new ArrayList<>();
		for (Element e : kids("scheme")) r.add(new Scheme(Long.parseLong(e.getAttribute("id")), e.getAttribute("title"), e.getTextContent()));
		r.sort((a, b) -> a.getTitle().compareToIgnoreCase(b.getTitle()));
		return r;
	}

	@Override
	public MTColorSchemeHeader findColorScheme(String title) {
		for (MTColorSchemeHeader h : findColorSchemes()) if (h.getTitle().equals(title)) return h;
		return null;
	}

	@Override
	public MTColorScheme createColorScheme() {
		return new Scheme(0, "", "");
	}

	@Override
	public MTPublishTemplate getDefaultPublishTemplate(String profileType) {
		for (Element e : kids("template")) if (e.getAttribute("type").equals(profileType)) {
			byte[] data = Base64.getDecoder().decode(e.getTextContent().trim());
			return new MTPublishTemplate() {
				@Override
				public byte[] getPublishTemplateData() {
					return data.clone();
				}
			};
		}
		return null;
	}

	/** A colour scheme: a copy of its element's values, written back by save(). */
	final class Scheme implements MTColorScheme {

		private long id;
		private String title, data;

		Scheme(long id, String title, String data) {
			this.id = id;
			this.title = title;
			this.data = data;
		}

		@Override
		public long getID() {
			return id;
		}

		@Override
		public String getTitle() {
			return title;
		}

		@Override
		public MTColorScheme expand() {
			MTColorSchemeHeader h = findColorScheme(id);
			if (h == null) throw new MTAccessException("Colour scheme " + title + " was removed");
			return (MTColorScheme) h;
		}

		@Override
		public void remove() {
			synchronized (Source.this) {
				for (Element e : kids("scheme")) if (e.getAttribute("id").equals(String.valueOf(id))) doc().getDocumentElement().removeChild(e);
				Source.this.save();
			}
		}

		@Override
		public String getColorSchemeData() {
			return data;
		}

		@Override
		public void setColorSchemeData(String data) {
			this.data = data;
		}

		@Override
		public void setTitle(String title) {
			this.title = title;
		}

		@Override
		public void save() {
			synchronized (Source.this) {
				if (id == 0) id = newId();
				Element el = null;
				for (Element e : kids("scheme")) if (e.getAttribute("id").equals(String.valueOf(id))) el = e;
				if (el == null) el = (Element) doc().getDocumentElement().appendChild(doc().createElement("scheme"));
				el.setAttribute("id", String.valueOf(id));
				el.setAttribute("title", title);
				el.setTextContent(data == null ? "" : data);
				Source.this.save();
			}
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Scheme && ((Scheme) o).id == id;
		}

		@Override
		public int hashCode() {
			return Long.hashCode(id);
		}

		@Override
		public String toString() {
			return title;
		}
	}
}
