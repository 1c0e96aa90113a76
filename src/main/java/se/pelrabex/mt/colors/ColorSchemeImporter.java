package se.pelrabex.mt.colors;

import galvovan.util.ExceptionHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.swing.JOptionPane;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTColorScheme;
import se.pelrabex.extensions.store.MTServerStore;

/** Imports the colour schemes of a file written by ColorSchemeExporter into the server store. */
public class ColorSchemeImporter {

	/** @return 1 when something was imported, else 0 */
	public static int showDialog() {
		final File file = ColorSchemeExporter.chooseFile(false);
		if (file == null)
			return 0;
		try {
			final int count = ColorSchemeExporter.offEventThread(() -> importFile(file));
			JOptionPane.showMessageDialog(null, count + " " + ColorSchemeExporter.langBundle.getString("ColorSchemeImporter.imported"),
					ColorSchemeExporter.langBundle.getString("Import_Profiles"), JOptionPane.INFORMATION_MESSAGE);
			return count > 0 ? 1 : 0;
		} catch (Exception ex) {
			ExceptionHandler.show(ex);
			return 0;
		}
	}

	/** Creates a scheme per entry of the file; a title already in use gets a " (n)" suffix. Returns the count. */
	public static int importFile(File file) throws IOException {
		final Properties p = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			p.load(r);
		}
		final MTServerStore server = ExtensionFramework.getStore().getServer();
		int count = 0;
		for (int i = 0; p.getProperty("scheme." + i + ".title") != null; i++) {
			final String title = p.getProperty("scheme." + i + ".title");
			String name = title;
			for (int n = 2; server.findColorScheme(name) != null || name.equals("2c8 Standard"); n++)
				name = title + " (" + n + ")";
			final MTColorScheme scheme = server.createColorScheme();
			scheme.setTitle(name);
			scheme.setColorSchemeData(p.getProperty("scheme." + i + ".data", ""));
			scheme.save();
			count++;
		}
		if (count == 0)
			throw new IOException("No color profiles in " + file);
		return count;
	}
}
