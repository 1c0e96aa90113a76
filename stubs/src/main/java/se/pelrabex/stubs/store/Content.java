// Stand-in for the 2c8 repository store and server: the content of a workspace (snapshot) in the repository file —
// models with vertices, edges and bounds, symbols, documents and attribute values.
package se.pelrabex.stubs.store;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import org.w3c.dom.Element;

import se.pelrabex.extensions.store.MTAttribute;
import se.pelrabex.extensions.store.MTAttributeTypeHeader;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTDocumentHeader;
import se.pelrabex.extensions.store.MTEdgeHeader;
import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTRevisionException;
import se.pelrabex.extensions.store.MTWorkspace;
import se.pelrabex.mt.tools.URLS;

final class Content {

	private Content() {
	}

	static final class Workspace extends StoreObject implements MTWorkspace {

		Workspace(Repo r, Element e) {
			super(r, e);
		}

		XmlStore store() {
			return repo.source.store;
		}

		List<Element> all(String tag) {
			repo.source.check();
			return kids(repo, el, tag);
		}

		Element find(String tag, long id) {
			repo.source.check();
			Element e = kid(repo, el, tag, id);
			if (e == null) throw new MTRevisionException(tag + " " + id + " was removed");
			return e;
		}

		Element add(String tag, Object... attrs) {
			Element e = repo.add(el, tag, attrs);
			long now = System.currentTimeMillis();
			synchronized (repo) {
				e.setAttribute("created", String.valueOf(now));
				e.setAttribute("modified", String.valueOf(now));
				e.setAttribute("by", store().userName());
				e.setAttribute("rev", "1");
				e.setAttribute("uuid", UUID.randomUUID().toString());
			}
			return e;
		}

		@Override
		public boolean isLocked() {
			return Boolean.parseBoolean(attr("locked"));
		}

		@Override
		public boolean isDefault() {
			return Boolean.parseBoolean(attr("default"));
		}

		@Override
		public Date getCreated() {
			return new Date(longAttr("created"));
		}

		@Override
		public MTRepositoryHeader getRepository() {
			return repo;
		}

		@Override
		public Collection<Long> findModelIDs() {
			List<Long> r = new ArrayList<>();
			for (Element m : all("model")) r.add(Long.parseLong(m.getAttribute("id")));
			return r;
		}

		@Override
		public Collection<Long> findSubset(Set<Long> modelIds) {
			Set<Long> r = new LinkedHashSet<>();
			Deque<Long> todo = new ArrayDeque<>(modelIds);
			while (!todo.isEmpty()) {
				long id = todo.pop();
				Element m = kid(repo, el, "model", id);
				if (m == null || !r.add(id)) continue;
				for (Element v : kids(repo, m, "vertex")) {
					Element s = kid(repo, el, "symbol", Long.parseLong(v.getAttribute("symbol")));
					if (s != null && !s.getAttribute("breakdown").isEmpty()) todo.add(Long.parseLong(s.getAttribute("breakdown")));
				}
			}
			return r;
		}

		@Override
		public String getConfiguration() throws IOException {
			List<Element> c = all("configuration");
			return c.isEmpty() ? null : c.get(0).getTextContent();
		}

		@Override
		public void setConfiguration(String xml) throws IOException {
			synchronized (repo) {
				for (Element c : all("configuration")) el.removeChild(c);
				if (xml != null) el.appendChild(repo.doc.createElement("configuration")).setTextContent(xml);
			}
		}

		@Override
		public void save() throws IOException {
			repo.saveFile();
		}
	}

	/** Model or symbol of the open workspace. */
	abstract static class Item extends StoreObject {

		final Workspace ws;

		Item(Workspace ws, Element e) {
			super(ws.repo, e);
			this.ws = ws;
		}

		XmlStore store() {
			return ws.store();
		}

		void checkWritable() {
			store().checkWritable(repo);
		}

		@Override
		public String getTitle() {
			return langTitle();
		}

		@Override
		public void setTitle(String title) {
			checkWritable();
			setLangTitle(title);
		}

		public String getTypeID() {
			return attr("type");
		}

		public String getUUID() {
			return attr("uuid");
		}

		public int getRevision() {
			return (int) longAttr("rev");
		}

		public Date getCreated() {
			return new Date(longAttr("created"));
		}

		public Date getModified() {
			return new Date(longAttr("modified"));
		}

		public String getModifiedBy() {
			return attr("by");
		}

		public boolean isReadOnly() {
			return ws.isLocked();
		}

		public List<Long> findDocumentIDs() {
			return ids("docs");
		}

		public void setDocumentIDs(List<Long> documentIds) {
			checkWritable();
			setIds("docs", documentIds);
		}

		public List<MTAttribute> getAttributes(Predicate<MTAttribute> filter) {
			List<MTAttribute> r = new ArrayList<>();
			for (Element a : kids(repo, el, "attr")) {
				Repo.AttrType t = repo.attrType(Long.parseLong(a.getAttribute("type")));
				Attr attr = new Attr(t, a.getTextContent());
				if (t != null && filter.test(attr)) r.add(attr);
			}
			return r;
		}

		/** Stamps and stores the repository file. */
		void stamp() {
			checkWritable();
			set("rev", getRevision() + 1);
			set("modified", System.currentTimeMillis());
			set("by", store().userName());
			repo.saveFile();
		}
	}

	static final class Model extends Item implements MTCompleteModel {

		Model(Workspace ws, Element e) {
			super(ws, e);
		}

		@Override
		public MTCompleteModel load() {
			return new Model(ws, ws.find("model", getID()));
		}

		@Override
		public Rectangle getBounds() {
			Rectangle r = null;
			for (MTCompleteVertex v : getVertices()) r = r == null ? v.getBounds() : r.union(v.getBounds());
			return r == null ? new Rectangle() : r;
		}

		@Override
		public List<MTCompleteVertex> getVertices() {
			List<MTCompleteVertex> r = new ArrayList<>();
			for (Element v : kids(repo, el, "vertex")) r.add(new Vertex(this, v));
			return r;
		}

		@Override
		public List<MTEdgeHeader> getEdges() {
			List<MTEdgeHeader> r = new ArrayList<>();
			for (Element e : kids(repo, el, "edge")) r.add(new Edge(ws, e));
			return r;
		}

		@Override
		public void save() {
			stamp();
			store().fireModel(this);
		}
	}

	static final class Symbol extends Item implements MTCompleteSymbol {

		Symbol(Workspace ws, Element e) {
			super(ws, e);
		}

		@Override
		public MTCompleteSymbol load() {
			return new Symbol(ws, ws.find("symbol", getID()));
		}

		@Override
		public Map<Long, Boolean> findParticipatesInModelIDs() {
			Map<Long, Boolean> r = new LinkedHashMap<>();
			for (Element m : ws.all("model"))
				for (Element v : kids(repo, m, "vertex"))
					if (v.getAttribute("symbol").equals(attr("id"))) r.put(Long.parseLong(m.getAttribute("id")), m.getAttribute("id").equals(attr("home")));
			return r;
		}

		@Override
		public List<Long> findResponsibleForDocumentIDs() {
			return ids("responsible");
		}

		@Override
		public List<Long> findEdgeIDs() {
			List<Long> r = new ArrayList<>();
			for (Element m : ws.all("model"))
				for (Element e : kids(repo, m, "edge"))
					if (e.getAttribute("from").equals(attr("id")) || e.getAttribute("to").equals(attr("id"))) r.add(Long.parseLong(e.getAttribute("id")));
			return r;
		}

		@Override
		public long getBreakdownModelID() {
			return longAttr("breakdown");
		}

		@Override
		public void save() {
			stamp();
			store().fireSymbol(this);
		}
	}

	static final class Vertex extends StoreObject implements MTCompleteVertex {

		final Model model;

		Vertex(Model m, Element e) {
			super(m.repo, e);
			model = m;
		}

		@Override
		public MTCompleteSymbol getSymbol() {
			return new Symbol(model.ws, model.ws.find("symbol", longAttr("symbol")));
		}

		@Override
		public void setSymbol(long symbolId) {
			model.checkWritable();
			model.ws.find("symbol", symbolId);
			set("symbol", symbolId);
		}

		@Override
		public Rectangle getBounds() {
			return new Rectangle((int) longAttr("x"), (int) longAttr("y"), (int) longAttr("w"), (int) longAttr("h"));
		}

		@Override
		public long getLayerTypeID() {
			return longAttr("layer");
		}

		@Override
		public Font getLabelFont() {
			return attr("font").isEmpty() ? null : Font.decode(attr("font"));
		}

		@Override
		public void setLabelFont(Font f) {
			model.checkWritable();
			set("font", f == null ? null : f.getName() + "-" + new String[] {"plain", "bold", "italic", "bolditalic"}[f.getStyle()] + "-" + f.getSize());
		}

		@Override
		public Color getLabelColor() {
			return attr("color").isEmpty() ? null : Color.decode(attr("color"));
		}

		@Override
		public void setLabelColor(Color c) {
			model.checkWritable();
			set("color", c == null ? null : String.format("#%06x", c.getRGB() & 0xFFFFFF));
		}
	}

	static final class Edge extends StoreObject implements MTEdgeHeader {

		Edge(Workspace ws, Element e) {
			super(ws.repo, e);
		}

		@Override
		public String getTypeID() {
			return attr("type");
		}

		@Override
		public long getFromSymbolID() {
			return longAttr("from");
		}

		@Override
		public long getToSymbolID() {
			return longAttr("to");
		}
	}

	static final class Doc extends StoreObject implements MTDocumentHeader {

		final Workspace ws;

		Doc(Workspace ws, Element e) {
			super(ws.repo, e);
			this.ws = ws;
		}

		@Override
		public URL getIcon() {
			return URLS.createURL("icon:t16/document.png");
		}

		@Override
		public String getContent() {
			return text();
		}

		@Override
		public String getTitle() {
			return langTitle();
		}

		@Override
		public void setTitle(String title) {
			ws.store().checkWritable(repo);
			setLangTitle(title);
		}

		@Override
		public void setContent(String content) {
			ws.store().checkWritable(repo);
			setText(content);
		}

		@Override
		public void save() {
			ws.store().checkWritable(repo);
			set("modified", System.currentTimeMillis());
			repo.saveFile();
		}
	}

	static final class Attr implements MTAttribute {

		private final MTAttributeTypeHeader type;
		private final String data;

		Attr(MTAttributeTypeHeader type, String data) {
			this.type = type;
			this.data = data;
		}

		@Override
		public MTAttributeTypeHeader getType() {
			return type;
		}

		@Override
		public String getData() {
			return data;
		}

		@Override
		public boolean isEmpty() {
			return data == null || data.trim().isEmpty();
		}
	}
}
