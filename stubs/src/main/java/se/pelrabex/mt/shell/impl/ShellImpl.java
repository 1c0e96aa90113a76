// Stand-in for the modeling shell (not in the tree): opens models as binder pages, documents and object editors,
// shows the main window, and reloads open pages when the store tells of changes.
package se.pelrabex.mt.shell.impl;

import galvovan.Application;
import galvovan.util.ExceptionHandler;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.extensions.store.MTDocumentHeader;
import se.pelrabex.extensions.store.MTLanguage;
import se.pelrabex.extensions.store.MTLayerType;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.store.MTRepositoryHeader;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.MTSymbol;
import se.pelrabex.extensions.store.MTSymbolStoreAdapter;
import se.pelrabex.extensions.store.MTWorkspaceHeader;
import se.pelrabex.extensions.store.event.MTLanguageListener;
import se.pelrabex.extensions.store.event.MTModelStoreAdapter;
import se.pelrabex.extensions.store.event.MTRepositoryStateListener;
import se.pelrabex.extensions.store.event.ModelChangeEvent;
import se.pelrabex.extensions.store.event.SymbolChangeEvent;
import se.pelrabex.extensions.ui.Page;
import se.pelrabex.extensions.ui.Shell;
import se.pelrabex.mt.shell.modeling.ModelingModelEvent;
import se.pelrabex.mt.shell.modeling.impl.ModelingModelImpl;
import se.pelrabex.mt.shell.modeling.impl.ModelingPage;

public class ShellImpl implements Shell {

	private final BinderImpl binder;
	private boolean listening;

	ShellImpl(BinderImpl binder) {
		this.binder = binder;
	}

	@Override
	public void showMainWindow() {
		onEDT(() -> {
			listen();
			Application.showMainFrame();
			if (binder.findAllPages().isEmpty()) {
				ModelsPage models = new ModelsPage(this);
				binder.addPage(models, models.getTitle(), models.getComponent(), false);
				binder.selectPage(models);
			}
		});
	}

	@Override
	public void open(Object object) {
		onEDT(() -> {
			if (object instanceof MTDocumentHeader) {
				Editors.editDocument((MTDocumentHeader) object);
				return;
			}
			MTModelHeader header = (MTModelHeader) object;
			ModelingPage page = findPage(header.getID());
			if (page != null) {
				binder.selectPage(page);
				return;
			}
			MTStore store = ExtensionFramework.getStore();
			inBackground(() -> {
				MTCompleteModel model = header instanceof MTCompleteModel ? (MTCompleteModel) header : header.load();
				List<MTLayerType> layers = store.getCurrentRepository().findLayerTypes(model.getTypeID());
				return new ModelingModelImpl(model, layers);
			}, modelingModel -> {
				ModelingPage newPage = new ModelingPage(modelingModel);
				binder.addPage(newPage, modelingModel.getModelData().getTitle(), new JScrollPane(newPage), true);
				modelingModel.fire(ModelingModelEvent.MODEL_LOADED);
				binder.selectPage(newPage);
			});
		});
	}

	@Override
	public void edit(MTDataObject object, int x, int y, String page) {
		onEDT(() -> Editors.editObject(object, page));
	}

	private ModelingPage findPage(long modelId) {
		for (Page p : binder.findAllPages())
			if (p instanceof ModelingPage && ((MTCompleteModel) p.getContent()).getID() == modelId)
				return (ModelingPage) p;
		return null;
	}

	private void reload(ModelingPage page, boolean languageChanged) {
		MTCompleteModel old = (MTCompleteModel) page.getContent();
		inBackground(old::load, model -> {
			if (!binder.findAllPages().contains(page))
				return;
			((ModelingModelImpl) page.getModelingModel()).reload(model, languageChanged);
			binder.setTitle(page, model.getTitle());
		});
	}

	private void refreshModelsPage() {
		binder.findAllPages().stream().filter(p -> p instanceof ModelsPage).forEach(p -> ((ModelsPage) p).refresh());
	}

	/** Registers with the store once: closes the pages when the repository closes, reloads them when they change. */
	private void listen() {
		if (listening)
			return;
		listening = true;
		MTStore store = ExtensionFramework.getStore();
		store.addRepositoryStateListener(new MTRepositoryStateListener() {
			@Override
			public void repositoryOpened(MTRepositoryHeader repository, MTWorkspaceHeader workspace) {
			}

			@Override
			public void workspaceOpened(MTWorkspaceHeader workspace) {
				for (Page p : binder.findAllPages())
					if (p instanceof ModelingPage)
						binder.closePage(p);
				refreshModelsPage();
			}

			@Override
			public void repositoryClosing(MTRepositoryHeader repository, MTWorkspaceHeader workspace) {
				binder.closeAll();
			}
		});
		store.getModelStore().addMTModelStoreListener(new MTModelStoreAdapter() {
			@Override
			public void modelChanged(MTModelHeader model, ModelChangeEvent event) {
				ModelingPage page = findPage(model.getID());
				if (page != null)
					reload(page, false);
				refreshModelsPage();
			}
		});
		store.getSymbolStore().addMTSymbolStoreListener(new MTSymbolStoreAdapter() {
			@Override
			public void symbolChanged(MTSymbol symbol, SymbolChangeEvent event) {
				for (Page p : binder.findAllPages()) {
					if (!(p instanceof ModelingPage))
						continue;
					for (MTCompleteVertex v : ((MTCompleteModel) p.getContent()).getVertices()) {
						if (v.getSymbol().getID() == symbol.getID()) {
							reload((ModelingPage) p, false);
							break;
						}
					}
				}
			}
		});
		store.addLanguageListener(new MTLanguageListener() {
			@Override
			public void languageAdded(MTLanguage language) {
			}

			@Override
			public void languageEdited(MTLanguage language) {
			}

			@Override
			public void languageRemoved(MTLanguage language) {
			}

			@Override
			public void languageChanged(MTLanguage oldLanguage, MTLanguage newLanguage) {
				for (Page p : binder.findAllPages())
					if (p instanceof ModelingPage)
						reload((ModelingPage) p, true);
				refreshModelsPage();
			}
		});
	}

	static void onEDT(Runnable r) {
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	/** Runs a store call off the event thread; errors go to the ExceptionHandler. */
	public static void inBackground(Runnable work) {
		inBackground(() -> {
			work.run();
			return null;
		}, result -> {
		});
	}

	/** Runs a store call off the event thread and hands its result to {@code done} on the event thread. */
	public static <T> void inBackground(Callable<T> work, Consumer<T> done) {
		new SwingWorker<T, Void>() {
			@Override
			protected T doInBackground() throws Exception {
				return work.call();
			}

			@Override
			protected void done() {
				try {
					done.accept(get());
				} catch (ExecutionException ex) {
					ExceptionHandler.show(ex.getCause());
				} catch (InterruptedException ex) {
					Logger.getLogger(ShellImpl.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}.execute();
	}
}
