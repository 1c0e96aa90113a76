/*
 * Serialises a RepositoryConfigurationImpl to XML by appending to one StringBuilder and writing it
 * to the stream in a single UTF-8 write at the end. createOutput walks the configuration in a
 * fixed section order, reading its package-private fields directly; the open and close helpers
 * emit tab-indented tags, and open drops any attribute whose value is null. The stream is flushed,
 * not closed, so the caller keeps ownership of it.
 */
package se.pelrabex.config.repository;

import java.awt.Insets;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.pelrabex.config.repository.QuickdrawSettings.QuickdrawAttachment;
import se.pelrabex.config.repository.QuickdrawSettings.QuickdrawButton;
import se.pelrabex.config.repository.RepositoryConfigurationImpl.Recommendation;
import se.pelrabex.mt.server.Pair;

/** Writes a configuration in the current form read by {@link RepositoryConfigurationFactory} (UTF-8). */
public class RepositoryConfigurationWriter {

	private final OutputStream out;
	private final StringBuilder b = new StringBuilder();

	public RepositoryConfigurationWriter(OutputStream out) {
		this.out = out;
	}

	public void createOutput(RepositoryConfigurationImpl c) throws IOException {
		// Reset first, so a writer reused for a second configuration does not repeat the earlier
		// output.
		b.setLength(0);
		b.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		open(0, "repositoryconfiguration", false, "version", RepositoryConfigurationImpl.VERSION);
		// Alternating name/value pairs, e.g. index 0 is referenceid and index 1 its boolean; there
		// is one pair per entry in FLAGS, so every flag is written, false ones included.
		Object[] flags = new Object[RepositoryConfigurationImpl.FLAGS.size() * 2];
		for (int i = 0; i < flags.length; i += 2)
			flags[i + 1] = c.flag((String) (flags[i] = RepositoryConfigurationImpl.FLAGS.get(i / 2)));
		open(1, "features", true, flags);
		open(1, "fonts", true, "label", c.labelFont, "size", c.fontSize);
		open(1, "grid", true, "size", c.gridSize);
		insets(1, "patterngap", true, c.patternGap);

		open(1, "modeltypes", false);
		for (Map.Entry<String, Set<String>> m : c.modelTypes.entrySet()) {
			// An empty object-type set is written as a self-closing modeltype, the form that
			// allows every object type.
			open(2, "modeltype", m.getValue().isEmpty(), "name", m.getKey());
			if (!m.getValue().isEmpty()) {
				names(3, "objecttype", m.getValue());
				close(2, "modeltype");
			}
		}
		close(1, "modeltypes");
		open(1, "objecttypes", false);
		for (String o : c.objectTypes) {
			Set<String> disabled = c.disabledAltSymbols.get(o);
			// A null default symbol drops the defaultsymbol attribute; children and a closing tag
			// come only when a disabled set exists, and an empty one gives an open and a close tag
			// with nothing between.
			open(2, "objecttype", disabled == null, "name", o, "defaultsymbol", c.defaultAltSymbols.get(o));
			if (disabled != null) {
				names(3, "disabledsymbol", disabled);
				close(2, "objecttype");
			}
		}
		close(1, "objecttypes");
		open(1, "relationtypes", false);
		names(2, "relationtype", c.relationTypes);
		close(1, "relationtypes");
		open(1, "symbolsizes", false);
		for (Map.Entry<String, ISymbolSize> s : c.symbolSizes.entrySet())
			open(2, "symbolsize", true, "name", s.getKey(), "width", s.getValue().getWidth(), "height", s.getValue().getHeight(),
					"editable", s.getValue().isEditable());
		close(1, "symbolsizes");

		open(1, "recommendations", false, "forced", c.recommendations.forced);
		for (Map.Entry<Pair<String, String>, Recommendation> r : c.recommendations.byTypes.entrySet()) {
			List<String> others = r.getValue().others();
			// A null default relation omits the default attribute.
			open(2, "recommendation", others.isEmpty(), "from", r.getKey().getFirst(), "to", r.getKey().getSecond(), "default",
					r.getValue().getDefaultRelation());
			if (!others.isEmpty()) {
				names(3, "relation", others);
				close(2, "recommendation");
			}
		}
		close(1, "recommendations");

		open(1, "swimlanes", false);
		for (ISwimlaneSetting s : c.swimlanes) {
			open(2, "swimlane", false, "objecttype", s.getObjectType());
			for (ISwimlaneRelation r : s.getRelations())
				open(3, "relation", true, "objecttype", r.getObjectType(), "relationtype", r.getRelationType());
			close(2, "swimlane");
		}
		close(1, "swimlanes");

		// The quickdraw element carries the distance insets as attributes and, unlike patterngap,
		// stays open for its attachments and overrides.
		insets(1, "quickdraw", false, c.quickdraw.getDistanceToNewSymbol());
		attachments(2, c.quickdraw.getDefault());
		for (Map.Entry<String, List<QuickdrawAttachment>> o : c.quickdraw.getOverrides().entrySet()) {
			open(2, "override", false, "modeltype", o.getKey());
			attachments(3, o.getValue());
			close(2, "override");
		}
		close(1, "quickdraw");

		open(1, "paperlayouts", false);
		for (IPaperLayout l : c.paperLayouts) {
			IMargin m = l.getMargin();
			open(2, "paperlayout", false, "name", l.getName(), "default", l.isDefault(), "unit", l.getUnit(), "left", m.getLeft(),
					"right", m.getRight(), "top", m.getTop(), "bottom", m.getBottom());
			// Each paper size must be either a CustomPaperSize or a PredefinedPaperSize; any other
			// is cast to PredefinedPaperSize and throws ClassCastException.
			if (l.getPaperSize() instanceof CustomPaperSize)
				open(3, "custom", true, "width", ((CustomPaperSize) l.getPaperSize()).getWidth(), "height",
						((CustomPaperSize) l.getPaperSize()).getHeigth());
			else
				open(3, "predefined", true, "id", ((PredefinedPaperSize) l.getPaperSize()).getId(), "orientation",
						((PredefinedPaperSize) l.getPaperSize()).getOrientation());
			close(2, "paperlayout");
		}
		close(1, "paperlayouts");
		close(0, "repositoryconfiguration");
		// Nothing reaches the stream until the whole document is built, so a failure while
		// building writes nothing.
		out.write(b.toString().getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	private void attachments(int depth, List<QuickdrawAttachment> attachments) {
		for (QuickdrawAttachment a : attachments) {
			open(depth, "attachment", false, "source", a.getSourceType());
			buttons(depth + 1, "top", a.getTop());
			buttons(depth + 1, "left", a.getLeft());
			buttons(depth + 1, "bottom", a.getBottom());
			buttons(depth + 1, "right", a.getRight());
			close(depth, "attachment");
		}
	}

	private void buttons(int depth, String side, List<QuickdrawButton> buttons) {
		for (QuickdrawButton q : buttons)
			open(depth, "button", true, "side", side, "output", q.getOutputType(), "edge", q.getEdgeType(), "reverse", q.isReverse());
	}

	private void insets(int depth, String tag, boolean empty, Insets i) {
		// Attribute order is top, left, bottom, right, taken from the public java.awt.Insets
		// fields.
		open(depth, tag, empty, "top", i.top, "left", i.left, "bottom", i.bottom, "right", i.right);
	}

	private void names(int depth, String tag, Iterable<String> names) {
		for (String name : names)
			open(depth, tag, true, "name", name);
	}

	/** Start tag (empty: also closed) with the attribute name/value pairs whose value is not null. */
	private void open(int depth, String tag, boolean empty, Object... attributes) {
		b.append("\t".repeat(depth)).append('<').append(tag);
		// attributes must be an even-length name/value list; a null value skips its pair, so
		// optional attributes need no separate branch.
		for (int i = 0; i < attributes.length; i += 2)
			if (attributes[i + 1] != null)
				b.append(' ').append(attributes[i]).append("=\"").append(escape(String.valueOf(attributes[i + 1]))).append('"');
		b.append(empty ? "/>\n" : ">\n");
	}

	private void close(int depth, String tag) {
		b.append("\t".repeat(depth)).append("</").append(tag).append(">\n");
	}

	private static String escape(String s) {
		// The ampersand is replaced first, so the ampersands added by the later replacements are
		// not escaped twice; apostrophes are left as they are because values are always
		// double-quoted.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
