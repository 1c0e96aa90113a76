package se.pelrabex.mt.ui;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/** Swing helpers. */
public class UISwingUtils {

	public static void setMaximized(Frame frame, boolean maximized) {
		frame.setExtendedState(maximized ? frame.getExtendedState() | Frame.MAXIMIZED_BOTH
				: frame.getExtendedState() & ~Frame.MAXIMIZED_BOTH);
	}

	/**
	 * File chooser of the given type (JFileChooser.OPEN_DIALOG / SAVE_DIALOG) filtered to the extensions (".x" or
	 * "x"); on save the first extension is appended when missing. @return the chosen file, null on cancel
	 */
	public static File selectFile(Component parent, int dialogType, File startDir, String title, String approveText,
			String filterDescription, String[] extensions) {
		JFileChooser chooser = new JFileChooser(startDir);
		chooser.setDialogType(dialogType);
		chooser.setDialogTitle(title);
		String[] ext = new String[extensions.length];
		for (int i = 0; i < ext.length; i++) {
			ext[i] = extensions[i].startsWith(".") ? extensions[i].substring(1) : extensions[i];
		}
		if (ext.length > 0) {
			chooser.setFileFilter(new FileNameExtensionFilter(filterDescription, ext));
		}
		if (chooser.showDialog(parent, approveText) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File file = chooser.getSelectedFile();
		if (dialogType == JFileChooser.SAVE_DIALOG && ext.length > 0
				&& !file.getName().toLowerCase().endsWith("." + ext[0].toLowerCase())) {
			file = new File(file.getParentFile(), file.getName() + "." + ext[0]);
		}
		return file;
	}

	/** Runs r on the event thread and waits for it. */
	public static void runOnEDT(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (InvocationTargetException ex) {
			throw new RuntimeException(ex.getCause());
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}
}
