package galvovan.gui.objectinfo;

import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;
import galvovan.language.Babel;

import javax.swing.Icon;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/** Revision of the shown object: revision number, last editor, workspace (snapshot). */
public class RevisionTab extends ObjectInfoTab
{
	public RevisionTab(ObjectInfoModel model)
	{
		super(TabType.Revision, model);
	}

	@Override
	public String getTitle()
	{
		return Babel.getInstance().getLanguageBundle().getString("InfoPanel.revision");
	}

	@Override
	public Icon getIcon()
	{
		return new HiDpiIcon(URLS.createURL("icon:t16/clock.png"));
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
		setRows("InfoPanel.revisionNumber", o.getRevision(), "InfoPanel.modifiedBy", o.getModifiedBy(),
				"InfoPanel.workspace", ExtensionFramework.getStore().getCurrentWorkspace().getTitle());
		return true;
	}

	@Override
	public void disableUserInteraction()
	{
	}
}
