package galvovan.gui.objectinfo;

import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;
import galvovan.language.Babel;

import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;

import org.jdesktop.swingx.VerticalLayout;

import se.pelrabex.extensions.store.MTEdgeHeader;
import se.pelrabex.extensions.store.MTSymbolHeader;
import se.pelrabex.mt.server.Pair;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/** Relations of the shown symbol: "from → to" with the relation type. */
public class RelationshipsTab extends ObjectInfoTab
{
	public RelationshipsTab(ObjectInfoModel model)
	{
		super(TabType.Relationships, model);
		setLayout(new VerticalLayout());
	}

	@Override
	public String getTitle()
	{
		return Babel.getInstance().getLanguageBundle().getString("InfoPanel.relations");
	}

	@Override
	public Icon getIcon()
	{
		return new HiDpiIcon(URLS.createURL("icon:t16/link.png"));
	}

	@Override
	public boolean isPreLoaded()
	{
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean updateInfo(Object data, int resultSize)
	{
		removeAll();
		Pair<List<MTEdgeHeader>, Map<Long, MTSymbolHeader>> pair = (Pair<List<MTEdgeHeader>, Map<Long, MTSymbolHeader>>) data;
		List<MTEdgeHeader> edges = pair.getFirst();
		for (MTEdgeHeader edge : edges)
		{
			JLabel label = new JLabel(pair.getSecond().get(edge.getFromSymbolID()).getTitle() + " \u2192 "
					+ pair.getSecond().get(edge.getToSymbolID()).getTitle());
			label.setToolTipText(typeName(edge.getTypeID()));
			add(label);
		}
		if (resultSize > edges.size())
		{
			add(Box.createVerticalStrut(5));
			add(createMoreItemsLabel(edges.size(), resultSize));
		}
		revalidate();
		return !edges.isEmpty();
	}

	@Override
	public void disableUserInteraction()
	{
	}
}
