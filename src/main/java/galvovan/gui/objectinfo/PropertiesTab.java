package galvovan.gui.objectinfo;

import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;
import galvovan.language.Babel;

import javax.swing.Icon;

import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/** General properties of the shown object: type, id, creation and change dates. */
public class PropertiesTab extends ObjectInfoTab
{
	public PropertiesTab(ObjectInfoModel model)
	{
		super(TabType.Properties, model);
	}

	@Override
	public String getTitle()
	{
		return Babel.getInstance().getLanguageBundle().getString("InfoPanel.properties");
	}

	@Override
	public Icon getIcon()
	{
		return new HiDpiIcon(URLS.createURL("icon:t16/preferences.png"));
	}

	@Override
	public boolean isPreLoaded()
	{
		return true;
	}

	@Override
	public boolean updateInfo(Object data, int resultSize)
	{
		MTDataObject o = (MTDataObject) data;
		setRows("InfoPanel.type", typeName(o.getTypeID()), "InfoPanel.id", o.getID(), "InfoPanel.created",
				o.getCreated(), "InfoPanel.modified", o.getModified());
		return true;
	}

	@Override
	public void disableUserInteraction()
	{
	}
}
