// Stand-in for the modeling shell's object and document editors (not in the tree): plain dialogs that save through
// the store.
package se.pelrabex.mt.shell.impl;

import galvovan.Application;
import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTDataObject;
import se.pelrabex.extensions.store.MTDocumentHeader;
import se.pelrabex.extensions.store.MTDocumentStore;

final class Editors {

	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

	private Editors() {
	}

	/** A modal dialog with the content and OK/Cancel; OK runs {@code onOk} and closes. */
	private static JDialog dialog(String title, JComponent content, Runnable onOk) {
		JDialog dlg = new JDialog(Application.getMainFrame(), title, true);
		JButton ok = new JButton(langBundle.getString("OK"));
		JButton cancel = new JButton(langBundle.getString("Cancel"));
		ok.addActionListener(e -> {
			onOk.run();
			dlg.dispose();
		});
		cancel.addActionListener(e -> dlg.dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		dlg.add(content, BorderLayout.CENTER);
		dlg.add(buttons, BorderLayout.SOUTH);
		dlg.getRootPane().setDefaultButton(ok);
		dlg.setSize(460, 380);
		dlg.setLocationRelativeTo(Application.getMainFrame());
		return dlg;
	}

	static void editDocument(MTDocumentHeader doc) {
		JTextField title = new JTextField(doc.getTitle());
		JTextArea content = new JTextArea(doc.getContent());
		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.add(title, BorderLayout.NORTH);
		panel.add(new JScrollPane(content), BorderLayout.CENTER);
		dialog(doc.getTitle(), panel, () -> {
			if (!title.getText().equals(doc.getTitle()))
				doc.setTitle(title.getText());
			doc.setContent(content.getText());
			ShellImpl.inBackground(doc::save);
		}).setVisible(true);
	}

	/**
	 * Edits the title and the attached documents of a model or symbol; {@code page} "documents" opens on the
	 * documents page.
	 */
	static void editObject(MTDataObject object, String page) {
		MTDocumentStore docs = ExtensionFramework.getStore().getDocumentStore();
		ShellImpl.inBackground(docs::findDocumentHeaders, all -> {
			List<Long> attached = object instanceof MTCompleteModel ? ((MTCompleteModel) object).findDocumentIDs()
					: ((MTCompleteSymbol) object).findDocumentIDs();
			DefaultTableModel rows = new DefaultTableModel(new Object[] { "", langBundle.getString("Documents") }, 0) {
				@Override
				public Class<?> getColumnClass(int c) {
					return c == 0 ? Boolean.class : Object.class;
				}

				@Override
				public boolean isCellEditable(int row, int c) {
					return c == 0;
				}
			};
			List<MTDocumentHeader> shown = new ArrayList<>(all);
			List<String> added = new ArrayList<>(); // titles of new documents, created on OK
			for (MTDocumentHeader d : shown)
				rows.addRow(new Object[] { attached.contains(d.getID()), d.getTitle() });
			JTable table = new JTable(rows);
			table.getColumnModel().getColumn(0).setMaxWidth(30);
			JButton create = new JButton(langBundle.getString("New"));
			create.addActionListener(e -> {
				String name = JOptionPane.showInputDialog(table, langBundle.getString("Shell.documentTitle"));
				if (name != null && !name.trim().isEmpty()) {
					added.add(name.trim());
					rows.addRow(new Object[] { true, name.trim() });
				}
			});
			JPanel documents = new JPanel(new BorderLayout(0, 8));
			documents.add(new JScrollPane(table), BorderLayout.CENTER);
			JPanel south = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			south.add(create);
			documents.add(south, BorderLayout.SOUTH);

			JTextField title = new JTextField(object.getTitle());
			JPanel titlePanel = new JPanel(new BorderLayout());
			titlePanel.add(title, BorderLayout.NORTH);
			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab(langBundle.getString("Shell.title"), titlePanel);
			tabs.addTab(langBundle.getString("Documents"), documents);
			tabs.setSelectedIndex("documents".equals(page) ? 1 : 0);

			dialog(object.getTitle(), tabs, () -> {
				if (table.isEditing())
					table.getCellEditor().stopCellEditing();
				List<Long> ids = new ArrayList<>();
				List<Boolean> checked = new ArrayList<>();
				for (int i = 0; i < rows.getRowCount(); i++)
					checked.add(Boolean.TRUE.equals(rows.getValueAt(i, 0)));
				for (int i = 0; i < shown.size(); i++)
					if (checked.get(i))
						ids.add(shown.get(i).getID());
				String newTitle = title.getText().trim().isEmpty() ? object.getTitle() : title.getText().trim();
				boolean renamed = !newTitle.equals(object.getTitle());
				ShellImpl.inBackground(() -> {
					for (int i = 0; i < added.size(); i++) {
						MTDocumentHeader d = docs.createDocument(added.get(i), "");
						if (checked.get(shown.size() + i))
							ids.add(d.getID());
					}
					if (object instanceof MTCompleteModel) {
						MTCompleteModel m = (MTCompleteModel) object;
						if (renamed)
							m.setTitle(newTitle);
						m.setDocumentIDs(ids);
						m.save();
					} else {
						MTCompleteSymbol s = (MTCompleteSymbol) object;
						if (renamed)
							s.setTitle(newTitle);
						s.setDocumentIDs(ids);
						s.save();
					}
				});
			}).setVisible(true);
		});
	}
}
