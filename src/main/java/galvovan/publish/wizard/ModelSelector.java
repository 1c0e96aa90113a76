/*
 * Swing panel that lets the user export either every model in the current workspace or a
 * hand-picked subset, which can be widened by breakdowns. A chooser widget comes from a
 * WidgetFactory service bound through OSGi and is placed in chooserPanel on the event dispatch
 * thread. load() fetches every model ID on a SwingWorker, then sets the loaded flag and notifies
 * the listener. retrieveSelectedModels asks the chooser for its picks asynchronously and reports
 * the IDs through the given callback. When the all-models button is selected it uses allModelIDs
 * instead, so load should have finished before that case can report anything.
 */
package galvovan.publish.wizard;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.dynamicjava.osgi.service_binding_utils.OsgiServiceBinder;
import org.dynamicjava.osgi.service_binding_utils.ServiceFilter;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.ui.widgets.ChooserCallback;
import se.pelrabex.extensions.ui.widgets.MultiChooserWidget;
import se.pelrabex.extensions.ui.widgets.WidgetFactory;
import se.pelrabex.mt.ui.laf.UIColorScheme;

/**
 * A component used to select models which will be included in a wizard.
 * 
 * This component lets users select all models in a workspace or a subset.
 *
 */

public class ModelSelector extends javax.swing.JPanel {

	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

        /** Model IDs for all models in the workspace. */
        private Set<Long> allModelIDs;
        
        /**
         * Set only after a successful load; a failed load leaves it false.
         */
        private boolean loaded = false;
        /**
         * Optional; it is notified on the event dispatch thread after each successful load.
         */
        private ModelSelectorListener listener;
	/**
	 * Null until the factory service is bound and yields a widget; retrieveSelectedModels calls it
	 * directly, so it must be set by then.
	 */
	private MultiChooserWidget<MTModelHeader> modelChooser;

	/** Creates new form ModelSelector */
	public ModelSelector(boolean includeRunnableModels) {
		initComponents();
                
                // Stays empty until load finishes, so an all-models retrieval before then reports
                // no IDs.
                allModelIDs = new HashSet<Long>();
		// The chooser is hidden because all models starts selected; later switches go through the
		// item listener.
		chooserPanel.setVisible(!allModelsButton.isSelected());

		OsgiServiceBinder binder = new OsgiServiceBinder(ExtensionFramework.getContext());
		// The binder calls setWidgetFactory by name when a matching service is available; that
		// method copes with being called off the event dispatch thread.
		binder.bind(this, "setWidgetFactory", ServiceFilter.forInterface(WidgetFactory.class.getName()));
	}

       public void dispose() {
           // Does nothing when no chooser was ever created.
           if (modelChooser != null) {
               modelChooser.reset();
           }
       }

	/** Called when the widget factory service is bound; sets up the model chooser. */
	public void setWidgetFactory(final WidgetFactory widgets) {
		Runnable runner = new Runnable() {
			public void run() {
				// Clearing first lets a rebind replace the old chooser instead of adding a second
				// one; with a null factory the panel is left empty.
				chooserPanel.removeAll();

				if (widgets != null) {
					modelChooser = widgets.getMultiChooserWidget(MTModelHeader.class);
					// Only a non-null widget is installed; its first child is cast to JComponent
					// and framed with the scheme's border colour before the component is centred.
					if (modelChooser != null) {
						((JComponent) modelChooser.getChooserComponent().getComponents()[0]).setBorder(BorderFactory.createLineBorder(UIColorScheme.PELRABEX_BORDER_COLOR));
						chooserPanel.add(modelChooser.getChooserComponent(), BorderLayout.CENTER);
					}
				}
			}
		};
		// Swing components must only be changed on the event dispatch thread, so calls from other
		// threads are queued there.
		if (SwingUtilities.isEventDispatchThread()) runner.run();
		else SwingUtilities.invokeLater(runner);
	}

	/** Tells whether to include breakdowns of the selected models in the export. */
	public void setFollowBreakdowns(boolean follow) {
		// The checkbox stays disabled while all models is selected, but its value still applies
		// once a subset is chosen.
		followBreakdownsButton.setSelected(follow);
	}

        public void setModelSelectorListener(ModelSelectorListener listener) {
            this.listener = listener;
        }
        
	/** Tells whether all models are to be exported. */
	public boolean isExportAll() {
		return allModelsButton.isSelected();
	}

	/** Tells whether breakdowns of the selected models are included in the export. */
	public boolean isFollowingBreakdowns() {
		return followBreakdownsButton.isSelected();
	}

        /** @return true if loading is finished. */
        public boolean isLoaded() {
            return loaded;
        }
        
        /** Starts the loading in a background thread. */
        public void load() {
             // Each call starts a new worker; whichever finishes last sets allModelIDs.
             new LoadWorker().execute();
        }
        
	/**
	 * Retrieve the models chosen by the user. All selected models are included and, when
	 * following breakdowns, any sub models linked <i>from</i> the main ones.
	 */
	public void retrieveSelectedModels(final ChooserCallback<Long> callback) throws IllegalStateException {
                // Wraps the caller's callback, because the chooser reports headers and the caller
                // wants IDs.
                ChooserCallback<MTModelHeader> decorator = new ChooserCallback<MTModelHeader>() {
                    @Override
                    public void done(List<MTModelHeader> chosenValue) {
                        List<Long> result = new ArrayList<Long>();
                        // The radio buttons are read when the chooser answers, not when this
                        // method is called.
                        if (allModelsButton.isSelected()) {
                            result.addAll(allModelIDs);
                        } else {
                            // A set is used, so several chosen headers with the same ID collapse
                            // into one entry.
                            HashSet<Long> userSelectedModels = new HashSet<Long>();
                            for (MTModelHeader model : chosenValue) {
                                userSelectedModels.add(model.getID());
                            }
                            if (followBreakdownsButton.isSelected()) {
                                // As the method's doc says, this adds the sub models linked from
                                // the picked ones.
                                Set<Long> includingBreakdowns = getSubset(userSelectedModels);
                                result.addAll(includingBreakdowns);
                            } else {
                                result.addAll(userSelectedModels);
                            }
                        }
                        // The list order follows hash-set iteration, not the order the user
                        // picked.
                        callback.done(result);
                    }
                };
                // The chooser is asked even when all models is selected, since the result is only
                // delivered through its callback.
                modelChooser.findChosenValues(decorator);
        }
	
	/** Returns an expanded subset of the selected models. */
	protected Set<Long> getSubset(Set<Long> modelIdList) {
		// Copied into a new HashSet, so callers get a mutable set whatever collection the
		// workspace returns.
		Set<Long> result = new HashSet<Long>();
		result.addAll(ExtensionFramework.getStore().getCurrentWorkspace().findSubset(modelIdList));
		return result;
	}
        
        /**
         * Lets the owner learn when load() has finished.
         */
        public interface ModelSelectorListener {
            void loadCompleted();
        }
        
        /** Load models in the worker thread. */
        private class LoadWorker extends SwingWorker<Collection<Long>, Void> {

            @Override
            protected Collection<Long> doInBackground() throws Exception {
                // Keeps the workspace query off the event dispatch thread.
                return ExtensionFramework.getStore().getCurrentWorkspace().findModelIDs();
            }

            @Override
            protected void done() {
                try {
                    // done() runs on the event dispatch thread, so the fields and listener are
                    // updated there; get() rethrows any failure from the query.
                    allModelIDs = new HashSet<Long>(get());
                    loaded = true;
                    if (listener != null) {
                        listener.loadCompleted();
                    }
                } catch (InterruptedException ex) {
                    // On failure the error is logged, loaded stays false and the listener is not
                    // called.
                    Logger.getLogger(ModelSelector.class.getName()).log(Level.SEVERE, null, ex);
                } catch (ExecutionException ex) {
                    Logger.getLogger(ModelSelector.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            
        }

	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    buttonGroup1 = new javax.swing.ButtonGroup();
    allModelsButton = new javax.swing.JRadioButton();
    subsetButton = new javax.swing.JRadioButton();
    followBreakdownsButton = new javax.swing.JCheckBox();
    chooserPanel = new javax.swing.JPanel();

    buttonGroup1.add(allModelsButton);
    // Default mode is all models, which matches the hidden chooser and the disabled checkbox.
    allModelsButton.setSelected(true);
    allModelsButton.setText(langBundle.getString("All_models"));
    allModelsButton.setBorder(null);
    allModelsButton.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        allModelsButtonItemStateChanged(evt);
      }
    });

    buttonGroup1.add(subsetButton);
    subsetButton.setText(langBundle.getString("Subset_of_models"));
    subsetButton.setBorder(null);

    // Breakdowns are followed by default, but the box only becomes usable once the subset button
    // is chosen.
    followBreakdownsButton.setSelected(true);
    followBreakdownsButton.setText(langBundle.getString("Follow_breakdowns"));
    followBreakdownsButton.setBorder(null);
    followBreakdownsButton.setEnabled(false);

    chooserPanel.setLayout(new java.awt.BorderLayout());

    // The chooser panel grows to fill the remaining width and height; 478 and 295 are its
    // preferred sizes in pixels.
    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addGap(0, 0, 0)
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(chooserPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 478, Short.MAX_VALUE)
          .addGroup(layout.createSequentialGroup()
            .addComponent(subsetButton)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 270, Short.MAX_VALUE)
            .addComponent(followBreakdownsButton))
          .addComponent(allModelsButton))
        .addGap(0, 0, 0))
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addComponent(allModelsButton)
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(subsetButton)
          .addComponent(followBreakdownsButton))
        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
        .addComponent(chooserPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 295, Short.MAX_VALUE)
        .addContainerGap())
    );
  }// </editor-fold>//GEN-END:initComponents

  private void allModelsButtonItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_allModelsButtonItemStateChanged
    // A deselected all-models button means the subset button took over in the group, so the
    // chooser is shown and the checkbox enabled; selecting all models again hides and disables
    // them.
    boolean enable = evt.getStateChange() == ItemEvent.DESELECTED;
    chooserPanel.setVisible(enable);
    followBreakdownsButton.setEnabled(evt.getStateChange() == ItemEvent.DESELECTED);
  }//GEN-LAST:event_allModelsButtonItemStateChanged
	// Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JRadioButton allModelsButton;
  /**
   * Keeps the two radio buttons mutually exclusive.
   */
  private javax.swing.ButtonGroup buttonGroup1;
  private javax.swing.JPanel chooserPanel;
  private javax.swing.JCheckBox followBreakdownsButton;
  private javax.swing.JRadioButton subsetButton;
  // End of variables declaration//GEN-END:variables
}
