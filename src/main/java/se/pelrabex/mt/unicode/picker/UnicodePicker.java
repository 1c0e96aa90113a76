/*
 * Builds a character-picker panel with a list of Unicode blocks on the left, a 20-column grid of
 * the selected block's characters in the centre and a label at the bottom. Selecting a block
 * replaces the `chars` list that the table model reads and then fires a data change, so the grid
 * redraws from the new list. Clicking a filled cell passes that character as a string to the
 * callback. Hovering over a cell shows its code point and name in the label. The block table is
 * built once, lazily, and shared by every picker through a synchronized static cache.
 */
package se.pelrabex.mt.unicode.picker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import se.pelrabex.mt.tools.text.StringUtil;

/** Character picker: Unicode blocks on the left, their displayable characters in a grid; a click picks one. */
public class UnicodePicker extends JPanel {

	private static final int COLUMNS = 20;
	private static final Font FONT = new Font(Font.DIALOG, Font.PLAIN, 18);
	/**
	 * Static cache shared by all pickers; it stays null until the first call to blocks() fills it.
	 */
	private static Map<Character.UnicodeBlock, List<Integer>> blocks;

	/**
	 * List the grid model reads. It starts empty, so the grid has zero rows until a block is
	 * selected, and each selection replaces it without copying.
	 */
	private List<Integer> chars = new ArrayList<>();

	public UnicodePicker(Consumer<String> onPicked) {
		super(new BorderLayout());
		Map<Character.UnicodeBlock, List<Integer>> all = blocks();
		JList<Character.UnicodeBlock> blockList = new JList<>(all.keySet().toArray(new Character.UnicodeBlock[0]));
		blockList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		blockList.setFocusable(false);
		blockList.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				// The list shows each block's name after StringUtil.enumToString, not the raw
				// toString of the block.
				return super.getListCellRendererComponent(list, StringUtil.enumToString(value.toString()), index,
						isSelected, cellHasFocus);
			}
		});
		AbstractTableModel model = new AbstractTableModel() {
			@Override
			public int getRowCount() {
				// Ceiling division gives enough rows for a partial last row: 41 characters give
				// (41 + 19) / 20 = 3 rows, and an empty list gives 0 rows.
				return (chars.size() + COLUMNS - 1) / COLUMNS;
			}

			@Override
			public int getColumnCount() {
				return COLUMNS;
			}

			@Override
			public Object getValueAt(int row, int column) {
				int i = row * COLUMNS + column;
				// Cells past the end of the list return null and render empty: with 41 characters,
				// row 2, column 1 is index 41, which gives null. toChars turns code points above
				// 0xFFFF into two-char strings.
				return i < chars.size() ? new String(Character.toChars(chars.get(i))) : null;
			}
		};
		JTable grid = new JTable(model);
		grid.setTableHeader(null);
		grid.setFocusable(false);
		grid.setRowHeight(30);
		grid.setCellSelectionEnabled(true);
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		renderer.setFont(FONT);
		// The renderer is registered for Object.class, so it covers every column, because
		// AbstractTableModel reports Object as each column's class.
		grid.setDefaultRenderer(Object.class, renderer);
		// A single space keeps the label's height while nothing is hovered.
		JLabel name = new JLabel(" ");
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Object value = valueAt(e);
				if (value != null) {
					onPicked.accept((String) value);
				}
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				Object value = valueAt(e);
				// codePointAt(0) reads the whole code point, including surrogate pairs. Code point
				// 0x41 would show as "U+0041  LATIN CAPITAL LETTER A", and an empty cell clears
				// the label.
				int cp = value == null ? -1 : ((String) value).codePointAt(0);
				name.setText(cp < 0 ? " " : String.format("U+%04X  %s", cp, Character.getName(cp)));
			}

			private Object valueAt(MouseEvent e) {
				int row = grid.rowAtPoint(e.getPoint());
				int column = grid.columnAtPoint(e.getPoint());
				// rowAtPoint and columnAtPoint return -1 outside the grid, for example below the
				// last row, and that case gives null.
				return row < 0 || column < 0 ? null : model.getValueAt(row, column);
			}
		};
		grid.addMouseListener(mouse);
		grid.addMouseMotionListener(mouse);
		blockList.addListSelectionListener(e -> {
			// getOrDefault with an empty list covers the moment when nothing is selected (a null
			// key), which leaves the grid empty.
			chars = all.getOrDefault(blockList.getSelectedValue(), new ArrayList<>());
			model.fireTableDataChanged();
		});
		JScrollPane blockScroll = new JScrollPane(blockList);
		blockScroll.setPreferredSize(new Dimension(220, 300));
		add(blockScroll, BorderLayout.WEST);
		add(new JScrollPane(grid), BorderLayout.CENTER);
		add(name, BorderLayout.SOUTH);
		// Selecting the first block fires the listener, so the grid is filled as soon as the
		// picker is built.
		blockList.setSelectedIndex(0);
	}

	/**
	 * Synchronized so that concurrent first calls build the map only once.
	 */
	private static synchronized Map<Character.UnicodeBlock, List<Integer>> blocks() {
		if (blocks == null) {
			blocks = new LinkedHashMap<>();
			// Scans two code-point ranges and keeps only defined characters that are not controls,
			// whitespace, combining or enclosing marks, or format characters, and that FONT can
			// display.
			for (int[] range : new int[][]{{0x21, 0x2FFF}, {0x1F300, 0x1FAFF}}) {
				for (int cp = range[0]; cp <= range[1]; cp++) {
					int type = Character.getType(cp);
					if (Character.isDefined(cp) && !Character.isISOControl(cp) && !Character.isWhitespace(cp)
							&& type != Character.NON_SPACING_MARK && type != Character.ENCLOSING_MARK
							&& type != Character.COMBINING_SPACING_MARK && type != Character.FORMAT
							&& FONT.canDisplay(cp)) {
						// The ascending scan combined with LinkedHashMap lists blocks in
						// code-point order, and the characters within each block in ascending
						// order.
						blocks.computeIfAbsent(Character.UnicodeBlock.of(cp), b -> new ArrayList<>()).add(cp);
					}
				}
			}
		}
		return blocks;
	}
}
