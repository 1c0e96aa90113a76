/*
 * Fills the tab with one label per edge, read from a pair that holds an edge list and a map from
 * symbol id to symbol header. Each label names the edge's start and end symbols, and its tooltip
 * gives the edge type. When the query found more edges than were delivered, a gap and a more-items
 * label follow the edge labels.
 */
package galvovan.gui.objectinfo;

import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;

import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JLabel;

import org.jdesktop.swingx.VerticalLayout;

import se.pelrabex.extensions.store.MTEdgeHeader;
import se.pelrabex.extensions.store.MTSymbolHeader;
import se.pelrabex.mt.server.Pair;

/** Relations of the shown symbol: "from → to" with the relation type. */
public class RelationshipsTab extends BasicInfoTab
{
	public RelationshipsTab(ObjectInfoModel model)
	{
		super(TabType.Relationships, model, "InfoPanel.relations", "link.png", false);
		setLayout(new VerticalLayout());
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean updateInfo(Object data, int resultSize)
	{
		// Labels left from the previous object are cleared first, because each call adds a
		// complete new set.
		removeAll();
		Pair<List<MTEdgeHeader>, Map<Long, MTSymbolHeader>> pair = (Pair<List<MTEdgeHeader>, Map<Long, MTSymbolHeader>>) data;
		List<MTEdgeHeader> edges = pair.getFirst();
		for (MTEdgeHeader edge : edges)
		{
			// Both end ids must be keys in the map. A missing header makes get return null, and
			// then the getTitle call throws.
			JLabel label = new JLabel(pair.getSecond().get(edge.getFromSymbolID()).getTitle() + " \u2192 "
					+ pair.getSecond().get(edge.getToSymbolID()).getTitle());
			label.setToolTipText(typeName(edge.getTypeID()));
			add(label);
		}
		// resultSize is the total count and edges holds the delivered part. For example, with 20
		// of 35 delivered, the strut and createMoreItemsLabel(20, 35) are added. With 35 of 35,
		// nothing is added.
		if (resultSize > edges.size())
		{
			add(Box.createVerticalStrut(5));
			add(createMoreItemsLabel(edges.size(), resultSize));
		}
		revalidate();
		// Returns false for an empty edge list, whatever resultSize says.
		return !edges.isEmpty();
	}
}
