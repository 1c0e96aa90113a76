package galvovan.gui.objectinfo.listtab;

import galvovan.gui.objectinfo.ObjectInfoModel;
import galvovan.gui.objectinfo.ObjectInfoTab;
import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;
import galvovan.language.Babel;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;

import org.jdesktop.swingx.VerticalLayout;

import se.pelrabex.extensions.store.MTList;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/** Custom relation lists defined for the shown symbol's type. */
public class ListTab extends ObjectInfoTab
{
	public ListTab(ObjectInfoModel model)
	{
		super(TabType.Lists, model);
		setLayout(new VerticalLayout());
	}

	@Override
	public String getTitle()
	{
		return Babel.getInstance().getLanguageBundle().getString("InfoPanel.customRelations");
	}

	@Override
	public Icon getIcon()
	{
		return new HiDpiIcon(URLS.createURL("icon:t16/list.png"));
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
		List<MTList> lists = (List<MTList>) data;
		for (MTList list : lists)
		{
			add(new JLabel(list.getTitle(), new HiDpiIcon(URLS.createURL("icon:t16/list.png")), JLabel.LEADING));
		}
		revalidate();
		return !lists.isEmpty();
	}

	@Override
	public void disableUserInteraction()
	{
	}
}
