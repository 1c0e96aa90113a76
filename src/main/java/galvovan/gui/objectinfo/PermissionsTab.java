/*
 * Shows two label/value rows for a data object: the store's current user name, and a localized
 * text saying whether the object is read-only or read-write.
 */
package galvovan.gui.objectinfo;

import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;
import galvovan.language.Babel;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTDataObject;

/** Access rights of the current user on the shown object. */
public class PermissionsTab extends BasicInfoTab
{
	public PermissionsTab(ObjectInfoModel model)
	{
		super(TabType.Permissions, model, "InfoPanel.permissions", "lock.png", true);
	}

	@Override
	public boolean updateInfo(Object data, int resultSize)
	{
		MTDataObject o = (MTDataObject) data;
		// Keys and values alternate in the call. The access text is looked up by key in the
		// language bundle, so a missing key makes getString throw. The method returns true for any
		// object that casts.
		setRows("InfoPanel.user", ExtensionFramework.getStore().getCurrentUser().getName(), "InfoPanel.access",
				Babel.getInstance().getLanguageBundle()
						.getString(o.isReadOnly() ? "InfoPanel.readOnly" : "InfoPanel.readWrite"));
		return true;
	}
}
