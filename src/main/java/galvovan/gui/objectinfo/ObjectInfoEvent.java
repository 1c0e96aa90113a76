/*
 * Carries one notification from ObjectInfoModel. A state change uses the short constructor,
 * leaving tab type and data null and result size 0, while a loaded-tab event also names the tab
 * type, its data and its result size.
 */
package galvovan.gui.objectinfo;

import galvovan.gui.objectinfo.ObjectInfoModel.State;
import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;

import java.util.EventObject;

import se.pelrabex.extensions.store.MTDataObject;

/** Event of the ObjectInfoModel: id 0 = state changed, 1 = info of one tab loaded. */
public class ObjectInfoEvent extends EventObject
{
	private final int id;
	private final MTDataObject object;
	private final State state;
	private final TabType tabType;
	private final Object data;
	private final int resultSize;

	public ObjectInfoEvent(Object source, int id, MTDataObject object, State state)
	{
		this(source, id, object, state, null, null, 0);
	}

	public ObjectInfoEvent(Object source, int id, MTDataObject object, State state, TabType tabType, Object data,
			int resultSize)
	{
		super(source);
		this.id = id;
		this.object = object;
		this.state = state;
		this.tabType = tabType;
		// Typed per tab; DecoratorTab hands it unchanged to the tab's updateInfo, which casts it.
		this.data = data;
		this.resultSize = resultSize;
	}

	public int getID()
	{
		return id;
	}

	public MTDataObject getObject()
	{
		return object;
	}

	public State getState()
	{
		return state;
	}

	public TabType getTabType()
	{
		return tabType;
	}

	public Object getData()
	{
		return data;
	}

	public int getResultSize()
	{
		return resultSize;
	}
}
