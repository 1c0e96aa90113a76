/*
 * Header for a JTabbedPane tab: an icon and text, bold when it is the start tab, and an optional ×
 * button that removes its own tab. The tabbed pane and this header's tab index are looked up on
 * each use, so they stay right after tabs are added, moved or removed. A press on the header or
 * label selects the tab. Each paint sets the label to selectedForeground while its tab is
 * selected.
 */
package se.pelrabex.mt.ui.tabs.nicetabs;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/** Tab header: icon and text (bold for the start tab), tooltip, optional close button, own colour when selected. */
public class DefaultTabComponent extends JPanel {

	private final JLabel label;
	private Color selectedForeground;

	public DefaultTabComponent(String text, String tooltip, Icon icon, boolean closable, boolean isStart) {
		super(new FlowLayout(FlowLayout.LEFT, 4, 0));
		setOpaque(false);
		label = new JLabel(text, icon, JLabel.LEFT);
		if (isStart) {
			label.setFont(label.getFont().deriveFont(Font.BOLD));
		}
		setToolTipText(tooltip);
		label.setToolTipText(tooltip);
		add(label);
		// the tooltips make the header take the mouse events: pass a press on to the tabs
		MouseAdapter select = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				JTabbedPane tabs = getTabbedPane();
				// indexOfTabComponent gives -1 when this header is not a tab component of that
				// pane, so the press is ignored then.
				if (tabs != null && tabs.indexOfTabComponent(DefaultTabComponent.this) >= 0) {
					tabs.setSelectedIndex(tabs.indexOfTabComponent(DefaultTabComponent.this));
				}
			}
		};
		addMouseListener(select);
		label.addMouseListener(select);
		if (closable) {
			JButton close = new JButton("\u00d7");
			close.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
			close.setContentAreaFilled(false);
			close.setFocusable(false);
			close.addActionListener(e -> {
				JTabbedPane tabs = getTabbedPane();
				if (tabs != null && tabs.indexOfTabComponent(this) >= 0) {
					tabs.removeTabAt(tabs.indexOfTabComponent(this));
				}
			});
			add(close);
		}
	}

	private JTabbedPane getTabbedPane() {
		return (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, this);
	}

	public void setSelectedForeground(Color c) {
		selectedForeground = c;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		JTabbedPane tabs = getTabbedPane();
		// The check for >= 0 keeps a header that is not in the pane from counting as selected when
		// nothing is selected, since both indexes would be -1.
		boolean selected = tabs != null && tabs.getSelectedIndex() >= 0 && tabs.getSelectedIndex() == tabs.indexOfTabComponent(this);
		// Without a selected colour, or when the tab is not selected, the label falls back to the
		// look and feel's label colour.
		Color fg = selected && selectedForeground != null ? selectedForeground : UIManager.getColor("Label.foreground");
		// The label is a child that is painted after this method, so a colour set here already
		// shows in this paint.
		if (!fg.equals(label.getForeground())) {
			label.setForeground(fg);
		}
		super.paintComponent(g);
	}
}
