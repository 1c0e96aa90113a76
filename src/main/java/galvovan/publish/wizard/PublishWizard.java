/*
 * A modal wizard that publishes models in four steps. A CardLayout switches between the model
 * selector, the publish-profile panel, the destination panel and a settings page. The field page
 * holds the current step, and showPage sets the buttons and title to match it. Next goes through
 * next(): the model step collects the selected IDs asynchronously, and the destination step tests
 * the connection before prepareSettings validates the profile and builds the service's settings
 * editor on a props map. publish() hands the service, profile, destination, props and a
 * PublishProgress callback to a SwingWorker, and its done() reports success, abort or failure.
 */
package galvovan.publish.wizard;

import galvovan.language.Babel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.publish.PublishProfile;
import se.pelrabex.extensions.publish.PublishService;
import se.pelrabex.extensions.store.MTUserHeader;
import se.pelrabex.extensions.ui.ProgressCallback;
import se.pelrabex.extensions.uploadservice.UploadProfile;
import se.pelrabex.mt.ui.dialog.UIDialog;

/** Publish wizard: models, profile, destination, the service's settings, then publishing with progress. */
public class PublishWizard extends UIDialog {

	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
	/**
	 * These indices are also the card names, through String.valueOf. They must stay consecutive
	 * from 0, because Back goes to page - 1 and Next is shown while page < SETTINGS.
	 */
	private static final int MODELS = 0, PROFILES = 1, TARGETS = 2, SETTINGS = 3;

	private final CardLayout cards = new CardLayout();
	private final JPanel pages = new JPanel(cards);
	private final ModelSelector modelSelector = new ModelSelector(false);
	private final ProfilesPanel profilesPanel;
	private final UploadProfilesPanel uploadPanel;
	private final JPanel settingsPage = new JPanel(new BorderLayout(0, 8));
	private final JButton btnBack = new JButton(langBundle.getString("PublishWizard.back"));
	private final JButton btnNext = new JButton(langBundle.getString("PublishWizard.next"));
	private final JButton btnPublish = new JButton(langBundle.getString("PublishWizard.publish"));
	private final JButton btnCancel = new JButton(langBundle.getString("Cancel"));
	private int page;
	/**
	 * Set only when Next on the model step finds a non-empty selection; prepareSettings reads it
	 * and stores it in props.
	 */
	private List<Long> modelIds;
	/**
	 * Replaced by each prepareSettings call. The same map goes to the settings editor and later to
	 * service.publish.
	 */
	private Map<String, Object> props;
	/**
	 * Null until the first publish. dispose uses it to flag an abort on a publication that is
	 * still running.
	 */
	private PublishProgress progress;

	public PublishWizard(JFrame owner) {
		super(owner, true);
		profilesPanel = new ProfilesPanel(this);
		uploadPanel = new UploadProfilesPanel(this);
		pages.add(modelSelector, String.valueOf(MODELS));
		pages.add(profilesPanel, String.valueOf(PROFILES));
		pages.add(uploadPanel, String.valueOf(TARGETS));
		pages.add(settingsPage, String.valueOf(SETTINGS));
		pages.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		settingsPage.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		// Back needs no bounds check: showPage disables it on the first step.
		btnBack.addActionListener(e -> showPage(page - 1));
		btnNext.addActionListener(e -> next());
		btnPublish.addActionListener(e -> publish());
		btnCancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnBack);
		buttons.add(btnNext);
		buttons.add(btnPublish);
		buttons.add(btnCancel);
		getContentPane().add(pages, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// Whenever the selector reports, Next is enabled only if the model step is showing. If the
		// report comes on another step, this disables Next.
		modelSelector.setModelSelectorListener(() -> setNextEnabled(page == MODELS));
		// showPage runs before load, so Next first takes whatever isLoaded reports at that moment;
		// the listener above updates it later.
		showPage(MODELS);
		modelSelector.load();
		setSize(640, 520);
		setSize(true);
	}

	public void setNextEnabled(boolean enabled) {
		btnNext.setEnabled(enabled);
	}

	@Override
	public void setVisible(boolean visible) {
		// The privilege check runs only when the wizard is being shown. Without the PUBLISH
		// privilege, a warning appears and the wizard is disposed instead of shown.
		if (visible && !ExtensionFramework.getStore().getCurrentUser().hasPrivileges(MTUserHeader.RepositoryPrivilege.PUBLISH)) {
			JOptionPane.showMessageDialog(getOwner(), langBundle.getString("PublishWizard.noPrivilege"),
					langBundle.getString("Missing_privilege"), JOptionPane.WARNING_MESSAGE);
			dispose();
			return;
		}
		super.setVisible(visible);
	}

	@Override
	public void dispose() {
		// Closing or cancelling during a publication sets the same flag as the progress dialog's
		// Cancel. The service sees it through isUserAborting, and done() then treats the run as
		// aborted.
		if (progress != null) {
			progress.aborting = true;
		}
		modelSelector.dispose();
		super.dispose();
	}

	private void showPage(int newPage) {
		page = newPage;
		cards.show(pages, String.valueOf(page));
		btnBack.setEnabled(page > MODELS);
		// Next is shown on the first three steps and Publish only on the settings step.
		btnNext.setVisible(page < SETTINGS);
		btnPublish.setVisible(page == SETTINGS);
		switch (page) {
			case MODELS:
				setTitle(langBundle.getString("Publish_models"));
				// On the model step, Next stays disabled until the selector has loaded.
				setNextEnabled(modelSelector.isLoaded());
				break;
			case PROFILES:
				profilesPanel.setup();
				// setup() loads only once: when coming back, Next follows the kept selection
				if (profilesPanel.getSelectedProfile() != null) {
					setNextEnabled(profilesPanel.getSelectedService() != null);
				}
				break;
			case TARGETS:
				uploadPanel.setup();
				break;
			// Only the model and settings steps set a title here; the profile and destination
			// steps keep the title they already had.
			default:
				setTitle(langBundle.getString("PublishWizard.settings"));
		}
	}

	private void next() {
		if (page == MODELS) {
			// The selected IDs arrive through a callback. An empty selection shows a warning and
			// stays on the model step.
			modelSelector.retrieveSelectedModels(ids -> {
				if (ids.isEmpty()) {
					message("PublishWizard.noModels", JOptionPane.WARNING_MESSAGE);
				} else {
					modelIds = ids;
					showPage(PROFILES);
				}
			});
		} else if (page == PROFILES) {
			showPage(TARGETS);
		} else {
			// Next is disabled while the connection test runs, so it can't be clicked twice. The
			// callback enables it again whether or not the test succeeds.
			setNextEnabled(false);
			uploadPanel.testConnection(ok -> {
				setNextEnabled(true);
				if (ok) {
					prepareSettings();
				} else {
					message("PublishWizard.connectionFailed", JOptionPane.ERROR_MESSAGE);
				}
			});
		}
	}

	/** Validates the profile and shows the service's settings for this publishing. */
	private void prepareSettings() {
		PublishService service = profilesPanel.getSelectedService();
		PublishProfile profile = profilesPanel.getSelectedProfile();
		UploadProfile target = uploadPanel.getSelectedProfile();
		PublishService.InvalidMessage msg = new PublishService.InvalidMessage();
		// A false result shows the service's own message. An UnsupportedOperationException is
		// reported as "not supported". In both cases the wizard stays on the destination step.
		try {
			if (!service.validateBeforePublish(profile, msg)) {
				JOptionPane.showMessageDialog(this, msg.getMessage(), langBundle.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
		} catch (UnsupportedOperationException ex) {
			message("PublishWizard.notSupported", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// A new map on every visit, so going back and forward again throws away earlier settings.
		// MODEL_IDS carries the chosen IDs to the service.
		props = new HashMap<>();
		props.put(PublishService.MODEL_IDS, modelIds);
		// Cleared first so that repeated visits don't stack summaries and editors.
		settingsPage.removeAll();
		// The bundle pattern gets the model count, then the profile title, then the destination
		// title, in that order.
		settingsPage.add(new JLabel(String.format(langBundle.getString("PublishWizard.summary"),
				modelIds.size(), profile.getTitle(), target.getTitle())), BorderLayout.NORTH);
		JComponent editor = service.getPublishSettingsEditor(profile, target, props);
		// A service may return no editor; then the page shows only the summary.
		if (editor != null) {
			settingsPage.add(editor, BorderLayout.CENTER);
		}
		showPage(SETTINGS);
		// The content changed after the card was laid out, so it has to be laid out again.
		settingsPage.revalidate();
	}

	private void publish() {
		PublishService service = profilesPanel.getSelectedService();
		PublishProfile profile = profilesPanel.getSelectedProfile();
		UploadProfile target = uploadPanel.getSelectedProfile();
		// A new callback for each run, so aborting starts as false even after an earlier aborted
		// run.
		progress = new PublishProgress();
		// Publish and Back are locked during the run. Cancel stays usable, and its dispose() flags
		// an abort.
		btnPublish.setEnabled(false);
		btnBack.setEnabled(false);
		new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				service.publish(profile, target, progress, props, false);
				return null;
			}

			@Override
			protected void done() {
				// The progress dialog is closed first, whatever the outcome.
				progress.dialog.dispose();
				try {
					get();
					// The service returned normally but an abort was flagged, by the Cancel
					// button, by dispose or by the service's aborted(). The buttons are enabled
					// again so the user can retry.
					if (progress.aborting) {
						message("PublishWizard.aborted", JOptionPane.INFORMATION_MESSAGE);
						btnPublish.setEnabled(true);
						btnBack.setEnabled(true);
						if (!isVisible()) {
							dispose(); // closed while publishing: the message made it displayable again
						}
					} else {
						JOptionPane.showMessageDialog(PublishWizard.this,
								String.format(langBundle.getString("PublishWizard.done"), target.getURL()),
								langBundle.getString("Done"), JOptionPane.INFORMATION_MESSAGE);
						dispose();
					}
				} catch (InterruptedException | ExecutionException ex) {
					Logger.getLogger(PublishWizard.class.getName()).log(Level.SEVERE, "Publishing failed", ex);
					JOptionPane.showMessageDialog(PublishWizard.this,
							String.format(langBundle.getString("PublishWizard.failed"), (ex.getCause() != null ? ex.getCause() : ex).getMessage()),
							langBundle.getString("Error"), JOptionPane.ERROR_MESSAGE);
					btnPublish.setEnabled(true);
					btnBack.setEnabled(true);
				}
			}
		}.execute();
		// The dialog is non-modal, so this returns at once. done() also runs on the event thread,
		// so it can't run before this method returns, which means the dialog is shown before
		// done() disposes it.
		progress.dialog.setVisible(true);
	}

	/**
	 * The wizard's current title becomes the message title.
	 */
	private void message(String key, int type) {
		JOptionPane.showMessageDialog(this, langBundle.getString(key), getTitle(), type);
	}

	/** Progress dialog fed by the publish service from its worker thread. */
	private class PublishProgress implements ProgressCallback {

		private final JDialog dialog = new JDialog(PublishWizard.this, langBundle.getString("PublishWizard.publishing"), false);
		private final JLabel step = new JLabel(" ");
		private final JLabel description = new JLabel(" ");
		private final JProgressBar bar = new JProgressBar(0, 100);
		/**
		 * Volatile because the event thread writes it (Cancel, dispose) and the service's worker
		 * thread reads or sets it through isUserAborting and aborted.
		 */
		private volatile boolean aborting;
		/**
		 * At least 1. It is used only as the total in the "(i/n)" step label.
		 */
		private int steps = 1;

		PublishProgress() {
			JPanel panel = new JPanel(new BorderLayout(0, 6));
			panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			panel.add(step, BorderLayout.NORTH);
			panel.add(bar, BorderLayout.CENTER);
			panel.add(description, BorderLayout.SOUTH);
			JButton cancel = new JButton(langBundle.getString("Cancel"));
			cancel.addActionListener(e -> {
				aborting = true;
				cancel.setEnabled(false);
			});
			JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			south.add(cancel);
			dialog.getContentPane().add(panel, BorderLayout.CENTER);
			dialog.getContentPane().add(south, BorderLayout.SOUTH);
			// The close box does nothing: only Cancel flags an abort, and done() closes the
			// dialog.
			dialog.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			dialog.setSize(420, 150);
			dialog.setLocationRelativeTo(PublishWizard.this);
		}

		@Override
		public void startProgress(int steps) {
			// A count of 0 or less becomes 1, so the label reads "(1/1)" and never "/0".
			this.steps = Math.max(1, steps);
		}

		@Override
		public void startStep(int index, String text, boolean indeterminate) {
			// These callbacks come from the worker thread, so every Swing update is queued onto
			// the event thread.
			SwingUtilities.invokeLater(() -> {
				// index is zero-based. startStep(2, "Upload", false) with 5 steps shows "Upload
				// (3/5)".
				step.setText(String.format("%s (%d/%d)", text, index + 1, steps));
				bar.setIndeterminate(indeterminate);
				bar.setValue(0);
			});
		}

		@Override
		public void stepProgress(int percent) {
			SwingUtilities.invokeLater(() -> {
				// Any reported percentage switches the bar out of indeterminate mode.
				bar.setIndeterminate(false);
				bar.setValue(percent);
			});
		}

		@Override
		public void stepDescription(String text) {
			SwingUtilities.invokeLater(() -> description.setText(text));
		}

		@Override
		public void finished() {
			// Only fills the bar; done() closes the dialog.
			SwingUtilities.invokeLater(() -> bar.setValue(100));
		}

		@Override
		public boolean isUserAborting() {
			return aborting;
		}

		@Override
		public void aborted() {
			// A service-side abort takes the same path as the user's Cancel, so done() reports an
			// abort rather than success.
			aborting = true;
		}

		@Override
		public void exception(Exception ex) {
			Logger.getLogger(PublishWizard.class.getName()).log(Level.WARNING, null, ex);
		}

		@Override
		public void log(String msg) {
			Logger.getLogger(PublishWizard.class.getName()).info(msg);
		}

		@Override
		public void logWarning(String msg) {
			Logger.getLogger(PublishWizard.class.getName()).warning(msg);
		}

		@Override
		public boolean isGUI() {
			return true;
		}
	}
}
