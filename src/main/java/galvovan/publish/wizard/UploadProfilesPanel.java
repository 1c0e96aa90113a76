package galvovan.publish.wizard;

import galvovan.language.Babel;
import galvovan.util.progressbar.DefaultProgressBarMediator;
import galvovan.util.progressbar.ProgressBarDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.VerticalLayout;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.uploadservice.UploadProfile;
import se.pelrabex.extensions.uploadservice.UploadProfileException;
import se.pelrabex.extensions.uploadservice.UploadService;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.ui.UIToolBar;
import se.pelrabex.mt.ui.laf.HiDpiIcon;
import se.pelrabex.mt.ui.laf.UIColorScheme;
import se.pelrabex.mt.ui.renderers.UIListCellRenderer;

/**
 * Panel that shows all availble upload profiles.
 */
public class UploadProfilesPanel extends JPanel {

	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

	private final PublishWizard wizard;

	// model containing the upload profiles to show
	private ProfileListModel listModel;

	// upload services that provide support for specific targets
	private List<UploadService> uploadServices;

	// currently selected service
	private UploadService selectedService;

	// currently selected profile
	private UploadProfile selectedProfile;

	// dialog to show the progress of loading, saving and removing profiles
	private final DefaultProgressBarMediator progress;

	// if the profiles has been loaded
	private boolean loaded = false;

	private Action createProfileAction;
	private Action deleteProfileAction;
	private Action editProfileAction;

	public UploadProfilesPanel(PublishWizard wizard) {
		this.wizard = wizard;
		initComponents();
		buildToolBar();
		// Replaces the placeholder model from initComponents with an empty one until the profiles
		// are loaded.
		lstProfiles.setModel(new DefaultListModel());
		lstProfiles.setCellRenderer(new ProfileListCellRenderer());
		lstProfiles.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		lstProfiles.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Reacts only to a settled, non-empty selection. Clearing the selection does not
				// call selectionChanged.
				if (!e.getValueIsAdjusting() && lstProfiles.getSelectedIndex() != -1) {
					selectionChanged();
				}
			}
		});
		lstProfiles.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					int index = lstProfiles.locationToIndex(e.getPoint());
					// locationToIndex returns the nearest row even for a click below the last row.
					// The bounds check makes sure the double-click actually hit a cell.
					if (index >= 0 && lstProfiles.getCellBounds(index, index).contains(e.getPoint())) {
						UploadProfile profile = getSelectedProfile();
						UploadService service = getSelectedService();
						if (profile.isEditable()) {
							new EditProfileWorker(profile, service).execute();
						}
					}
				}
			}
		});
		// One progress dialog, owned by the wizard, is shared by every worker in this panel.
		progress = new DefaultProgressBarMediator();
		ProgressBarDialog.createDialog(progress, wizard);
	}

	/**
	 * Initializes the panel and, the first time it is called, starts loading
	 * profiles.
	 */
	public void setup() {
		wizard.setTitle(langBundle.getString("PublishWizard.chooseDestination"));
		// loaded becomes true only when the load worker's done() runs. Until then, each call takes
		// this branch.
		if (!loaded) {
			// first time! Load profiles from storage
			uploadServices = ExtensionFramework.getServices(UploadService.class);
			// Next stays disabled until loading selects a profile with a compatible service.
			wizard.setNextEnabled(false);
			new LoadProfilesWorker().execute();
		} else {
			// Update the state of the UI
			boolean selected = selectedProfile != null && selectedService != null;
			wizard.setNextEnabled(selected);
		}
	}

	public UploadProfile getSelectedProfile() {
		return selectedProfile;
	}

	public UploadService getSelectedService() {
		return selectedService;
	}

	/**
	 * A null selection reports false at once, on the caller's thread. Otherwise the result is
	 * delivered on the event thread, and any exception from the test is logged and reported as
	 * false.
	 */
	public void testConnection(final Consumer<Boolean> onResult) {
		if (selectedProfile == null) {
			onResult.accept(false);
		} else {
			final UploadProfile profile = selectedProfile;
			new SwingWorker<Boolean, Void>() {
				@Override
				protected Boolean doInBackground() throws Exception {
					return profile.testConnection();
				}

				@Override
				protected void done() {
					try {
						onResult.accept(get());
					} catch (Exception ex) {
						Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
						onResult.accept(false);
					}
				}
			}.execute();
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Enabling recomputes the action states from the current selection. Disabling turns off
		// every action, regardless of the selection.
		super.setEnabled(enabled);
		lstProfiles.setEnabled(enabled);
		toolBar.setEnabled(enabled);
		createProfileAction.setEnabled(enabled);
		if (enabled) {
			// update state based on what has been selected
			selectionChanged();
		} else {
			// disable, we will always have a selection but we will eventually 
			// disable the delete an edit actions if we have selected a read only provider
			editProfileAction.setEnabled(enabled);
			deleteProfileAction.setEnabled(enabled);
		}
	}

	private void buildToolBar() {
		// The cast relies on initComponents having created the toolbar as a UIToolBar, so this
		// must run after it.
		UIToolBar sideToolBar = (UIToolBar) toolBar;
		createProfileAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				createProfile();
			}
		};
		// Create is always available. Edit and delete start disabled until a suitable profile is
		// selected.
		setActionProperties(createProfileAction, 
				langBundle.getString("UploadProfilesPanel.createNewProfile"),
				"plus.png", true);
		editProfileAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				editProfile();				
			}
		};
		setActionProperties(editProfileAction, 
				langBundle.getString("UploadProfilesPanel.editProfile"),
				"pencil.png", false);
		deleteProfileAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				deleteProfile();
			}
		};
		setActionProperties(deleteProfileAction, 
				langBundle.getString("UploadProfilesPanel.removeProfile"),
				"delete.png", false);
		sideToolBar.addTop(createProfileAction);
		sideToolBar.addTop(editProfileAction);
		sideToolBar.addTop(deleteProfileAction);
	}

	/**
	 * Worker that shows a wait dialog while loading profiles
	 */
	private class LoadProfilesWorker extends SwingWorker<List<UploadProfile>, Object> {

		public LoadProfilesWorker() {
		}

		@Override
		protected List<UploadProfile> doInBackground() throws Exception {
			showProgress(langBundle.getString("Load"),
					langBundle.getString("UploadProfilesPanel.Loading_profiles..."));
			try {
				List<UploadProfile> result = new ArrayList<>();
				for (UploadService uploadService : uploadServices) {
					for (UploadProfile uploadProfile : uploadService.loadProfiles()) {
						result.add(uploadProfile);
					}
				}
				// A default profile is created only when no service returned any profile at all.
				// It is saved before it is added, so the next load finds it in storage instead of
				// creating another one.
				if (result.isEmpty()) {
					// auto create a default profile for standard publish
					for (UploadService uploadService : uploadServices) {
						// Only the service with this fixed id can supply the default profile. If
						// no loaded service has that id, the list stays empty.
						if ("20b3e922-fab0-4abf-9024-9e5ff2bcbaee".equals(uploadService.getId())) {
							UploadProfile defaultProfile = uploadService.createProfile(
									langBundle.getString("Standard_upload_profile"),
									langBundle.getString("Standard_upload_profile_description"));
							defaultProfile.save();
							result.add(defaultProfile);
						}
					}
				}
				// The list starts sorted by title, ignoring case. insertIndex relies on this order
				// to place profiles that are added later.
				Collections.sort(result, new Comparator<UploadProfile>() {
					@Override
					public int compare(UploadProfile o1, UploadProfile o2) {
						return o1.getTitle().compareToIgnoreCase(o2.getTitle());
					}
				});
				return result;
			} finally {
				hideProgress();
			}
		}

		@Override
		protected void done() {
			try {

				// Runs on the event thread once loading has finished. Selecting index 0 fires the
				// list listener, which fills in the selected profile and service and enables Next.
				// A load failure reaches here as an ExecutionException and is rethrown unchecked.
				lstProfiles.setModel(listModel = new ProfileListModel(get()));
				if (listModel.getSize() > 0) {
					lstProfiles.setSelectedIndex(0);
				}
				loaded = true;
			} catch (InterruptedException | ExecutionException ex) {
				throw new RuntimeException(ex);
			}
		}
	}

	/**
	 * Worker that shows progress and then opens the edit dialog for a profile
	 */
	private class EditProfileWorker extends SwingWorker<Void, Object> {

		private final UploadProfile profile;
		private final UploadService service;

		public EditProfileWorker(UploadProfile profile, UploadService service) {
			this.profile = profile;
			this.service = service;
		}

		@Override
		protected Void doInBackground() throws Exception {
			// Nothing is loaded here. The dialog is only shown briefly before done() opens the
			// editor on the event thread.
			showProgress(langBundle.getString("Edit"),
					langBundle.getString("UploadProfilesPanel.Loading_profile..."));
			hideProgress();
			return null;
		}

		@Override
		protected void done() {
			if (profile != null) {
				//
				// Edit the profile
				//
				UploadProfilesEditDialog editDialog = new UploadProfilesEditDialog(
						wizard, service, profile,
						new Runnable() {

					@Override
					public void run() {
						// Accepting the editor saves the profile in the background and then
						// refreshes its row.
						new SaveProfileWorker(profile).execute();
					}
				});
				editDialog.setLocationRelativeTo(wizard);
				editDialog.setVisible(true);
			}
		}
	}

	/**
	 * Worker that removes a profile and shows progress
	 */
	private class RemoveProfileWorker extends SwingWorker<Void, Object> {

		private final UploadProfile profile;

		public RemoveProfileWorker(UploadProfile profile) {
			this.profile = profile;
		}

		@Override
		protected Void doInBackground() throws Exception {
			showProgress(langBundle.getString("Remove"),
					langBundle.getString("UploadProfilesPanel.Removing_profile..."));
			try {
				profile.remove();
			} finally {
				hideProgress();
			}
			return null;
		}

		@Override
		protected void done() {
			try {
				// make sure to get result of the thread
				get();
				listModel.removeProfile(profile);
				selectionChanged();
				if (listModel.getSize() == 0) {
					// no available profiles. Disable the next button
					wizard.setNextEnabled(false);
				}
			} catch (InterruptedException | ExecutionException ex) {
				throw new RuntimeException(ex);
			}
		}
	}

	/**
	 * Worker that saves a profile and shows progress
	 */
	public class SaveProfileWorker extends SwingWorker<Void, Object> {

		private final UploadProfile profile;

		public SaveProfileWorker(UploadProfile profile) {
			this.profile = profile;
		}

		@Override
		protected Void doInBackground() throws Exception {
			showProgress(langBundle.getString("Save"),
					langBundle.getString("UploadProfilesPanel.Saving_profile..."));
			try {
				profile.save();
			} finally {
				hideProgress();
			}
			return null;
		}

		@Override
		protected void done() {
			try {
				// make sure to get result of the thread
				get();
				// check if the profile is new or updated
				boolean isNew = true;
				for (int i = 0; i < listModel.getSize(); i++) {
					// Identity comparison: a profile counts as existing only if this exact
					// instance is already in the model. Any other instance is inserted as new.
					if (listModel.getElementAt(i) == profile) {
						isNew = false;
						break;
					}
				}
				if (isNew) {
					// Selecting the insert position fires the list listener, which updates the
					// selection state and the actions.
					int index = listModel.addProfile(profile);
					lstProfiles.setSelectedIndex(index);
				} else {
					// update values and selected state
					listModel.update(profile);
				}
			} catch (InterruptedException | ExecutionException ex) {
				throw new RuntimeException(ex);
			}
		}
	}

	/**
	 * Handler when an action creates a new profile
	 */
	private void createProfile() {
		UploadProfilesCreateDialog dialog = new UploadProfilesCreateDialog(
				wizard, uploadServices, new UploadProfilesCreateDialog.CallbackRunnable() {

					UploadProfile profile;
					boolean isCancel = false;

					@Override
					public void setProfile(UploadProfile profile) {
						this.profile = profile;
					}

					@Override
					public void setCancel(boolean isCancel) {
						this.isCancel = isCancel;
					}

					@Override
					public void run() {
						// On cancel, the profile from the create dialog is removed rather than
						// saved. Otherwise it is saved and then inserted in sorted order.
						if (isCancel) {
							new RemoveProfileWorker(profile).execute();
						} else {
							new SaveProfileWorker(profile).execute();
						}
					}
				}
		);
		dialog.setLocationRelativeTo(wizard);
		dialog.setVisible(true);
	}

	/**
	 * Shows a dialog and asks for confirmation to remove the selected upload
	 * profile.
	 */
	private void deleteProfile() throws HeadlessException {
		int result = JOptionPane.showConfirmDialog(this,
				langBundle.getString("UploadProfilesPanel.Are_you_sure_you_wish_to_remove_this_profile?"),
				langBundle.getString("UploadProfilesPanel.Remove_profile"),
				JOptionPane.YES_NO_OPTION);
		// With YES_NO_OPTION the Yes answer returns YES_OPTION, which has the same value as
		// OK_OPTION.
		if (result == JOptionPane.OK_OPTION) {
			new RemoveProfileWorker(getSelectedProfile()).execute();
		}
	}
	
	private void editProfile() {
		new EditProfileWorker(getSelectedProfile(), getSelectedService()).execute();
	}

	private void setActionProperties(Action action, String title, String icon, boolean enabled) {
		action.putValue(Action.NAME, title);
		action.putValue(Action.SHORT_DESCRIPTION, title);			
		if( icon != null ) {
			action.putValue(Action.SMALL_ICON, new HiDpiIcon(URLS.createURL("icon:t24/" + icon)));
		}
		action.setEnabled(enabled);
	}

	/**
	 * Displays an indeterminate progress dialog 
	 *
	 * @param title message to show in the title bar of the dialog
	 * @param text text of the dialog
	 */
	private void showProgress(String title, String text) {
		progress.setCancelButtonVisible(false);
		progress.setOkButtonVisible(false);
		progress.setDialogTitle(title);
		progress.setProgressText(text);
		progress.setIndeterminate(true);
		progress.showDialog();
	}

	/**
	 * Hides the currently showing progress dialog
	 */
	private void hideProgress() {
		// Runs on the worker thread, not the event thread. The pause keeps the dialog up for at
		// least 200 ms, so it does not just flicker. An interrupt cuts the pause short, but the
		// dialog is still hidden.
		try {
			Thread.sleep(200);
		} catch (InterruptedException ignored) {
		}
		progress.hideDialog(false);
	}

	/**
	 * Updates the visible state of the panel based on the currently selected
	 * value in the list of profiles. if there is a profile that is selected but
	 * no service that can use it. The wizard do not allow to go to next step.
	 */
	private void selectionChanged() {
		Object sel = lstProfiles.getSelectedValue();
		if (sel == null) {
			selectedProfile = null;
			selectedService = null;
		} else {
			selectedProfile = (UploadProfile) sel;
			selectedService = getService(selectedProfile);
		}
		boolean selected = selectedProfile != null && selectedService != null;
		wizard.setNextEnabled(selected);

		// Edit and delete need both a compatible service and an editable profile.
		editProfileAction.setEnabled(selected && selectedProfile.isEditable());
		deleteProfileAction.setEnabled(selected && selectedProfile.isEditable());
	}

	/**
	 * Returns an upload service that is compatible with the specified profile
	 *
	 * @param profile the profile to get service for
	 * @return an upload service that is compatible with the specified profile
	 */
	private UploadService getService(UploadProfile profile) {
		// The first compatible service in the framework's order wins. A compatibility check that
		// throws aborts the lookup with an unchecked exception. The renderer also calls this for
		// every row it paints.
		for (UploadService service : uploadServices) {
			try {
				if (!service.isCompatible(profile)) {
					continue;
				}
			} catch (UploadProfileException ex) {
				throw new RuntimeException(ex);
			}
			return service;
		}
		return null;
	}

	/**
	 * List cell renderer that shows a profile title and description, if there,
	 * in a multi line item
	 */
	private class ProfileListCellRenderer extends UIListCellRenderer {

		// state is not used. Reuse the same instances for all cells
		private final JPanel panel = new JPanel(new BorderLayout());
		private final JLabel titleLabel;
		private final JLabel descriptionLabel;
		private final JLabel iconLabel;

		public ProfileListCellRenderer() {
			// component is reused so it must be opaque
			panel.setOpaque(true);
			panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

			JPanel innerPanel = new JPanel(new VerticalLayout(0));
			// content is always filled with content behind so it must not be opaque
			innerPanel.setOpaque(false);

			titleLabel = new JLabel("title");
			innerPanel.add(titleLabel);
			descriptionLabel = new JLabel("");
			innerPanel.add(descriptionLabel);

			panel.add(innerPanel, BorderLayout.CENTER);

			iconLabel = new JLabel("");
			iconLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
			panel.add(iconLabel, BorderLayout.WEST);
		}

		@Override
		public Dimension getPreferredSize() {
			// For example, a 16 px title and a 16 px description give a preferred height of 37 px.
			return new Dimension(
					titleLabel.getPreferredSize().width,
					titleLabel.getPreferredSize().height
					+ descriptionLabel.getPreferredSize().height + 5);
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {

			// Values that are not profiles get the renderer itself, unchanged.
			if (!(value instanceof UploadProfile)) {
				return this;
			}
			UploadProfile profile = (UploadProfile) value;
			// The title is rendered as HTML. Newlines in the description become line breaks, and a
			// null description shows localized fallback text.
			titleLabel.setText(String.format("<html>%s</html>", profile.getTitle()));
			String desc = profile.getDescription() == null
					? langBundle.getString("No_description_available")
					: "<html>" + profile.getDescription().replace("\n", "<br>") + "</html>";
			descriptionLabel.setText(desc);
			titleLabel.setForeground(Color.BLACK);
			descriptionLabel.setForeground(Color.BLACK);

			UploadService svc = getService(profile);
			if (svc == null) {
				iconLabel.setIcon(null);
			} else {
				Icon icon = svc.getSmallIcon();
				if (profile.isEditable()) {
					iconLabel.setIcon(icon);
				} else {
					if (icon != null) {
						// Read-only profiles get a lock overlay on the service icon. If the
						// service has no icon, nothing is shown.
						iconLabel.setIcon(new LockedDecoratorIcon(icon, isSelected));
					} else {
						iconLabel.setIcon(null);
					}
				}
			}

			if (isSelected) {
				panel.setBackground(UIManager.getColor("Table.selectionBackground"));
			} else {
				if (isHover(list, index)) {
					panel.setBackground(UIColorScheme.PELRABEX_ITEM_HOVER);
				} else {
					panel.setBackground(UIColorScheme.PELRABEX_BACKGROUND);
				}
			}
			return panel;
		}
	}

	private static class LockedDecoratorIcon implements Icon {

		private final Icon delegate;
		private final boolean selected;

		public LockedDecoratorIcon(Icon delegate, boolean selected) {
			this.delegate = delegate;
			this.selected = selected;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			delegate.paintIcon(c, g, x, y);
			Icon icon = new HiDpiIcon(URLS.createURL("icon:t16/lock.png"));
			// The lock sits at the bottom-right corner. A 24 px base icon with a 16 px lock draws
			// it at an offset of 8 px in each direction.
			int ix = x + getIconWidth() - icon.getIconWidth();
			int iy = y + getIconHeight() - icon.getIconHeight();
			icon.paintIcon(c, g, ix, iy);
		}

		@Override
		public int getIconWidth() {
			return delegate.getIconWidth();
		}

		@Override
		public int getIconHeight() {
			return delegate.getIconHeight();
		}
	}

	/**
	 * Contains a list of profiles that are visible in the panel. Note that
	 * profiles should be added using the model so that the view can be properly
	 * updated.
	 */
	private class ProfileListModel extends AbstractListModel {

		private List<UploadProfile> profiles = new ArrayList<UploadProfile>();

		/**
		 * Creates a model with the specified content
		 *
		 * @param profiles the initial profiles to display.
		 */
		public ProfileListModel(List<UploadProfile> profiles) {
			// The model keeps and changes the list it is given, not a copy.
			this.profiles = profiles;
		}

		@Override
		public Object getElementAt(int index) {
			return profiles.get(index);
		}

		@Override
		public int getSize() {
			return profiles.size();
		}

		/**
		 * Adds a profile to this model and updates the visible view. The
		 * profile will be inserted in the sequence.
		 *
		 * @param profile the profile to add
		 * @return the index where the profile was inserted
		 */
		public int addProfile(UploadProfile profile) {
			int index = insertIndex(profile);
			profiles.add(index, profile);
			fireIntervalAdded(this, index, index);
			return index;
		}

		/**
		 * Updates the specified profile in the view
		 *
		 * @param profile the profile to update
		 */
		public void update(UploadProfile profile) {
			int indexOf = profiles.indexOf(profile);
			fireContentsChanged(this, indexOf, indexOf);
		}

		/**
		 * Removes the specified profile from the list of profiles
		 *
		 * @param profile the profile to remove
		 */
		public void removeProfile(UploadProfile profile) {
			int index = profiles.indexOf(profile);
			// Removing a profile that is not in the model does nothing.
			if (index != -1) {
				profiles.remove(index);
				fireIntervalRemoved(this, index, index);
			}
		}

		/**
		 * Returns the correct index where the provided profile should be
		 * inserted.
		 *
		 * @param profile the profile to get insert index for
		 * @return the correct index where the provided profile should be
		 * inserted.
		 */
		private int insertIndex(UploadProfile profile) {
			for (int i = 0; i < profiles.size(); i++) {
				UploadProfile current = profiles.get(i);
				// The test is strictly less than, so a new profile goes after any profiles with an
				// equal title. With titles "a" and "b", inserting "B" returns index 2.
				if (profile.getTitle().compareToIgnoreCase(current.getTitle()) < 0) {
					return i;
				}
			}
			return profiles.size();
		}
	}

	private JScrollPane jScrollPane1;
	private JList lstProfiles;
	private JToolBar toolBar;

	private void initComponents() {
		jScrollPane1 = new JScrollPane();
		lstProfiles = new JList();
		toolBar = new UIToolBar(UIToolBar.VERTICAL);

		// Placeholder entries used only for layout. The constructor replaces this model.
		lstProfiles.setModel(new AbstractListModel() {

			String[] strings = {"Item 1", "Item 2", "Item 3", "Item 4", "Item 5"};

			@Override
			public int getSize() {
				return strings.length;
			}

			@Override
			public Object getElementAt(int i) {
				return strings[i];
			}
		});
		jScrollPane1.setViewportView(lstProfiles);

		toolBar.setFloatable(false);
		toolBar.setOrientation(JToolBar.VERTICAL);
		toolBar.setRollover(true);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 395, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 36, GroupLayout.PREFERRED_SIZE)
						.addContainerGap())
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addComponent(toolBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE))
						.addContainerGap())
		);
	}
}
