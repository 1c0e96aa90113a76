// Stand-in for the widget plug-in (not in the tree): a WidgetFactory whose multi-chooser lists the models of the
// open workspace and hands back the ones the user selected.
package se.pelrabex.mt.widgets;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.ui.widgets.ChooserCallback;
import se.pelrabex.extensions.ui.widgets.MultiChooserWidget;
import se.pelrabex.extensions.ui.widgets.WidgetFactory;

public class ModelWidgetFactory implements WidgetFactory {

	@SuppressWarnings("unchecked")
	@Override
	public <T> MultiChooserWidget<T> getMultiChooserWidget(Class<T> type) {
		if (type != MTModelHeader.class) {
			throw new IllegalArgumentException("No chooser for " + type.getName());
		}
		return (MultiChooserWidget<T>) new ModelChooser();
	}

	/** A list of the workspace's models, sorted by title, with multiple selection. */
	static class ModelChooser implements MultiChooserWidget<MTModelHeader> {

		private final DefaultListModel<MTModelHeader> models = new DefaultListModel<>();
		private final JList<MTModelHeader> list = new JList<>(models);
		private final JPanel panel = new JPanel(new BorderLayout());

		ModelChooser() {
			list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			list.setCellRenderer(new DefaultListCellRenderer() {
				@Override
				public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean sel, boolean focus) {
					return super.getListCellRendererComponent(l, ((MTModelHeader) value).getTitle(), index, sel, focus);
				}
			});
			panel.add(new JScrollPane(list), BorderLayout.CENTER);
			new SwingWorker<List<MTModelHeader>, Void>() {
				@Override
				protected List<MTModelHeader> doInBackground() {
					List<MTModelHeader> found = ExtensionFramework.getStore().getModelStore().findModelHeaders();
					found.sort(Comparator.comparing(MTModelHeader::getTitle, String.CASE_INSENSITIVE_ORDER));
					return found;
				}

				@Override
				protected void done() {
					try {
						get().forEach(models::addElement);
					} catch (Exception ex) {
						throw new IllegalStateException(ex);
					}
				}
			}.execute();
		}

		@Override
		public JComponent getChooserComponent() {
			return panel;
		}

		@Override
		public void findChosenValues(ChooserCallback<MTModelHeader> callback) {
			List<MTModelHeader> chosen = list.getSelectedValuesList();
			SwingUtilities.invokeLater(() -> callback.done(chosen));
		}

		@Override
		public void reset() {
			list.clearSelection();
		}
	}
}
