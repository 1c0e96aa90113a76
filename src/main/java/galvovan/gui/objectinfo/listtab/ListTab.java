/*
 * Fills the tab with one label per list in the given list of MTList, each showing the list's title
 * and a list icon.
 */
package galvovan.gui.objectinfo.listtab;

import galvovan.gui.objectinfo.BasicInfoTab;
import galvovan.gui.objectinfo.ObjectInfoModel;
import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;

import java.util.List;

import javax.swing.JLabel;

import org.jdesktop.swingx.VerticalLayout;

import se.pelrabex.extensions.store.MTList;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/** Custom relation lists defined for the shown symbol's type. */
public class ListTab extends BasicInfoTab
{
	public ListTab(ObjectInfoModel model)
	{
		super(TabType.Lists, model, "InfoPanel.customRelations", "list.png", false);
		setLayout(new VerticalLayout());
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean updateInfo(Object data, int resultSize)
	{
		// Removes the previous object's labels, because every call adds a full new set.
		removeAll();
		List<MTList> lists = (List<MTList>) data;
		for (MTList list : lists)
		{
			// Every row gets the same icon. The three-argument constructor sets the label's
			// horizontal alignment to LEADING.
			add(new JLabel(list.getTitle(), new HiDpiIcon(URLS.createURL("icon:t16/list.png")), JLabel.LEADING));
		}
		revalidate();
		// Returns false when the symbol's type has no lists. The tab is still cleared in that
		// case.
		return !lists.isEmpty();
	}
}
