// Stand-in for the 2c8 repository store and server: base of the store objects, each a view of one element of a
// repository file (see Repo).
package se.pelrabex.stubs.store;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import se.pelrabex.extensions.store.MTLanguage;

abstract class StoreObject {

	final Repo repo;
	final Element el;

	StoreObject(Repo repo, Element el) {
		this.repo = repo;
		this.el = el;
	}

	String attr(String a) {
		synchronized (repo) {
			return el.getAttribute(a);
		}
	}

	long longAttr(String a) {
		String v = attr(a);
		return v.isEmpty() ? 0 : Long.parseLong(v);
	}

	void set(String a, Object v) {
		synchronized (repo) {
			if (v == null) el.removeAttribute(a);
			else el.setAttribute(a, String.valueOf(v));
		}
	}

	List<Long> ids(String a) {
		List<Long> r = new ArrayList<>();
		for (String t : attr(a).trim().split("\\s+")) if (!t.isEmpty()) r.add(Long.parseLong(t));
		return r;
	}

	void setIds(String a, List<Long> ids) {
		StringBuilder b = new StringBuilder();
		for (Long id : ids) b.append(b.length() == 0 ? "" : " ").append(id);
		set(a, b);
	}

	String text() {
		synchronized (repo) {
			return el.getTextContent();
		}
	}

	void setText(String t) {
		synchronized (repo) {
			el.setTextContent(t);
		}
	}

	public long getID() {
		return longAttr("id");
	}

	public String getTitle() {
		return attr("title");
	}

	public void setTitle(String title) {
		set("title", title);
	}

	/** Attribute of a model's, symbol's or document's title in a language: "title" for the default language. */
	static String titleAttr(MTLanguage l) {
		return l == null || l.isDefaultLanguage() ? "title" : "title." + l.getID();
	}

	/** Title in the store's current language, else the default language's. */
	String langTitle() {
		String t = attr(titleAttr(repo.source.store.getCurrentLanguage()));
		return t.isEmpty() ? attr("title") : t;
	}

	void setLangTitle(String title) {
		set(titleAttr(repo.source.store.getCurrentLanguage()), title);
	}

	/** Removes the element from its parent. */
	void detach() {
		synchronized (repo) {
			if (el.getParentNode() != null) el.getParentNode().removeChild(el);
		}
	}

	/** Direct children of an element with the tag. */
	static List<Element> kids(Object lock, Element parent, String tag) {
		List<Element> r = new ArrayList<>();
		synchronized (lock) {
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element && (tag.equals("*") || ((Element) n).getTagName().equals(tag))) r.add((Element) n);
		}
		return r;
	}

	static Element kid(Object lock, Element parent, String tag, long id) {
		for (Element e : kids(lock, parent, tag)) if (e.getAttribute("id").equals(String.valueOf(id))) return e;
		return null;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((StoreObject) o).getID() == getID() && ((StoreObject) o).repo.key().equals(repo.key());
	}

	@Override
	public int hashCode() {
		return Long.hashCode(getID());
	}

	@Override
	public String toString() {
		return getTitle();
	}
}
