/*
 * Modal dialog shown when the repository server cannot be reached. A Swing Timer calls retry every
 * RETRY_MILLIS and the Retry button calls it too; each retry reconnects to the server remembered
 * at construction on a SwingWorker, and the trying flag keeps at most one attempt in flight. Both
 * success and giving up pass through close, which stops the timer, disposes the dialog, resets the
 * exception handler's connection status and runs onClosed. Giving up then closes the main frame,
 * closes the repository in the background and opens the repository manager. The window's close
 * button does nothing, so those are the only two ways out.
 */
package galvovan.util;

import galvovan.Application;
import galvovan.language.Babel;
import galvovan.repository.manager.RepositoryManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.store.connection.Server;

/**
 * Tells the user that the repository server cannot be reached and retries it every
 * few seconds. When it answers again the manager is re-activated; if the user gives
 * up, the repository is closed and the repository manager shown.
 */
public class ConnectionLostDialog extends JDialog {

	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
	/**
	 * Three seconds between automatic tries; a Swing Timer repeats until stopped.
	 */
	static final int RETRY_MILLIS = 3000;

	private final MTStore store = ExtensionFramework.getStore();
	/**
	 * Captured at construction, so every retry reconnects to the server that was current when the
	 * dialog opened.
	 */
	private final Server server = store.getCurrentServer();
	private final JLabel statusLabel = new JLabel(" ");
	/**
	 * Timer events run on the event thread, as do the button actions and done, so trying is only
	 * touched there.
	 */
	private final Timer timer = new Timer(RETRY_MILLIS, e -> retry());
	private final Runnable onClosed;
	/**
	 * True while a connect worker is running.
	 */
	private boolean trying;

	private ConnectionLostDialog(JFrame parent, Runnable onClosed) {
		super(parent, langBundle.getString("ConnectionLostDialog.title"), true);
		this.onClosed = onClosed;
		// The window's close control is ignored; only Retry success or Give up end the dialog.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		final JButton retry = new JButton(langBundle.getString("ConnectionLostDialog.retry"));
		retry.addActionListener(e -> retry());
		final JButton giveUp = new JButton(langBundle.getString("ConnectionLostDialog.giveUp"));
		giveUp.addActionListener(e -> giveUp());
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(retry);
		buttons.add(giveUp);
		final JPanel panel = new JPanel(new BorderLayout(0, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(16, 16, 10, 16));
		panel.add(new JLabel("<html>" + langBundle.getString("ConnectionLostDialog.message") + "</html>"), BorderLayout.NORTH);
		panel.add(statusLabel, BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.SOUTH);
		setContentPane(panel);
		setSize(440, 170);
		setLocationRelativeTo(parent);
	}

	/** Shows the dialog; onClosed runs however it ends. */
	public static void checkConnection(JFrame parent, Runnable onClosed) {
		final ConnectionLostDialog dialog = new ConnectionLostDialog(parent, onClosed);
		// Started before setVisible because the modal setVisible blocks until the dialog is
		// disposed; checkConnection returns only then.
		dialog.timer.start();
		dialog.setVisible(true);
	}

	private void retry() {
		// Skips a tick while an attempt is still running, and any timer or button event that
		// arrives after dispose.
		if (trying || !isDisplayable())
			return;
		trying = true;
		statusLabel.setText(langBundle.getString("ConnectionLostDialog.trying"));
		new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() {
				store.connect(server);
				return null;
			}

			@Override
			protected void done() {
				// Cleared before the displayable check so the flag never stays stuck.
				trying = false;
				// The user may have given up while the connect ran; its result is then ignored.
				if (!isDisplayable())
					return;
				try {
					get();
					// The dialog is closed, and onClosed run, before the manager is told through
					// connectionLost.
					close();
					RepositoryManager.instance().connectionLost();
				} catch (Exception ex) {
					// Any failure leaves the dialog open with the unreachable status, and the
					// timer keeps retrying.
					statusLabel.setText(langBundle.getString("ConnectionLostDialog.unreachable"));
				}
			}
		}.execute();
	}

	private void giveUp() {
		// Closing first stops the timer, so no retry starts while the repository is being closed.
		close();
		Application.closeMainFrame();
		new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() {
				store.closeRepository();
				return null;
			}

			@Override
			protected void done() {
				try {
					get();
				} catch (Exception ex) {
					// A failed close is only logged; the repository manager is opened anyway.
					Logger.getLogger(ConnectionLostDialog.class.getName()).log(Level.WARNING, "Closing the repository failed", ex);
				}
				// Runs whether or not closing the repository succeeded.
				RepositoryManager.instance().open(null);
			}
		}.execute();
	}

	private void close() {
		timer.stop();
		dispose();
		ExceptionHandler.resetConnectionStatus();
		onClosed.run();
	}
}
