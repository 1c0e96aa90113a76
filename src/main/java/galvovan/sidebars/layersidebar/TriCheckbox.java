/*
 * Label used as a three-state check box: it shows one of three icons for its TriBoolean state.
 * Each mouse press moves to state.next(), then tells the registered action listeners.
 */
package galvovan.sidebars.layersidebar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;

/** Three-state check box (eye icons); a press advances the state and tells the action listeners. */
public class TriCheckbox extends JLabel {
	private final Icon trueIcon, falseIcon, trulseIcon;
	/**
	 * Starts as TRUE; the constructor also sets its icon.
	 */
	private TriBoolean state = TriBoolean.TRUE;

	public TriCheckbox(Icon trueIcon, Icon falseIcon, Icon trulseIcon) {
		this.trueIcon = trueIcon;
		this.falseIcon = falseIcon;
		this.trulseIcon = trulseIcon;
		setHorizontalAlignment(CENTER);
		setState(TriBoolean.TRUE);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The state changes before the listeners run, so they read the new value through
				// getState; the action command is that state's name.
				setState(state.next());
				ActionEvent evt = new ActionEvent(TriCheckbox.this, ActionEvent.ACTION_PERFORMED, state.name());
				for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
					l.actionPerformed(evt);
				}
			}
		});
	}

	public TriBoolean getState() {
		return state;
	}

	/**
	 * Setting the state from code updates the icon but notifies no listener.
	 */
	public void setState(TriBoolean state) {
		this.state = state;
		setIcon(state == TriBoolean.TRUE ? trueIcon : state == TriBoolean.FALSE ? falseIcon : trulseIcon);
	}

	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}
}
