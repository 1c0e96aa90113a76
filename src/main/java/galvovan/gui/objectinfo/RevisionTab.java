/*
 * Shows three rows for a data object: its revision number, its last editor and the title of the
 * store's current workspace.
 */
package galvovan.gui.objectinfo;

import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTDataObject;

/** Revision of the shown object: revision number, last editor, workspace (snapshot). */
public class RevisionTab extends BasicInfoTab
{
	public RevisionTab(ObjectInfoModel model)
	{
		super(TabType.Revision, model, "InfoPanel.revision", "clock.png", true);
	}

	@Override
	public boolean updateInfo(Object data, int resultSize)
	{
		MTDataObject o = (MTDataObject) data;
		// The workspace comes from the store, not from the object, so every object shows the same
		// workspace title until the current workspace changes.
		setRows("InfoPanel.revisionNumber", o.getRevision(), "InfoPanel.modifiedBy", o.getModifiedBy(),
				"InfoPanel.workspace", ExtensionFramework.getStore().getCurrentWorkspace().getTitle());
		return true;
	}
}
