package se.pelrabex.mt.ui.dialog;

import galvovan.ApplicationProperties;
import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;

import se.pelrabex.extensions.store.MTAccessException;

/**
 * Dialog of the program: Escape closes it like the window's close button, it opens centred on its owner (unless
 * placed before) and, after setSize(true), with the size it had when last closed (getPreviousSize/setPreviousSize;
 * by default kept per dialog class in the user settings).
 */
public class UIDialog extends JDialog {

	private boolean restoreSize;
	private boolean placed;

	public UIDialog(Frame owner, boolean modal) {
		super(owner, modal);
		init();
	}

	public UIDialog(Dialog owner, boolean modal) {
		super(owner, modal);
		init();
	}

	private void init() {
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
		getRootPane().getActionMap().put("close", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispatchEvent(new WindowEvent(UIDialog.this, WindowEvent.WINDOW_CLOSING));
			}
		});
	}

	/** @param restorePrevious open with the size remembered from the last time (applied when shown) */
	protected void setSize(boolean restorePrevious) {
		restoreSize = restorePrevious;
	}

	protected Dimension getPreviousSize() {
		String s = ApplicationProperties.getProperty(getClass().getName() + ".size");
		if (s == null || !s.matches("\\d+x\\d+")) {
			return null;
		}
		String[] wh = s.split("x");
		return new Dimension(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
	}

	protected void setPreviousSize(Dimension size) {
		ApplicationProperties.setProperty(getClass().getName() + ".size", size.width + "x" + size.height);
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible && !isVisible()) {
			Dimension previous = restoreSize ? getPreviousSize() : null;
			if (previous != null) {
				setSize(previous);
			}
			if (!placed && getX() == 0 && getY() == 0) {
				setLocationRelativeTo(getOwner());
			}
			placed = true;
		} else if (!visible && isVisible() && restoreSize) {
			setPreviousSize(getSize());
		}
		super.setVisible(visible);
	}

	@Override
	public void dispose() {
		if (isVisible() && restoreSize) {
			setPreviousSize(getSize());
		}
		super.dispose();
	}

	/** Runs a store job off the event thread, then {@code then} with its result; a missing privilege or error is shown. */
	protected <T> void inBackground(Callable<T> job, Consumer<T> then) {
		new SwingWorker<T, Void>() {
			@Override
			protected T doInBackground() throws Exception {
				return job.call();
			}

			@Override
			protected void done() {
				try {
					then.accept(get());
				}
				catch (InterruptedException | ExecutionException e) {
					Logger.getLogger(UIDialog.this.getClass().getName()).log(Level.WARNING, null, e);
					if (e.getCause() instanceof MTAccessException) {
						ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
						JOptionPane.showMessageDialog(UIDialog.this,
								langBundle.getString("You_don't_have_the_privileges_needed_to_perform_this_action."),
								langBundle.getString("Missing_privilege"), JOptionPane.ERROR_MESSAGE);
					}
					else {
						ExceptionHandler.show(e);
					}
				}
			}
		}.execute();
	}
}
