/*
 * Fixes title key, icon file and preload flag at construction and answers the ObjectInfoTab
 * queries from them, leaving updateInfo to subclasses.
 */
package galvovan.gui.objectinfo;

import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;
import galvovan.language.Babel;

import javax.swing.Icon;

import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.laf.HiDpiIcon;

/** A tab titled by a bundle key, with an icon:t16 icon and no user interaction to disable. */
public abstract class BasicInfoTab extends ObjectInfoTab
{
	private final String titleKey;
	private final String icon;
	private final boolean preLoaded;

	protected BasicInfoTab(TabType type, ObjectInfoModel model, String titleKey, String icon, boolean preLoaded)
	{
		super(type, model);
		this.titleKey = titleKey;
		this.icon = icon;
		this.preLoaded = preLoaded;
	}

	@Override
	public String getTitle()
	{
		// A subclass passing a null key must override this, as ResourceBundle.getString rejects
		// null.
		return Babel.getInstance().getLanguageBundle().getString(titleKey);
	}

	@Override
	public Icon getIcon()
	{
		// icon is a file name such as document_text.png, resolved under icon:t16/.
		return new HiDpiIcon(URLS.createURL("icon:t16/" + icon));
	}

	@Override
	public boolean isPreLoaded()
	{
		return preLoaded;
	}

	@Override
	public void disableUserInteraction()
	{
	}
}
