/*
 * Settings panel for a UINaviBar: a reorderable list with one check box per view, checked unless
 * the view is hidden, and a spinner for the number of large buttons. Nothing reaches the bar until
 * OK, which sends the list order, the unchecked view IDs and the spinner value to setViewSettings
 * in one call. OK and Cancel both then call callback.closeButtonPressed().
 */
package galvovan.sidebars;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import se.pelrabex.mt.ui.navibar.UINaviBar;

/**
 * Options of the navigation bar: which sidebars have a button, their order and how many show as large buttons.
 */
public class PelrabexNaviBarSettings extends JPanel {

	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

	/**
	 * Called after OK has applied the settings and also on Cancel.
	 */
	public static interface CloseCallback {
		void closeButtonPressed();
	}

	private final DefaultListModel<JCheckBox> model = new DefaultListModel<>();
	private final JList<JCheckBox> list = new JList<>(model);

	public PelrabexNaviBarSettings(final UINaviBar bar, final CloseCallback callback) {
		super(new BorderLayout(8, 8));
		setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		for (String id : bar.getViewIDs()) {
			JCheckBox box = new JCheckBox(bar.getViewTitle(id), !bar.isViewHidden(id));
			// The view ID is kept as the component name and read back by OK.
			box.setName(id);
			model.addElement(box);
		}
		// The list element itself is returned as the renderer. It is only painted, so clicks are
		// toggled by the mouse listener below, and its background follows the selection.
		list.setCellRenderer((l, box, index, selected, focus) -> {
			box.setOpaque(true);
			box.setBackground(selected ? l.getSelectionBackground() : l.getBackground());
			return box;
		});
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setVisibleRowCount(6);
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int i = list.locationToIndex(e.getPoint());
				// Only a click in the leftmost 20 pixels toggles the box; a click elsewhere just
				// selects the row. locationToIndex gives the nearest row, so i is negative only
				// when the list is empty.
				if (i >= 0 && e.getX() < 20) {
					model.get(i).setSelected(!model.get(i).isSelected());
					list.repaint();
				}
			}
		});

		final JButton up = new JButton(langBundle.getString("NaviBarSettings.moveUp"));
		final JButton down = new JButton(langBundle.getString("NaviBarSettings.moveDown"));
		up.addActionListener(e -> move(-1));
		down.addActionListener(e -> move(1));
		ListSelectionListener enabler = (ListSelectionEvent e) -> {
			int i = list.getSelectedIndex();
			// Example with 5 rows: on row 0 only down is enabled, on row 4 only up, and with no
			// selection (-1) neither.
			up.setEnabled(i > 0);
			down.setEnabled(i >= 0 && i < model.size() - 1);
		};
		list.addListSelectionListener(enabler);
		// Sets the starting state with no selection, so both buttons begin disabled.
		enabler.valueChanged(null);
		JPanel moves = new JPanel(new GridLayout(0, 1, 4, 4));
		moves.add(up);
		moves.add(down);
		JPanel east = new JPanel(new BorderLayout());
		east.add(moves, BorderLayout.NORTH);

		// The upper bound is the larger of the view count and the current value, so a current
		// count above the number of views is still accepted. Example: 3 views and a current value
		// of 5 give the range 0 to 5.
		final JSpinner large = new JSpinner(new SpinnerNumberModel(bar.getLargeButtonCount(), 0, Math.max(model.size(), bar.getLargeButtonCount()), 1));
		JPanel north = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		north.add(new JLabel(langBundle.getString("NaviBarSettings.largeButtons")));
		north.add(large);

		JButton ok = new JButton(langBundle.getString("OK"));
		ok.addActionListener(e -> {
			List<String> order = new ArrayList<>();
			List<String> hidden = new ArrayList<>();
			for (int i = 0; i < model.size(); i++) {
				order.add(model.get(i).getName());
				if (!model.get(i).isSelected())
					hidden.add(model.get(i).getName());
			}
			bar.setViewSettings(order, hidden, (Integer) large.getValue());
			callback.closeButtonPressed();
		});
		JButton close = new JButton(langBundle.getString("Cancel"));
		close.addActionListener(e -> callback.closeButtonPressed());
		JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		south.add(ok);
		south.add(close);

		add(north, BorderLayout.NORTH);
		add(new JScrollPane(list), BorderLayout.CENTER);
		add(east, BorderLayout.EAST);
		add(south, BorderLayout.SOUTH);
	}

	/**
	 * Relies on the button enabling so that i and i + delta are in range. Example: i = 2, delta =
	 * -1 removes row 2, reinserts it at 1 and selects 1, which updates the buttons through the
	 * listener.
	 */
	private void move(int delta) {
		int i = list.getSelectedIndex();
		JCheckBox box = model.remove(i);
		model.add(i + delta, box);
		list.setSelectedIndex(i + delta);
	}
}
