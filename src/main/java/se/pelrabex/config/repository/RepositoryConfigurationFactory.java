/*
 * Builds a RepositoryConfigurationImpl from XML in one pass. It checks the root tag and the
 * version attribute, then reads each known section into the impl's collections; a missing section
 * leaves them empty or at their defaults. The helpers look only at direct child elements and turn
 * bad numbers into SAXException, so malformed input surfaces as that one exception type. A
 * document older than RepositoryConfigurationImpl.VERSION gets its missing sections from built-in
 * configuration 1, loaded from the classpath by the same code, and is flagged updated.
 */
package se.pelrabex.config.repository;

import java.awt.Insets;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import se.pelrabex.config.repository.QuickdrawSettings.QuickdrawAttachment;
import se.pelrabex.config.repository.QuickdrawSettings.QuickdrawButton;
import se.pelrabex.config.repository.RepositoryConfigurationImpl.PaperLayoutSetting;
import se.pelrabex.config.repository.RepositoryConfigurationImpl.PaperMargin;
import se.pelrabex.config.repository.RepositoryConfigurationImpl.Recommendation;
import se.pelrabex.config.repository.RepositoryConfigurationImpl.SwimlaneRelation;
import se.pelrabex.config.repository.RepositoryConfigurationImpl.SwimlaneSetting;
import se.pelrabex.config.repository.RepositoryConfigurationImpl.SymbolSize;
import se.pelrabex.mt.server.Pair;

/**
 * Reads the XML form of a repository configuration (root element "repositoryconfiguration"). Form 1 had no quickdraw,
 * swimlanes and paperlayouts sections: reading it takes them from built-in configuration 1 and flags the result updated.
 */
public class RepositoryConfigurationFactory {

	public static IRepositoryConfiguration loadWritableConfiguration(int builtIn)
			throws SAXException, ParserConfigurationException, IOException {
		// Resolves to /config/builtin_N.mtc on the classpath; try-with-resources closes the stream
		// after parsing.
		try (InputStream in = RepositoryConfigurationFactory.class.getResourceAsStream("/config/builtin_" + builtIn + ".mtc")) {
			// getResourceAsStream gives null when there is no such resource, which is turned into
			// an IOException.
			if (in == null)
				throw new IOException("No built-in repository configuration " + builtIn);
			return loadWritableConfiguration(in);
		}
	}

	public static IRepositoryConfiguration loadWritableConfiguration(InputStream xml)
			throws SAXException, ParserConfigurationException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Turns on the parser feature that rejects any DOCTYPE declaration, so such a document
		// fails with a SAXException.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element root = factory.newDocumentBuilder().parse(xml).getDocumentElement();
		if (!root.getTagName().equals("repositoryconfiguration"))
			throw new SAXException("Not a repository configuration: " + root.getTagName());
		// A missing version attribute counts as form 1; a non-integer value throws SAXException.
		int version = num(root, "version", 1);
		if (version > RepositoryConfigurationImpl.VERSION)
			throw new SAXException("Repository configuration form " + version + " is newer than this program's");

		RepositoryConfigurationImpl c = new RepositoryConfigurationImpl();
		Element e = child(root, "features");
		// Every name in FLAGS gets an entry. A missing features element or attribute gives false,
		// and only "true" in any letter case gives true.
		for (String flag : RepositoryConfigurationImpl.FLAGS)
			c.flags.put(flag, e != null && Boolean.parseBoolean(e.getAttribute(flag)));
		if ((e = child(root, "fonts")) != null) {
			// An empty or missing label keeps the impl's default font, and a missing size keeps
			// its default size.
			c.labelFont = e.getAttribute("label").isEmpty() ? c.labelFont : e.getAttribute("label");
			c.fontSize = num(e, "size", c.fontSize);
		}
		if ((e = child(root, "grid")) != null)
			c.gridSize = num(e, "size", c.gridSize);
		if ((e = child(root, "patterngap")) != null)
			c.patternGap = insets(e);

		for (Element m : children(child(root, "modeltypes"), "modeltype"))
			c.modelTypes.put(m.getAttribute("name"), names(m, "objecttype"));
		for (Element o : children(child(root, "objecttypes"), "objecttype")) {
			String name = o.getAttribute("name");
			c.objectTypes.add(name);
			// An empty defaultsymbol attribute records no default symbol.
			if (!o.getAttribute("defaultsymbol").isEmpty())
				c.defaultAltSymbols.put(name, o.getAttribute("defaultsymbol"));
			// An object type gets a disabled-symbol entry only when it has at least one
			// disabledsymbol child.
			if (child(o, "disabledsymbol") != null)
				c.disabledAltSymbols.put(name, names(o, "disabledsymbol"));
		}
		c.relationTypes.addAll(names(child(root, "relationtypes"), "relationtype"));
		for (Element s : children(child(root, "symbolsizes"), "symbolsize"))
			c.symbolSizes.put(s.getAttribute("name"),
					new SymbolSize(num(s, "width", 0), num(s, "height", 0), !"false".equals(s.getAttribute("editable"))));

		if ((e = child(root, "recommendations")) != null) {
			c.recommendations.forced = Boolean.parseBoolean(e.getAttribute("forced"));
			for (Element r : children(e, "recommendation")) {
				// An empty default becomes null, which IRecommendation treats as no
				// recommendation.
				String def = r.getAttribute("default").isEmpty() ? null : r.getAttribute("default");
				Set<String> others = names(r, "relation");
				// Drops the default from the other relations so it is not listed twice; for
				// example, default "a" with relations a and b gives default a and others [b].
				others.remove(def);
				c.recommendations.byTypes.put(new Pair<>(r.getAttribute("from"), r.getAttribute("to")),
						new Recommendation(def, List.copyOf(others)));
			}
		}

		// These are held for later, because the upgrade step fills only the sections that are
		// absent here.
		Element swimlanes = child(root, "swimlanes"), quickdraw = child(root, "quickdraw"), layouts = child(root, "paperlayouts");
		for (Element s : children(swimlanes, "swimlane")) {
			List<ISwimlaneRelation> relations = new ArrayList<>();
			for (Element r : children(s, "relation"))
				relations.add(new SwimlaneRelation(r.getAttribute("objecttype"), r.getAttribute("relationtype")));
			c.swimlanes.add(new SwimlaneSetting(s.getAttribute("objecttype"), relations));
		}
		if (quickdraw != null) {
			Map<String, List<QuickdrawAttachment>> overrides = new LinkedHashMap<>();
			for (Element o : children(quickdraw, "override"))
				overrides.put(o.getAttribute("modeltype"), attachments(o));
			// The quickdraw element's own top, left, bottom and right attributes become its
			// insets; its direct attachments are the defaults, and each override applies per model
			// type.
			c.quickdraw = new QuickdrawSettings(insets(quickdraw), attachments(quickdraw), overrides);
		}
		for (Element l : children(layouts, "paperlayout")) {
			Element custom = child(l, "custom"), predefined = child(l, "predefined");
			// A custom size wins over a predefined one. With neither present the size is A4
			// Portrait, and a custom size without width or height throws SAXException.
			IPaperSize size = custom != null ? new CustomPaperSize(dec(custom, "width"), dec(custom, "height"))
					: new PredefinedPaperSize(predefined == null ? "A4" : predefined.getAttribute("id"),
							predefined == null ? "Portrait" : predefined.getAttribute("orientation"));
			// All four margins are required; a missing one reads as an empty string, which dec
			// rejects with SAXException.
			c.paperLayouts.add(new PaperLayoutSetting(l.getAttribute("name"), Boolean.parseBoolean(l.getAttribute("default")),
					l.getAttribute("unit"), new PaperMargin(dec(l, "left"), dec(l, "right"), dec(l, "top"), dec(l, "bottom")), size));
		}

		// Only a section that is absent is filled; a present but empty section stays empty. The
		// lists being extended are still empty at this point, because their loops found no
		// elements.
		if (version < RepositoryConfigurationImpl.VERSION) {
			// This loads the same way, so built-in 1 must be at the current form, or loading it
			// would recurse here again.
			RepositoryConfigurationImpl builtIn = (RepositoryConfigurationImpl) loadWritableConfiguration(1);
			if (quickdraw == null)
				c.quickdraw = builtIn.quickdraw;
			if (swimlanes == null)
				c.swimlanes.addAll(builtIn.swimlanes);
			if (layouts == null)
				c.paperLayouts.addAll(builtIn.paperLayouts);
			c.updated = true;
		}
		return c;
	}

	/**
	 * Each attachment gets the four side lists in a fixed order. A button whose side is missing or
	 * unknown throws SAXException, and a side with no buttons gets an empty list.
	 */
	private static List<QuickdrawAttachment> attachments(Element parent) throws SAXException {
		List<QuickdrawAttachment> result = new ArrayList<>();
		for (Element a : children(parent, "attachment")) {
			Map<String, List<QuickdrawButton>> sides = new LinkedHashMap<>();
			for (String side : List.of("top", "left", "bottom", "right"))
				sides.put(side, new ArrayList<>());
			for (Element b : children(a, "button")) {
				if (!sides.containsKey(b.getAttribute("side")))
					throw new SAXException("Unknown quickdraw side: " + b.getAttribute("side"));
				sides.get(b.getAttribute("side")).add(new QuickdrawButton(b.getAttribute("output"), b.getAttribute("edge"),
						Boolean.parseBoolean(b.getAttribute("reverse"))));
			}
			result.add(new QuickdrawAttachment(a.getAttribute("source"), sides.get("top"), sides.get("left"), sides.get("bottom"),
					sides.get("right")));
		}
		return result;
	}

	private static Insets insets(Element e) throws SAXException {
		return new Insets(num(e, "top", 0), num(e, "left", 0), num(e, "bottom", 0), num(e, "right", 0));
	}

	private static Set<String> names(Element parent, String tag) {
		Set<String> result = new LinkedHashSet<>();
		for (Element e : children(parent, tag))
			result.add(e.getAttribute("name"));
		return result;
	}

	private static Element child(Element parent, String tag) {
		List<Element> list = children(parent, tag);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Only direct children with exactly this tag are returned. A null parent gives an empty list,
	 * which lets callers pass a section that child did not find.
	 */
	private static List<Element> children(Element parent, String tag) {
		List<Element> result = new ArrayList<>();
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && ((Element) n).getTagName().equals(tag))
				result.add((Element) n);
		return result;
	}

	/**
	 * A missing attribute gives def; a present but non-integer value such as "12.5" throws
	 * SAXException, because parseInt rejects it.
	 */
	private static int num(Element e, String attribute, int def) throws SAXException {
		return e.hasAttribute(attribute) ? (int) parse(e, attribute, true) : def;
	}

	/**
	 * There is no default: a missing attribute reads as an empty string and throws SAXException.
	 */
	private static float dec(Element e, String attribute) throws SAXException {
		return (float) parse(e, attribute, false);
	}

	private static double parse(Element e, String attribute, boolean integer) throws SAXException {
		try {
			// Both results widen to double; num casts back to int, and dec casts back to float.
			return integer ? Integer.parseInt(e.getAttribute(attribute)) : Float.parseFloat(e.getAttribute(attribute));
		} catch (NumberFormatException ex) {
			throw new SAXException("Not a number: " + e.getTagName() + "/@" + attribute + "=\"" + e.getAttribute(attribute) + "\"");
		}
	}
}
