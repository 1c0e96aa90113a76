/*
 * Dialog that edits a colour scheme as a map from element key to colour. The map is parsed from
 * the scheme data when the dialog opens and is formatted back when OK is pressed. The table lists
 * the background row, then one row per registered symbol type, then every key from the data that
 * matches neither of these. A key missing from the map means the standard colour. Edit and a
 * double-click put a chosen colour, and Standard removes the key. OK writes the text to the scheme
 * on a SwingWorker and closes the dialog only if that succeeds.
 */
package se.pelrabex.mt.colors;

import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTColorScheme;
import se.pelrabex.extensions.type.SymbolType;
import se.pelrabex.mt.ui.colors.UIColorChooser;
import se.pelrabex.mt.ui.dialog.UIDialog;

/**
 * Edits the colours of a colour scheme: the diagram background and the fill of each
 * symbol type. The scheme data is one "KEY=#rrggbb" line per coloured element (key
 * BACKGROUND or a symbol type ID); elements without a line keep the standard colours.
 */
public class ColorSchemeEditor extends UIDialog {

	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
	public static final String BACKGROUND = "BACKGROUND";

	/**
	 * May be null; the dialog then shows only a not-found label and Cancel.
	 */
	private final MTColorScheme scheme;
	private final Map<String, Color> colors;
	/**
	 * Table rows as {key, label} pairs. A row index here is the table row index, because the model
	 * reads this list directly.
	 */
	private final List<String[]> elements = new ArrayList<>();
	private final ElementModel model = new ElementModel();
	private final JTable table = new JTable(model);

	public ColorSchemeEditor(Dialog owner, boolean modal, MTColorScheme scheme) {
		super(owner, modal);
		this.scheme = scheme;
		// parse(null) returns an empty map, so a missing scheme still gets a usable map.
		colors = parse(scheme == null ? null : scheme.getColorSchemeData());
		setTitle(langBundle.getString("Color_profile:") + " " + (scheme == null ? "" : scheme.getTitle()));

		final JButton ok = new JButton(langBundle.getString("Ok"));
		final JButton cancel = new JButton(langBundle.getString("Cancel"));
		final JButton change = new JButton(langBundle.getString("Edit"));
		final JButton standard = new JButton(langBundle.getString("ColorSchemeEditor.standard"));
		ok.addActionListener(e -> save());
		cancel.addActionListener(e -> dispose());
		change.addActionListener(e -> changeColor());
		standard.addActionListener(e -> {
			if (table.getSelectedRow() >= 0) {
				// Removing the key, rather than storing a colour, makes the row show the standard
				// label and leaves its line out of the saved data.
				colors.remove(elements.get(table.getSelectedRow())[0]);
				model.fireTableDataChanged();
			}
		});
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		final JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		if (scheme == null) {
			panel.add(new JLabel(langBundle.getString("ColorSchemeEditor.notFound")), BorderLayout.CENTER);
			buttons.add(cancel);
		} else {
			// The background row is added first, so it is row 0 whenever a scheme exists.
			elements.add(new String[] { BACKGROUND, langBundle.getString("ColorSchemeEditor.background") });
			for (SymbolType type : ExtensionFramework.getServices(SymbolType.class))
				elements.add(new String[] { type.getID(), type.getName() });
			// A key unknown to the symbol types gets a row labelled with the key itself. Without
			// that row the key would still be saved but could not be seen or reset. The noneMatch
			// test stops a key from getting two rows.
			for (String key : colors.keySet())
				if (elements.stream().noneMatch(el -> el[0].equals(key)))
					elements.add(new String[] { key, key });
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Column 1 reports Color.class, so its cells go through this renderer.
			table.setDefaultRenderer(Color.class, new ColorRenderer());
			table.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2)
						changeColor();
				}
			});
			panel.add(new JScrollPane(table), BorderLayout.CENTER);
			buttons.add(change);
			buttons.add(standard);
			buttons.add(ok);
			buttons.add(cancel);
		}
		panel.add(buttons, BorderLayout.SOUTH);
		setContentPane(panel);
		setSize(480, 400);
	}

	/** Parses scheme data ("KEY=#rrggbb" lines); unreadable lines are skipped. */
	public static Map<String, Color> parse(String data) {
		// TreeMap keeps the keys sorted. If a key appears twice in the data, the later line wins.
		final Map<String, Color> result = new TreeMap<>();
		if (data != null)
			for (String line : data.split("\n")) {
				// eq > 0 needs a non-empty key, so a line without '=' or starting with '=' is
				// skipped. For example, "BACKGROUND=#ffffff" gives key BACKGROUND and white. trim
				// also drops a trailing carriage return from CRLF text.
				final int eq = line.indexOf('=');
				try {
					if (eq > 0)
						result.put(line.substring(0, eq).trim(), Color.decode(line.substring(eq + 1).trim()));
				} catch (NumberFormatException ex) {
					// not a colour line
				}
			}
		return result;
	}

	public static String format(Map<String, Color> colors) {
		final StringBuilder b = new StringBuilder();
		// Copying into a TreeMap sorts the output by key whatever map is passed in. Masking with
		// 0xffffff drops alpha, so "#%06x" always writes six hex digits; for example
		// Color(255,0,0) has getRGB 0xffff0000 and gives "#ff0000".
		for (Map.Entry<String, Color> e : new TreeMap<>(colors).entrySet())
			b.append(e.getKey()).append('=').append(String.format("#%06x", e.getValue().getRGB() & 0xffffff)).append('\n');
		return b.toString();
	}

	private void changeColor() {
		final int row = table.getSelectedRow();
		if (row < 0)
			return;
		// A row with no colour opens the chooser on white. A null result leaves the map unchanged.
		final Color c = UIColorChooser.showDialog(this, elements.get(row)[1], colors.getOrDefault(elements.get(row)[0], Color.WHITE));
		if (c != null) {
			colors.put(elements.get(row)[0], c);
			model.fireTableRowsUpdated(row, row);
		}
	}

	private void save() {
		// The text is built on the event thread, so the background thread gets a fixed string and
		// never reads the map.
		final String data = format(colors);
		new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() {
				scheme.setColorSchemeData(data);
				scheme.save();
				return null;
			}

			@Override
			protected void done() {
				// get() rethrows a failure from doInBackground wrapped in an ExecutionException.
				// Its cause is shown and the dialog stays open, so the user can retry.
				try {
					get();
					dispose();
				} catch (Exception ex) {
					ExceptionHandler.show(ex.getCause() != null ? ex.getCause() : ex);
				}
			}
		}.execute();
	}

	private class ElementModel extends AbstractTableModel {
		public int getRowCount() {
			return elements.size();
		}

		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			return langBundle.getString(column == 0 ? "ColorSchemeEditor.element" : "ColorSchemeEditor.color");
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return column == 0 ? String.class : Color.class;
		}

		public Object getValueAt(int row, int column) {
			// Column 0 shows the label. Column 1 shows the colour, or null when the element has
			// none.
			return column == 0 ? elements.get(row)[1] : colors.get(elements.get(row)[0]);
		}
	}

	private static class ColorRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column) {
			setBackground((Color) value); // null: the table's background
			// Coloured cells show no text; empty ones show the standard label.
			return super.getTableCellRendererComponent(table, value == null ? langBundle.getString("ColorSchemeEditor.standard") : "", selected, focus, row, column);
		}
	}
}
