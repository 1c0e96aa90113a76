/*
 * Parses a profile XML stream into an ApplicationProfile inside the constructor by walking the
 * document tree recursively. Each element's tag is appended to a slash-joined path; an element
 * with no element children hands its path and text to setSettingValue, while SERVER elements at
 * any depth become server entries instead. getRootPreference returns the filled profile.
 */
package se.pelrabex.config.application.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import se.pelrabex.config.Preference;
import se.pelrabex.config.application.ApplicationProfile;
import se.pelrabex.config.application.ServersComplexPreference;

/**
 * Reads an application profile (.mtp): elements named after ApplicationSetting, nested as the setting paths, text of
 * a leaf element is the value, e.g.
 * {@code <APPLICATION_PROFILE><LANGUAGE><DEFAULT>sv</DEFAULT><EDITABLE>false</EDITABLE></LANGUAGE>
 * <SERVERS><SERVER name="Main" host="srv" port="8080"/></SERVERS></APPLICATION_PROFILE>}.
 */
public class ApplicationProfileParser {

	private final ApplicationProfile profile = new ApplicationProfile();

	public ApplicationProfileParser(InputStream in) throws SAXException, ParserConfigurationException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// With DOCTYPE declarations disallowed, any document that contains one fails to parse.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		read(factory.newDocumentBuilder().parse(in).getDocumentElement(), "");
	}

	private void read(Element element, String path) throws SAXException {
		boolean leaf = true;
		// Text and comment nodes are skipped; only element children make a node a non-leaf, so
		// whitespace between tags does not count.
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element child = (Element) n;
				leaf = false;
				if (child.getTagName().equals("SERVER")) {
					try {
						profile.getServers().getList().add(new ServersComplexPreference.Server(child.getAttribute("name"),
								child.getAttribute("host"), Integer.parseInt(child.getAttribute("port"))));
					} catch (NumberFormatException ex) {
						throw new SAXException("Bad server port: " + child.getAttribute("port"));
					}
				} else {
					read(child, path.isEmpty() ? child.getTagName() : path + "/" + child.getTagName());
				}
			}
		}
		// The root element itself is never stored even when it has no children, and a SERVER
		// element's own children are never read.
		if (leaf && !path.isEmpty()) {
			try {
				profile.setSettingValue(path, element.getTextContent());
			} catch (NumberFormatException ex) {
				throw new SAXException("Bad number for " + path + ": " + element.getTextContent());
			}
		}
	}

	public Preference getRootPreference() {
		return profile;
	}
}
