package galvovan.util.progressbar;

import javax.swing.SwingUtilities;

/**
 * Drives one progress dialog from any thread. Show/hide calls are counted, so
 * overlapping workers sharing a mediator keep the dialog up until the last hides it.
 */
public class DefaultProgressBarMediator {

	private ProgressBarDialog dialog;
	private int shown;
	private String title = "", text = "";
	private boolean indeterminate = true, okVisible, cancelVisible;

	synchronized void setDialog(ProgressBarDialog dialog) {
		this.dialog = dialog;
	}

	public synchronized void setDialogTitle(String t) {
		title = t;
		update();
	}

	public synchronized void setProgressText(String t) {
		text = t;
		update();
	}

	public synchronized void setIndeterminate(boolean b) {
		indeterminate = b;
		update();
	}

	public synchronized void setOkButtonVisible(boolean v) {
		okVisible = v;
		update();
	}

	public synchronized void setCancelButtonVisible(boolean v) {
		cancelVisible = v;
		update();
	}

	public synchronized void showDialog() {
		shown++;
		update();
	}

	/** @param force hide even if other workers still showed it */
	public synchronized void hideDialog(boolean force) {
		shown = force ? 0 : Math.max(0, shown - 1);
		update();
	}

	synchronized boolean isShown() {
		return shown > 0;
	}

	private void update() {
		final ProgressBarDialog d = dialog;
		if (d == null)
			return;
		final String ti = title, te = text;
		final boolean ind = indeterminate, ok = okVisible, cancel = cancelVisible;
		SwingUtilities.invokeLater(() -> d.apply(ti, te, ind, ok, cancel));
	}
}
