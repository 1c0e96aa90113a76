/*
 * Tests reading and writing the repository configuration through in-memory streams. A written
 * configuration must read back to the same text, and an old version-1 form is upgraded with the
 * built-in defaults. Recommendations put their default relation first. Unknown roots, unsupported
 * versions, bad values and external entities are refused. read turns an XML string into a writable
 * configuration, and write serializes one back, so most checks chain the two.
 */
package se.pelrabex.config.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXException;

class RepositoryConfigurationFactoryTest {

	private static IRepositoryConfiguration read(String xml) throws Exception {
		// The string is encoded as UTF-8, matching the charset write decodes with.
		return RepositoryConfigurationFactory.loadWritableConfiguration(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	private static String write(IRepositoryConfiguration c) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The writer takes the implementation class, so only configurations made by the factory
		// can be passed in.
		new RepositoryConfigurationWriter(out).createOutput((RepositoryConfigurationImpl) c);
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	void writtenConfigurationReadsBackEqual() throws Exception {
		String written = write(RepositoryConfigurationFactory.loadWritableConfiguration(getClass().getResourceAsStream("/demo/demo_rep_config.mtc")));
		IRepositoryConfiguration back = read(written);

		// The round trip is compared as text: writing the read-back configuration must reproduce
		// the first output exactly.
		assertEquals(written, write(back));
		// A document already in the current form is not marked updated.
		assertFalse(back.isUpdated());
		assertEquals("trigger", back.getRecommendations().getRecommendation("message", "process").getDefaultRelation());
		assertEquals(Set.of("logo"), back.getDisabledAltSymbols("target"));
		// The fifth paper layout of the demo uses a custom size, 841 high with a left margin of
		// 25, and both numbers must survive writing.
		IPaperLayout poster = back.getPaperLayouts().get(4);
		assertEquals(841f, ((CustomPaperSize) poster.getPaperSize()).getHeigth());
		assertEquals(25f, poster.getMargin().getLeft());
	}

	@Test
	void olderFormIsUpgradedWithTheBuiltInSections() throws Exception {
		IRepositoryConfiguration old = read("<repositoryconfiguration version=\"1\"><features layers=\"true\"/>"
				+ "<modeltypes><modeltype name=\"processmodel\"/></modeltypes>"
				+ "<objecttypes><objecttype name=\"process\"/><objecttype name=\"role\"/></objecttypes></repositoryconfiguration>");

		// A version 1 document is marked updated on reading. The feature flags it names are kept,
		// and lists, which it does not name, reads false.
		assertTrue(old.isUpdated());
		assertTrue(old.isLayers());
		assertFalse(old.isLists());
		assertEquals(Set.of("process", "role"), old.getAvailableObjectTypes("processmodel"));
		// A model type the document doesn't list gets an empty set, not null.
		assertEquals(Set.of(), old.getAvailableObjectTypes("swimlanemodel"));
		// The upgrade adds default quickdraw settings and paper layouts, A4 first, which the old
		// form lacks.
		assertEquals("process", old.getQuickdrawSettings().getDefault().get(0).getSourceType());
		assertEquals("A4", ((PredefinedPaperSize) old.getPaperLayouts().get(0).getPaperSize()).getId());
		// After writing, the upgraded form reads back as current, no longer updated.
		assertFalse(read(write(old)).isUpdated());
	}

	@Test
	void recommendationNamesItsDefaultFirst() throws Exception {
		IRecommendations recs = read("<repositoryconfiguration version=\"2\"><recommendations forced=\"true\">"
				+ "<recommendation from=\"role\" to=\"process\" default=\"raciaccountable\"><relation name=\"raciresponsible\"/>"
				+ "<relation name=\"raciaccountable\"/></recommendation></recommendations></repositoryconfiguration>").getRecommendations();

		assertTrue(recs.isForced());
		// The default relation comes first even though it is declared second; with false it is
		// left out, leaving only the other relation.
		assertEquals(List.of("raciaccountable", "raciresponsible"), recs.getRecommendation("role", "process").getAllowedRelations(true));
		assertEquals(List.of("raciresponsible"), recs.getRecommendation("role", "process").getAllowedRelations(false));
		// A pair with no recommendation still returns one, with a null default and no allowed
		// relations.
		assertNull(recs.getRecommendation("process", "role").getDefaultRelation());
		assertEquals(List.of(), recs.getRecommendation("process", "role").getAllowedRelations(true));
	}

	@Test
	void unreadableFormsAreRefused() {
		// Refused in turn: a foreign root, version 3, a grid size that isn't a number, and a
		// quickdraw button with side "middle".
		assertThrows(SAXException.class, () -> read("<applicationprofile/>"));
		assertThrows(SAXException.class, () -> read("<repositoryconfiguration version=\"3\"/>"));
		assertThrows(SAXException.class, () -> read("<repositoryconfiguration version=\"2\"><grid size=\"ten\"/></repositoryconfiguration>"));
		assertThrows(SAXException.class, () -> read("<repositoryconfiguration version=\"2\"><quickdraw><attachment source=\"process\">"
				+ "<button side=\"middle\" output=\"process\" edge=\"flow\"/></attachment></quickdraw></repositoryconfiguration>"));
		// The overload taking an int fails with IOException for 7.
		assertThrows(IOException.class, () -> RepositoryConfigurationFactory.loadWritableConfiguration(7));
	}

	@Test
	void aDocumentTypeWithAnExternalEntityIsRefused(@TempDir Path dir) throws Exception {
		// The entity's file holds a valid grid element, so the refusal comes from the external
		// entity itself, not from its content.
		Path grid = Files.writeString(dir.resolve("grid.xml"), "<grid size=\"7\"/>");

		assertThrows(SAXException.class, () -> read("<!DOCTYPE repositoryconfiguration [<!ENTITY grid SYSTEM \"" + grid.toUri()
				+ "\">]><repositoryconfiguration version=\"2\">&grid;</repositoryconfiguration>"));
	}
}
