/*
 * A document-modal dialog with a text label, a progress bar and OK/Cancel buttons, whose state is
 * pushed in by a DefaultProgressBarMediator. createDialog builds it and registers it with the
 * mediator, after which each mediator setter queues apply on the Swing event thread with a
 * snapshot of the mediator's fields. Both buttons force the mediator's show count to zero, which
 * queues an apply that hides the dialog.
 */
package galvovan.util.progressbar;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/** Modal progress dialog over an owner window, driven by a DefaultProgressBarMediator. */
public class ProgressBarDialog extends JDialog {

	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

	private final DefaultProgressBarMediator mediator;
	private final JLabel label = new JLabel(" ");
	private final JProgressBar bar = new JProgressBar();
	private final JButton ok = new JButton(langBundle.getString("Ok"));
	private final JButton cancel = new JButton(langBundle.getString("Cancel"));

	private ProgressBarDialog(Window owner, DefaultProgressBarMediator mediator) {
		super(owner, ModalityType.DOCUMENT_MODAL);
		this.mediator = mediator;
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		final JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		panel.add(label, BorderLayout.NORTH);
		panel.add(bar, BorderLayout.CENTER);
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
		buttons.add(ok);
		buttons.add(cancel);
		panel.add(buttons, BorderLayout.SOUTH);
		// OK and Cancel act alike: each forced hide drops every pending show, not just one, so the
		// dialog closes even while several workers still count as showing it.
		ok.addActionListener(e -> mediator.hideDialog(true));
		cancel.addActionListener(e -> mediator.hideDialog(true));
		setContentPane(panel);
		setSize(360, 130);
		setLocationRelativeTo(owner);
	}

	public static ProgressBarDialog createDialog(DefaultProgressBarMediator mediator, Window owner) {
		final ProgressBarDialog dialog = new ProgressBarDialog(owner, mediator);
		// Until this call the mediator drops its updates, but keeps the values, so anything set
		// earlier reaches the dialog with the next update.
		mediator.setDialog(dialog);
		return dialog;
	}

	void apply(String title, String text, boolean indeterminate, boolean okVisible, boolean cancelVisible) {
		setTitle(title);
		label.setText(text);
		bar.setIndeterminate(indeterminate);
		ok.setVisible(okVisible);
		cancel.setVisible(cancelVisible);
		// read the count now: a hide queued after this show must win
		final boolean visible = mediator.isShown();
		// apply runs on the event thread; showing a modal dialog blocks in a nested event loop, so
		// later queued apply calls still run and can hide it.
		if (visible && !isVisible()) {
			setLocationRelativeTo(getOwner());
			setVisible(true); // modal: returns when hidden
		} else if (!visible && isVisible())
			setVisible(false);
	}
}
