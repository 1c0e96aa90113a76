// Stand-in for the profile editor of the standard upload service plug-in (not in the tree): title, description
// and folder of a folder destination.
package se.pelrabex.mt.upload.folder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import se.pelrabex.extensions.uploadservice.UploadException;
import se.pelrabex.extensions.uploadservice.editor.UploadProfileEditor;

public class FolderProfileEditor implements UploadProfileEditor {

	private final FolderUploadProfile profile;
	private final JPanel panel = new JPanel(new GridBagLayout());
	private final JTextField title = new JTextField(24);
	private final JTextArea description = new JTextArea(3, 24);
	private final JTextField folder = new JTextField(24);

	FolderProfileEditor(FolderUploadProfile profile) {
		this.profile = profile;
		title.setText(profile.title);
		description.setText(profile.description == null ? "" : profile.description);
		folder.setText(profile.folder.getPath());
		JButton browse = new JButton("...");
		browse.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser(folder.getText());
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (chooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
				folder.setText(chooser.getSelectedFile().getPath());
			}
		});
		JPanel folderRow = new JPanel(new BorderLayout(4, 0));
		folderRow.add(folder, BorderLayout.CENTER);
		folderRow.add(browse, BorderLayout.EAST);
		row(0, "Title:", title);
		row(1, "Description:", new JScrollPane(description));
		row(2, "Folder:", folderRow);
	}

	private void row(int y, String label, Component field) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = y;
		c.insets = new Insets(4, 4, 4, 4);
		c.anchor = GridBagConstraints.NORTHWEST;
		panel.add(new JLabel(label), c);
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(field, c);
	}

	@Override
	public Component getPanel() {
		return panel;
	}

	@Override
	public boolean isChanged() {
		return !title.getText().equals(profile.title) || !folder.getText().equals(profile.folder.getPath())
				|| !description.getText().equals(profile.description == null ? "" : profile.description);
	}

	@Override
	public int save() throws UploadException {
		if (title.getText().trim().isEmpty() || folder.getText().trim().isEmpty()) {
			throw new UploadException("Title and folder must not be empty");
		}
		profile.title = title.getText().trim();
		profile.description = description.getText().isEmpty() ? null : description.getText();
		profile.folder = new File(folder.getText().trim());
		return 0;
	}
}
