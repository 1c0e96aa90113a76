// Stand-in for the modeling shell's overview page (not in the tree): the models of the open workspace; a double
// click or Enter opens one as a page; it supplies the model chosen in the list.
package se.pelrabex.mt.shell.impl;

import galvovan.language.Babel;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.ui.Page;

class ModelsPage implements Page, Supplier<MTModelHeader> {

	private final Object workspace = ExtensionFramework.getStore().getCurrentWorkspace();
	private final JList<MTModelHeader> list = new JList<>();

	ModelsPage(ShellImpl shell) {
		list.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean sel, boolean focus) {
				MTModelHeader h = (MTModelHeader) value;
				ModelType type = CoreTypes.MODELS.get(h.getTypeID());
				return super.getListCellRendererComponent(l, h.getTitle() + (type == null ? "" : "  (" + type.getName() + ")"),
						index, sel, focus);
			}
		});
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && list.getSelectedValue() != null)
					shell.open(list.getSelectedValue());
			}
		});
		list.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER && list.getSelectedValue() != null)
					shell.open(list.getSelectedValue());
			}
		});
		refresh();
	}

	void refresh() {
		ShellImpl.inBackground(() -> {
			List<MTModelHeader> models = ExtensionFramework.getStore().getModelStore().findModelHeaders();
			models.sort(Comparator.comparing(MTModelHeader::getTitle, String.CASE_INSENSITIVE_ORDER));
			return models.toArray(new MTModelHeader[0]);
		}, list::setListData);
	}

	String getTitle() {
		return Babel.getInstance().getLanguageBundle().getString("Shell.models");
	}

	JComponent getComponent() {
		return new JScrollPane(list);
	}

	/** The model chosen in the list, null when none is. */
	@Override
	public MTModelHeader get() {
		return list.getSelectedValue();
	}

	/** The open workspace. */
	@Override
	public Object getContent() {
		return workspace;
	}
}
