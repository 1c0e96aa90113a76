/*
 * Acts as the single coordinator that turns binder page events, modeling selections and store
 * changes into info loads on an ObjectInfoModel, shown by an ObjectInfoPanel inside a scroll pane.
 * The constructor builds the model on a single-thread executor, registers this object as a
 * selection service and subscribes to store and preference events; most of those call reset(),
 * while model and symbol change events reload the current object when its ID matches. init must
 * run before getPanel returns a component, because it builds the scroll pane, listens to the
 * binder and does the first reset. Every load passes the shared visibleTabs list, which reset
 * derives from profile preferences and repository configuration.
 */
package galvovan.gui.objectinfo;

import galvovan.Application;
import galvovan.ApplicationPreference;
import galvovan.ApplicationProfileDudemeister;
import galvovan.RepositoryConfigurationDudemeister;
import galvovan.gui.objectinfo.ObjectInfoModel.State;
import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;

import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTAttributeType;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTRepository;
import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTSymbol;
import se.pelrabex.extensions.store.MTSymbolStoreAdapter;
import se.pelrabex.extensions.store.MTWorkspaceHeader;
import se.pelrabex.extensions.store.event.MTAttributeTypeListener;
import se.pelrabex.extensions.store.event.MTLanguageListener;
import se.pelrabex.extensions.store.event.MTModelStoreAdapter;
import se.pelrabex.extensions.store.event.MTRepositoryStateListener;
import se.pelrabex.extensions.store.event.ModelChangeEvent;
import se.pelrabex.extensions.store.event.SymbolChangeEvent;
import se.pelrabex.extensions.ui.Binder;
import se.pelrabex.extensions.ui.BinderEvent;
import se.pelrabex.extensions.ui.BinderListener;
import se.pelrabex.extensions.ui.SidebarSettings;
import se.pelrabex.extensions.ui.modeling.Selection;
import se.pelrabex.extensions.ui.modeling.SelectionListener;
import se.pelrabex.mt.shell.modeling.ModelingModel;
import se.pelrabex.mt.shell.modeling.ModelingModelAdapter;
import se.pelrabex.mt.shell.modeling.ModelingModelEvent;
import se.pelrabex.mt.shell.modeling.impl.ModelingPage;

/**
 * Loads info depending on what is selected in the binder or modeling trees. The
 * processing is done in a background thread.
 * 
 */
public class ObjectInfoManager extends ModelingModelAdapter implements
		BinderListener, PropertyChangeListener, SelectionListener
{
	/**
	 * Created eagerly, so the constructor runs when this class is first initialized, and the store
	 * and services it registers with are touched at that moment.
	 */
	private static ObjectInfoManager instance = new ObjectInfoManager();

	public static ObjectInfoManager instance()
	{
		return instance;
	}

	private ObjectInfoModel model;

	/**
	 * Rebuilt in place by reset and passed to every load; ObjectInfoModel copies it before its
	 * background task reads it.
	 */
	private List<TabType> visibleTabs = new ArrayList<TabType>();

	private ObjectInfoPanel objectInfoPanel;

	private JScrollPane scrollPane;

	/**
	 * Set only at the end of init, after the scroll pane exists and the first reset has run.
	 */
	private boolean initialized = false;

	private PropertyChangeListener tabOrderListener;

	/**
	 * The single-thread executor makes tab-loading tasks run one at a time, in the order they are
	 * submitted.
	 */
	private ObjectInfoManager()
	{
		model = new ObjectInfoModel(ExtensionFramework.getStore(),
				Executors.newSingleThreadExecutor());

		ExtensionFramework.registerService(SelectionListener.class.getName(),
				this, null);

		objectInfoPanel = new ObjectInfoPanel(model);

		// Listeners for reloading reference data
		ExtensionFramework.getStore().addMTAttributeTypeListener(
				new MTAttributeTypeListener()
				{
					@Override
					public void attributeTypeAdded(MTAttributeType type,
							MTRepository repository)
					{

					}

					@Override
					public void attributeTypeRemoved(MTAttributeType type,
							MTRepository repository)
					{

					}

					// Only a changed attribute type resets; additions and removals leave the cache
					// and current object alone.
					@Override
					public void attributeTypeChanged(MTAttributeType type,
							MTRepository repository)
					{
						reset();
					}
				});

		ExtensionFramework.getStore().addRepositoryStateListener(
				new MTRepositoryStateListener()
				{
					@Override
					public void repositoryOpened(MTRepositoryHeader repository,
							MTWorkspaceHeader workspace)
					{
					}

					// Opening a workspace or closing a repository resets, so the revision,
					// permission and list flags are read again from the repository configuration.
					@Override
					public void workspaceOpened(MTWorkspaceHeader workspace)
					{
						reset();
					}

					@Override
					public void repositoryClosing(MTRepositoryHeader repository,
							MTWorkspaceHeader workspace)
					{
						reset();
					}
				});

		ExtensionFramework.getStore().addLanguageListener(new MTLanguageListener()
		{
			// Adding or removing a language resets; edits and changes of the active language are
			// ignored here.
			@Override
			public void languageAdded(MTLanguage language)
			{
				reset();				
			}

			@Override
			public void languageEdited(MTLanguage language)
			{				
			}

			@Override
			public void languageRemoved(MTLanguage language)
			{
				reset();				
			}

			@Override
			public void languageChanged(MTLanguage oldLanguage,
					MTLanguage newLanguage)
			{				
			}			
		});
		
		ExtensionFramework.getStore().getModelStore()
				.addMTModelStoreListener(new MTModelStoreAdapter()
				{
					@Override
					public void modelChanged(MTModelHeader m,
							ModelChangeEvent event)
					{
						// The state is checked first, because in NONE the current object is null;
						// a match reloads with reload true so cached data is refreshed.
						if (model.getState() == State.MODEL && m.getID() == model
								.getCurrentObject().getID())
						{
							model.loadDataObject(model.getCurrentObject(),
									visibleTabs, true);
						}
					}
				});

		ExtensionFramework.getStore().getSymbolStore()
				.addMTSymbolStoreListener(new MTSymbolStoreAdapter()
				{
					@Override
					public void symbolChanged(MTSymbol symbol,
							SymbolChangeEvent event)
					{
						// Same rule as for models, but only while a symbol is shown.
						if (model.getState() == State.SYMBOL && symbol
								.getID() == model.getCurrentObject().getID())
						{
							model.loadDataObject(model.getCurrentObject(),
									visibleTabs, true);
						}
					}
				});

		// This listener reads visibility from the profile and clears the cache and the model; once
		// init has run, propertyChange also receives the same property.
		ApplicationProfileDudemeister.instance().addPropertyChangeListener(
				tabOrderListener = new PropertyChangeListener()
				{
					@Override
					public void propertyChange(PropertyChangeEvent evt)
					{
						if (ApplicationPreference.OrderedObjectTabTypes
								.toString().equals(evt.getPropertyName()))
						{
							reset();
						}
					}
				});
	}

	/**
	 * Must be called once before getPanel; the panel and scroll pane share the given preferred
	 * size.
	 */
	public void init(Dimension preferredSize)
	{
		objectInfoPanel.setPreferredSize(preferredSize);
		ApplicationProfileDudemeister.instance().addPropertyChangeListener(this);
		scrollPane = new JScrollPane();
		scrollPane.getViewport().setBackground(Color.WHITE);
		scrollPane.setPreferredSize(preferredSize);
		// Scrolls 10 pixels per wheel or arrow step in either direction.
		scrollPane.getVerticalScrollBar().setUnitIncrement(10);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(10);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		scrollPane.setViewportView(objectInfoPanel);
		scrollPane
				.setHorizontalScrollBarPolicy(
						JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		// From here on, page open, select and close events reach this object.
		Application.getMainFrame().getBinder().addBinderListener(this);

		// Runs before initialized is set, so the panel already has its tabs when isInitialized
		// turns true.
		reset();
		initialized = true;
	}

	/**
	 * Collects the visible tab types in profile order, then does a full reset that also clears the
	 * loader cache and the current object, so nothing is shown until the next selection or page
	 * event.
	 */
	public void reset()
	{
		List<TabType> types = new ArrayList<TabType>();
		for (OrderedObjectTabType t : ApplicationProfileDudemeister.instance()
				.getOrderedObjectTabTypes())
		{
			if (t.isVisible())
			{
				types.add(t.getType());
			}
		}

		reset(types, true);
	}

	public boolean isInitialized()
	{
		return initialized;
	}

	/**
	 * Null until init has run.
	 */
	public JComponent getPanel()
	{
		return scrollPane;
	}

	/**
	 * Returns null when the profile marks the object info panel as not editable, which leaves no
	 * settings editor.
	 */
	public SidebarSettings getSettings()
	{
		if (ApplicationProfileDudemeister.instance().getEditability(
				ApplicationPreference.ObjectInfoPanel))
		{
			return new SidebarSettings()
			{

				@Override
				public JComponent getEditorComponent()
				{
					return new ObjectInfoSettings();
				}

				@Override
				public void saveSettings(JComponent editorComponent)
				{
					if (editorComponent instanceof ObjectInfoSettings)
					{
						// Read before saving, because a reset triggered while saving would clear
						// the model's current object; the saved object is then shown again with
						// reload forced.
						MTDataObject obj = model.getCurrentObject();
						((ObjectInfoSettings) editorComponent).saveSettings();
						showInfo(obj, true);
					}
				}

				@Override
				public void discardSettings(JComponent editorComponent)
				{
				}
			};
		}
		else
		{
			return null;
		}
	}

	public void showInfo(MTDataObject obj)
	{
		showInfo(obj, false);
	}

	/**
	 * A load starts only for a different instance (compared by reference) or when reload is true;
	 * null clears the model and shrinks the panel to 10 by 10.
	 */
	public void showInfo(MTDataObject obj, boolean reload)
	{
		if (obj != null)
		{
			if (model.getCurrentObject() != obj || reload)
			{
				model.loadDataObject(obj, visibleTabs, reload);
			}
		}
		else
		{
			model.clear();
			objectInfoPanel.setPreferredSize(new Dimension(10, 10));
		}
	}

	/**
	 * Uses the same test as pageOpened, so each listener added there is removed here.
	 */
	@Override
	public void pageClosed(BinderEvent evt)
	{
		if (evt.getPage().getContent() instanceof MTCompleteModel
				&& evt.getPage() instanceof ModelingPage)
		{
			ModelingPage page = (ModelingPage) evt.getPage();
			ModelingModel m = page.getModelingModel();
			m.removeModelingModelListener(this);
		}
	}

	@Override
	public void pageOpened(BinderEvent evt)
	{
		if (evt.getPage().getContent() instanceof MTCompleteModel
				&& evt.getPage() instanceof ModelingPage)
		{
			ModelingPage page = (ModelingPage) evt.getPage();
			ModelingModel m = page.getModelingModel();
			m.addModelingModelListener(this);
		}
		// Opening a page also shows its info, the same way selecting it does.
		pageEvent(evt);
	}

	@Override
	public void pageSelected(BinderEvent evt)
	{
		pageEvent(evt);
	}

	/**
	 * Pages whose content is not a complete model clear the panel.
	 */
	private void pageEvent(BinderEvent evt)
	{
		if (evt.getPage().getContent() instanceof MTCompleteModel)
		{
			showInfo((MTCompleteModel) evt.getPage().getContent());
		}
		else
		{
			showInfo(null);
		}
	}

	/**
	 * Fills visibleTabs in place from newVisible, then drops tabs the repository does not support.
	 * For example, profile tabs Documents, Revision and Lists, with revisions off and lists on,
	 * leave Documents and Lists.
	 */
	private void reset(List<TabType> newVisible, boolean clearCacheAndModel)
	{
		visibleTabs.clear();

		// Create new copy of collection, so don't broke the original
		for (TabType t : newVisible)
		{
			visibleTabs.add(t);
		}

		// A missing configuration instance counts as disabled, which removes the feature tab.
		boolean revisionsEnabled = RepositoryConfigurationDudemeister
				.instance() != null
				&& RepositoryConfigurationDudemeister.instance()
						.isRevisions();

		if (!revisionsEnabled)
		{
			visibleTabs.remove(TabType.Revision);
		}

		boolean permissionsEnabled = RepositoryConfigurationDudemeister
				.instance() != null
				&& RepositoryConfigurationDudemeister.instance()
						.isPermissions();

		if (!permissionsEnabled)
		{
			visibleTabs.remove(TabType.Permissions);
		}

		boolean listsEnabled = RepositoryConfigurationDudemeister
				.instance() != null
				&& RepositoryConfigurationDudemeister.instance().isLists();

		if (!listsEnabled)
		{
			visibleTabs.remove(TabType.Lists);
		}

		// The panel is rebuilt with the filtered list before any cache or model clearing.
		objectInfoPanel.reset(visibleTabs);

		// propertyChange passes false, so the current object and cached tab data survive a change
		// of tab order.
		if (clearCacheAndModel)
		{
			ObjectInfoLoader.clearCache();
			model.clear();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Visibility is taken from the event's new list rather than read back from the profile.
		if (evt.getPropertyName()
				.equals(ApplicationPreference.OrderedObjectTabTypes.toString()))
		{
			List<OrderedObjectTabType> orderedTabTypes = (List<OrderedObjectTabType>) evt
					.getNewValue();

			List<TabType> visible = new ArrayList<TabType>();

			for (OrderedObjectTabType oott : orderedTabTypes)
			{
				if (oott.isVisible())
				{
					visible.add(oott.getType());
				}
			}

			reset(visible, false);

			if (model.getState() != State.NONE)
			{
				showInfo(model.getCurrentObject());
			}
		}
	}

	/**
	 * Null selections are ignored. Zero vertices or more than one (for example three selected)
	 * show the model's info; exactly one vertex shows its symbol.
	 */
	@Override
	public void selectionChanged(Selection newSelection)
	{
		// Handles selection via selection listener
		if (newSelection == null)
		{
			return;
		}

		Collection<MTCompleteVertex> vertices = newSelection.getVertices();
		if (vertices.isEmpty() || vertices.size() > 1)
		{
			showInfo(newSelection.getModel());
		}
		else
		{
			MTCompleteVertex vertex = vertices.iterator().next();
			showInfo(vertex.getSymbol());
		}
	}

	@Override
	public void languageChanged(ModelingModelEvent evt)
	{
		refresh(evt);
	}

	/**
	 * Reloads only while a model is shown and the loaded model data equals the content of the
	 * binder's selected page.
	 */
	@Override
	public void modelLoaded(ModelingModelEvent evt)
	{
		if (evt.getID() == ModelingModelEvent.MODEL_LOADED)
		{
			Binder binder = ExtensionFramework.getService(Binder.class);
			if (model.getState() == State.MODEL && evt.getSource()
					.getModelData().equals(binder.getSelectedPage().getContent()))
			{
				model.loadDataObject(evt.getSource().getModelData(),
						visibleTabs, true);
			}
		}
	}

	/**
	 * Only symbols reload on a language change, with reload false, so cached tab data may be
	 * reused.
	 */
	private void refresh(ModelingModelEvent evt)
	{
		if (evt.getID() == ModelingModelEvent.LANGUAGE_CHANGED)
		{
			if (model.getState() == State.SYMBOL)
			{
				model.loadDataObject(model.getCurrentObject(), visibleTabs,
						false);
			}
		}
	}
}
