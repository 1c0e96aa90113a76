/*
 * Holds the model or symbol whose info is shown and loads its tab data on the executor it is
 * given. loadDataObject sets the current object and state on the caller's thread and fires
 * stateChanged right away, then queues one task that loads each requested tab in a fixed order.
 * Each finished tab reaches ObjectInfoListeners through SwingUtilities.invokeLater. A closed flag
 * guarded by a lock and updated by repository state events makes tab loads return without loading
 * while the repository is closed.
 */
package galvovan.gui.objectinfo;

import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutorService;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.extensions.store.MTModel;
import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTSymbol;
import se.pelrabex.extensions.store.MTWorkspaceHeader;
import se.pelrabex.extensions.store.event.MTRepositoryStateListener;

public class ObjectInfoModel
{
	private final MTStore store;

	private final ExecutorService service;

	/**
	 * NONE goes with a null current object; MODEL and SYMBOL are set only together with a matching
	 * current object.
	 */
	public static enum State
	{
		MODEL, SYMBOL, NONE
	}

	private final EventListenerList listeners = new EventListenerList();

	private State state = State.NONE;

	/**
	 * Written by clear, loadModel and loadSymbol without the lock, and read directly by
	 * ObjectInfoManager.
	 */
	private MTDataObject currentObject;

	public ObjectInfoModel(MTStore store, ExecutorService executorService)
	{
		this.store = store;
		this.service = executorService;

		// Tracks whether the repository is open, so no tabs load while closed
		store.addRepositoryStateListener(new MTRepositoryStateListener()
		{
			@Override
			public void repositoryOpened(MTRepositoryHeader repository,
					MTWorkspaceHeader workspace)
			{
				synchronized (lock)
				{
					closed = false;
				}
			}

			@Override
			public void repositoryClosing(MTRepositoryHeader repository,
					MTWorkspaceHeader workspace)
			{
				synchronized (lock)
				{
					closed = true;
				}
			}
		});
	}

	public State getState()
	{
		return state;
	}

	public MTDataObject getCurrentObject()
	{
		return currentObject;
	}

	public void clear()
	{
		state = State.NONE;
		currentObject = null;
		fireStateChanged();
	}

	/**
	 * Same as the three-argument form with reload false.
	 */
	public synchronized void loadDataObject(MTDataObject dao,
			Collection<TabType> visibleTabs)
	{
		loadDataObject(dao, visibleTabs, false);
	}

	public synchronized void loadDataObject(MTDataObject object,
			Collection<TabType> visibleTabs, boolean reload)
	{
		// Takes a snapshot, so later in-place changes to the caller's list, such as reset clearing
		// it, do not affect the queued task; objects that are neither model nor symbol change
		// nothing.
		visibleTabs = new ArrayList<TabType>(visibleTabs);
		if (object instanceof MTCompleteModel)
		{
			loadModel((MTCompleteModel) object, visibleTabs, reload);
		}
		else if (object instanceof MTCompleteSymbol)
		{
			loadSymbol((MTCompleteSymbol) object, visibleTabs, reload);
		}
	}

	/**
	 * Captures the current object now, so a later selection does not redirect this task; the cache
	 * is always refreshed, and nothing happens while the state is NONE.
	 */
	public synchronized void reloadTab(final TabType type,
			final boolean limitResults)
	{
		final MTDataObject object = getCurrentObject();
		if (state != State.NONE)
		{
			service.execute(new Runnable()
			{
				@Override
				public void run()
				{
					reloadTab(object, type, true, limitResults);
				}
			});
		}
	}

	public void addObjectInfoListener(ObjectInfoListener l)
	{
		listeners.add(ObjectInfoListener.class, l);
	}

	public void removeObjectInfoListener(ObjectInfoListener l)
	{
		listeners.remove(ObjectInfoListener.class, l);
	}

	/**
	 * A new loader is made for every tab load and never reused.
	 */
	protected ObjectInfoLoader createModelLoader(MTCompleteModel model)
	{
		return new ObjectInfoLoader(store, model);
	}

	protected ObjectInfoLoader createSymbolLoader(MTCompleteSymbol symbol)
	{
		return new ObjectInfoLoader(store, symbol);
	}

	/**
	 * Runs synchronously on the caller's thread with event ID 0.
	 */
	private void fireStateChanged()
	{
		ObjectInfoEvent evt = new ObjectInfoEvent(this,
				0, getCurrentObject(), state);
		for (ObjectInfoListener l : listeners
				.getListeners(ObjectInfoListener.class))
		{
			l.stateChanged(evt);
		}
	}

	private void fireInfoModelLoaded(final MTModel model,
			final TabType tabType, final Object data, final int resultSize)
	{
		SwingUtilities.invokeLater(new Runnable()
		{

			@Override
			public void run()
			{
				// The state field is read when this runs on the event thread, not when loading
				// finished, so the event carries the state at delivery time.
				ObjectInfoEvent evt = new ObjectInfoEvent(ObjectInfoModel.this,
						1, model, state, tabType,
						data, resultSize);
				for (ObjectInfoListener l : listeners
						.getListeners(ObjectInfoListener.class))
				{
					l.infoLoaded(evt);
				}
			}
		});
	}

	private void fireInfoModelLoaded(final MTSymbol symbol,
			final TabType tabType, final Object data, final int resultSize)
	{
		SwingUtilities.invokeLater(new Runnable()
		{

			@Override
			public void run()
			{
				ObjectInfoEvent evt = new ObjectInfoEvent(ObjectInfoModel.this,
						1, symbol, state, tabType,
						data, resultSize);
				for (ObjectInfoListener l : listeners
						.getListeners(ObjectInfoListener.class))
				{
					l.infoLoaded(evt);
				}
			}
		});
	}

	private void loadSymbol(final MTCompleteSymbol symbol,
			final Collection<TabType> visibleTabs, final boolean reload)
	{
		currentObject = symbol;
		state = State.SYMBOL;
		fireStateChanged();

		// Symbol tabs load in this fixed order with results limited; any other tab types in the
		// list are not loaded here.
		service.execute(new Runnable()
		{
			@Override
			public void run()
			{
				if (visibleTabs.contains(TabType.Participates))
				{
					reloadTab(symbol, TabType.Participates, reload, true);
				}
				if (visibleTabs.contains(TabType.ResponsibleFor))
				{
					reloadTab(symbol, TabType.ResponsibleFor, reload, true);
				}
				if (visibleTabs.contains(TabType.Relationships))
				{
					reloadTab(symbol, TabType.Relationships, reload, true);
				}
				if (visibleTabs.contains(TabType.Documents))
				{
					reloadTab(symbol, TabType.Documents, reload, true);
				}
				if (visibleTabs.contains(TabType.Descriptions))
				{
					reloadTab(symbol, TabType.Descriptions, reload, true);
				}

				if (visibleTabs.contains(TabType.Lists))
				{
					reloadTab(symbol, TabType.Lists, reload, true);
				}
			}
		});
	}

	private void loadModel(final MTCompleteModel model,
			final Collection<TabType> visibleTabs, final boolean reload)
	{
		currentObject = model;
		state = State.MODEL;
		fireStateChanged();

		// Only the Documents and Descriptions tabs are loaded for models.
		service.execute(new Runnable()
		{
			@Override
			public void run()
			{
				if (visibleTabs.contains(TabType.Documents))
				{
					reloadTab(model, TabType.Documents, reload, true);
				}
				if (visibleTabs.contains(TabType.Descriptions))
				{
					reloadTab(model, TabType.Descriptions, reload, true);
				}
			}
		});
	}

	/**
	 * Guards closed, and because loads run while holding it, a repositoryClosing event waits until
	 * any tab load in progress has finished.
	 */
	private final Object lock = new Object();

	private boolean closed = false;

	/**
	 * The lock is reentrant, so the typed overloads may take it again and check closed a second
	 * time.
	 */
	private void reloadTab(MTDataObject object, TabType tabType,
			boolean refreshCache, boolean limitResults)
	{
		synchronized (lock)
		{
			if (closed)
			{
				return;
			}

			if (object instanceof MTCompleteModel)
			{
				reloadTab((MTCompleteModel) object, tabType, refreshCache,
						limitResults);
			}
			else if (object instanceof MTCompleteSymbol)
			{
				reloadTab((MTCompleteSymbol) object, tabType, refreshCache,
						limitResults);
			}
		}
	}

	private void reloadTab(MTCompleteModel model, TabType tabType,
			boolean refreshCache, boolean limitResults)
	{
		synchronized (lock)
		{
			if (closed)
			{
				return;
			}

			ObjectInfoLoader loader = createModelLoader(model);
			Object data = loader.loadTab(tabType, refreshCache, limitResults);
			// The result size is read after loadTab and sent with the data, so listeners get both
			// together.
			int resultSize = loader.getResultSize();
			fireInfoModelLoaded(model, tabType, data, resultSize);
		}
	}

	private void reloadTab(MTCompleteSymbol symbol, TabType tabType,
			boolean refreshCache, boolean limitResults)
	{
		synchronized (lock)
		{
			if (closed)
			{
				return;
			}

			ObjectInfoLoader loader = createSymbolLoader(symbol);
			Object data = loader.loadTab(tabType, refreshCache, limitResults);
			int resultSize = loader.getResultSize();
			fireInfoModelLoaded(symbol, tabType, data, resultSize);
		}
	}
}
