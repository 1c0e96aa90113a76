package se.pelrabex.mt.gui.bubble;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTSymbolHeader;
import se.pelrabex.extensions.type.SymbolVariant;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.tools.text.StringUtil;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/**
 * Existing symbols of the edited symbol's type in the open workspace whose title contains the text: type in bold, home
 * model as status, the other models showing it as categories. Titles starting with the text come first, then those
 * with a word starting with it.
 */
public class StoreSearchMatchListFactory implements SearchMatchListFactory {

	private final MTSymbolHeader edited;

	public StoreSearchMatchListFactory(MTSymbolHeader edited) {
		this.edited = edited;
	}

	@Override
	public List<SearchMatch> findMatches(String text, MTCompleteModel model, SymbolVariant variant, int max) {
		MTStore store = ExtensionFramework.getStore();
		List<MTSymbolHeader> found = store.getSymbolStore().searchSymbols(text, edited.getTypeID());
		found.removeIf(symbol -> symbol.getID() == edited.getID());
		found.sort(Comparator.comparingInt((MTSymbolHeader symbol) -> rank(symbol.getTitle(), text))
				.thenComparing(MTSymbolHeader::getTitle, String.CASE_INSENSITIVE_ORDER));
		List<SearchMatch> matches = new ArrayList<>();
		for (MTSymbolHeader symbol : found.subList(0, Math.min(max, found.size()))) {
			Map<Long, Boolean> models = symbol.load().findParticipatesInModelIDs();
			List<MTModelHeader> headers = store.getModelStore().findModelHeaders(new ArrayList<>(models.keySet()));
			matches.add(new SearchMatch(symbol.getID(),
					StringUtil.enumToString(symbol.getTypeID()),
					html(symbol.getTitle()),
					html(titles(headers, models, true)),
					html(titles(headers, models, false)),
					new HiDpiIcon(URLS.createURL("icon:symbol/16/" + symbol.getTypeID() + ".png"))));
		}
		return matches;
	}

	/** 0 when the title starts with the text, 1 when one of its words does, else 2 (ignoring case). */
	static int rank(String title, String text) {
		String t = title.toLowerCase(Locale.ROOT);
		String s = text.toLowerCase(Locale.ROOT);
		return t.startsWith(s) ? 0 : t.contains(" " + s) ? 1 : 2;
	}

	private static String titles(List<MTModelHeader> headers, Map<Long, Boolean> models, boolean home) {
		return headers.stream().filter(m -> models.get(m.getID()) == home).map(MTModelHeader::getTitle).sorted()
				.collect(Collectors.joining(", "));
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
