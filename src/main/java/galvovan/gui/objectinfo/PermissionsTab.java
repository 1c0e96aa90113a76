package galvovan.gui.objectinfo;

import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;
import galvovan.language.Babel;

import javax.swing.Icon;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/** Access rights of the current user on the shown object. */
public class PermissionsTab extends ObjectInfoTab
{
	public PermissionsTab(ObjectInfoModel model)
	{
		super(TabType.Permissions, model);
	}

	@Override
	public String getTitle()
	{
		return Babel.getInstance().getLanguageBundle().getString("InfoPanel.permissions");
	}

	@Override
	public Icon getIcon()
	{
		return new HiDpiIcon(URLS.createURL("icon:t16/lock.png"));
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
		setRows("InfoPanel.user", ExtensionFramework.getStore().getCurrentUser().getName(), "InfoPanel.access",
				Babel.getInstance().getLanguageBundle()
						.getString(o.isReadOnly() ? "InfoPanel.readOnly" : "InfoPanel.readWrite"));
		return true;
	}

	@Override
	public void disableUserInteraction()
	{
	}
}
