/*
 * Rebuilds the tab as two stacked labels for a data object. The first is a large bold title with a
 * 24-pixel type icon, and the second is the type name.
 */
package galvovan.gui.objectinfo;

import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;

import java.awt.Font;

import javax.swing.JLabel;

import org.jdesktop.swingx.VerticalLayout;

import se.pelrabex.extensions.store.MTModel;
import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/** Title, type and type icon of the shown model or symbol. */
public class TitleTab extends BasicInfoTab
{
	public TitleTab(ObjectInfoModel model)
	{
		super(TabType.Title, model, "InfoPanel.title", "information.png", true);
		setLayout(new VerticalLayout(2));
	}

	@Override
	public boolean updateInfo(Object data, int resultSize)
	{
		// Clears the labels of the previous object, because the method adds new ones on every
		// call.
		removeAll();
		MTDataObject object = (MTDataObject) data;
		JLabel title = new JLabel(object.getTitle());
		// The title font is bold and 3 points larger than the label's default, so a 12-point
		// default becomes 15.
		title.setFont(title.getFont().deriveFont(Font.BOLD, title.getFont().getSize2D() + 3));
		// The runtime class picks the icon folder: MTModel instances use the model folder and
		// every other object uses the symbol folder. The type id is then appended, as in
		// "icon:symbol/24/" followed by the id.
		title.setIcon(new HiDpiIcon(URLS.createURL((object instanceof MTModel ? "icon:model/24/" : "icon:symbol/24/")
				+ object.getTypeID())));
		add(title);
		add(new JLabel(typeName(object.getTypeID())));
		revalidate();
		return true;
	}
}
