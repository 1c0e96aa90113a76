/*
 * Shows four label/value rows for a data object: its type name, id, creation date and change date.
 */
package galvovan.gui.objectinfo;

import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;

import se.pelrabex.extensions.store.MTDataObject;

/** General properties of the shown object: type, id, creation and change dates. */
public class PropertiesTab extends BasicInfoTab
{
	public PropertiesTab(ObjectInfoModel model)
	{
		super(TabType.Properties, model, "InfoPanel.properties", "preferences.png", true);
	}

	@Override
	public boolean updateInfo(Object data, int resultSize)
	{
		MTDataObject o = (MTDataObject) data;
		// Keys and values alternate in the call. Only the type id is turned into text, through
		// typeName. The id and both dates are passed exactly as the object returns them.
		setRows("InfoPanel.type", typeName(o.getTypeID()), "InfoPanel.id", o.getID(), "InfoPanel.created",
				o.getCreated(), "InfoPanel.modified", o.getModified());
		return true;
	}
}
