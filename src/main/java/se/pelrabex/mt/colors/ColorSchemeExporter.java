/*
 * Exports the chosen colour schemes from the server store to a properties file. It also holds the
 * file chooser and the event-thread helper that ColorSchemeImporter uses. showDialog fetches the
 * scheme headers off the event thread and shows them in a list with every entry preselected. It
 * then asks for a target file, writes in the background and reports success. Any failure goes to
 * the exception handler. Entries are numbered from 0 in list order.
 */
package se.pelrabex.mt.colors;

import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTColorScheme;
import se.pelrabex.extensions.store.MTColorSchemeHeader;

/**
 * Exports colour schemes of the server store to a colour profiles file: a properties
 * file with scheme.N.title and scheme.N.data (ColorSchemeImporter reads it).
 */
public class ColorSchemeExporter {

	static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
	static final String EXTENSION = "colors";

	public static void showDialog() {
		try {
			// With no schemes the method returns silently, without showing a dialog.
			final List<MTColorSchemeHeader> schemes = offEventThread(() -> ExtensionFramework.getStore().getServer().findColorSchemes());
			if (schemes.isEmpty())
				return;
			final JList<String> list = new JList<>(schemes.stream().map(MTColorSchemeHeader::getTitle).toArray(String[]::new));
			list.setSelectionInterval(0, schemes.size() - 1);
			if (JOptionPane.showConfirmDialog(null, new JScrollPane(list), langBundle.getString("Export_Profiles"), JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION || list.isSelectionEmpty())
				return;
			final File file = chooseFile(true);
			if (file == null)
				return;
			final List<MTColorSchemeHeader> chosen = new java.util.ArrayList<>();
			// getSelectedIndices is ascending, so the file keeps the list order.
			for (int i : list.getSelectedIndices())
				chosen.add(schemes.get(i));
			offEventThread(() -> {
				export(chosen, file);
				return null;
			});
			JOptionPane.showMessageDialog(null, langBundle.getString("Export_completed_successfully."), langBundle.getString("Export_Profiles"),
					JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception ex) {
			ExceptionHandler.show(ex);
		}
	}

	/** Writes the schemes (title and data) to the file. */
	public static void export(List<MTColorSchemeHeader> schemes, File file) throws IOException {
		final Properties p = new Properties();
		for (int i = 0; i < schemes.size(); i++) {
			// expand loads the full scheme for each header. Null data is written as an empty
			// string because Properties, a Hashtable, rejects null values.
			final MTColorScheme scheme = schemes.get(i).expand();
			p.setProperty("scheme." + i + ".title", scheme.getTitle());
			p.setProperty("scheme." + i + ".data", scheme.getColorSchemeData() == null ? "" : scheme.getColorSchemeData());
		}
		try (Writer w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			// Properties.store escapes line breaks, so the multi-line scheme data comes back
			// intact on load.
			p.store(w, "2c8 color profiles");
		}
	}

	static File chooseFile(boolean save) {
		final JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter(langBundle.getString("Color_profiles") + " (*." + EXTENSION + ")", EXTENSION));
		if ((save ? chooser.showSaveDialog(null) : chooser.showOpenDialog(null)) != JFileChooser.APPROVE_OPTION)
			return null;
		final File f = chooser.getSelectedFile();
		// The extension is added only when saving and only when the name has no dot; for example
		// "mine" becomes "mine.colors", while "mine.txt" is kept as it is.
		return save && !f.getName().contains(".") ? new File(f.getPath() + "." + EXTENSION) : f;
	}

	/** Runs store work in a SwingWorker; on the event thread it waits in a secondary loop so the UI keeps painting. */
	static <T> T offEventThread(Callable<T> task) throws Exception {
		// Off the event thread, the task simply runs on the caller's thread.
		if (!EventQueue.isDispatchThread())
			return task.call();
		// enter() blocks this method but keeps dispatching events. Calling exit in finally makes
		// the loop end even when the task throws.
		final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
		final SwingWorker<T, Void> worker = new SwingWorker<T, Void>() {
			@Override
			protected T doInBackground() throws Exception {
				try {
					return task.call();
				} finally {
					loop.exit();
				}
			}
		};
		worker.execute();
		loop.enter();
		try {
			// The worker is done by this point. Unwrapping the failure lets callers see the task's
			// own exception; an Error stays wrapped in the ExecutionException.
			return worker.get();
		} catch (ExecutionException ex) {
			throw ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
		}
	}
}
