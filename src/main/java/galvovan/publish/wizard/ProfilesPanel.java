/*
 * Shows the publish wizard's list of profiles and lets the user create, edit, copy, delete, import
 * and export them from a side toolbar. Loading, saving and each other operation runs in its own
 * SwingWorker. doInBackground shows the shared indeterminate progress dialog, and done, on the
 * event thread, updates the sorted ProfileListModel. Create, edit, copy and import all end by
 * passing a profile to SaveProfileWorker, which inserts or re-sorts it and selects its row.
 * selectionChanged caches the selected profile and its matching service, and drives both the
 * wizard's Next button and the enabled state of the actions. setup must run first, because it
 * fills publishServices, which the workers, getService and the renderer all read.
 */
package galvovan.publish.wizard;

import galvovan.language.Babel;
import galvovan.util.ExceptionHandler;
import galvovan.util.progressbar.DefaultProgressBarMediator;
import galvovan.util.progressbar.ProgressBarDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.VerticalLayout;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extender.publish.profile.RepositoryPublishProfileLocatorServiceImpl;
import se.pelrabex.extensions.publish.IncompatibleProfileException;
import se.pelrabex.extensions.publish.MutablePublishProfile;
import se.pelrabex.extensions.publish.PublishProfile;
import se.pelrabex.extensions.publish.PublishProfileException;
import se.pelrabex.extensions.publish.PublishProfileLocatorService;
import se.pelrabex.extensions.publish.PublishService;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTPublishTemplate;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.mt.tools.URLS;
import se.pelrabex.mt.tools.file.FileUtil;
import se.pelrabex.mt.ui.UISwingUtils;
import se.pelrabex.mt.ui.UIToolBar;
import se.pelrabex.mt.ui.buttons.UIDropDownButton;
import se.pelrabex.mt.ui.dialog.UIInputDialog;
import se.pelrabex.mt.ui.laf.HiDpiIcon;
import se.pelrabex.mt.ui.laf.UIColorScheme;
import se.pelrabex.mt.ui.renderers.UIListCellRenderer;
import se.pelrabex.profiles.DefaultProfiles;

public class ProfilesPanel extends JPanel {

	private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();
	private final MTStore store;
	private final PublishWizard wizard;
	/**
	 * Null until LoadProfilesWorker.done installs it. SaveProfileWorker and RemoveProfileWorker
	 * dereference it, so they depend on loading having finished.
	 */
	private ProfileListModel listModel;
	/**
	 * Filled once in setup: the framework's services, with the Excel service appended last. Every
	 * lookup scans it in this order, so the first service that accepts a profile wins.
	 */
	private List<PublishService> publishServices;
	/**
	 * Written only by selectionChanged. Both fields are null with no selection, and the service is
	 * also null when a selected profile is accepted by no service.
	 */
	private PublishService selectedService;
	private PublishProfile selectedProfile;
	private final DefaultProgressBarMediator progress;
	/**
	 * While this is true, setup skips collecting services and building create actions. It becomes
	 * true only in LoadProfilesWorker.done after a successful load.
	 */
	private boolean loaded = false;
	/**
	 * A single shared instance that every load appends. The renderer compares against it by
	 * identity to keep it free of the lock overlay.
	 */
	private final PublishExcelService.ExcelProfile excelProfile = new PublishExcelService.ExcelProfile();
	/**
	 * Gets one create action per creatable service in setup.
	 */
	private final UIDropDownButton btnCreate = new UIDropDownButton();
	private Action deleteAction;
	private Action editAction;
	private Action copyAction;
	private Action exportAction;
	private Action importAction;
	private JScrollPane jScrollPane1;
	private JList lstProfiles;
	private JToolBar toolBar;
	/**
	 * Creates new form ProfilesPanel
	 */
	public ProfilesPanel(PublishWizard wizard) {
		this.wizard = wizard;
		this.store = ExtensionFramework.getStore();
		initComponents();

		buildToolBar();

		// Replaces the placeholder model from initComponents with an empty one until
		// LoadProfilesWorker installs the real ProfileListModel.
		lstProfiles.setModel(new DefaultListModel());
		lstProfiles.setCellRenderer(new ProfileListCellRenderer());
		lstProfiles.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		lstProfiles.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate events during a drag are skipped, so the cached selection and the
				// action states update once per final selection.
				if(e.getValueIsAdjusting() == false) {
					selectionChanged();
				}
			}
		});

		lstProfiles.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {

				// Double click to edit.
				if(e.getClickCount() == 2) {
					int index = lstProfiles.locationToIndex(e.getPoint());
					// locationToIndex returns the nearest row even for a click below the last
					// cell. The bounds check stops a double click on empty space from editing the
					// last profile.
					if(index < 0 || !lstProfiles.getCellBounds(index, index).contains(e.getPoint())) {
						return;
					}

					PublishProfile profile = getSelectedProfile();
					PublishService service = getSelectedService();

					// These are the same editable-service and mutable-profile conditions that
					// enable editAction.
					if ((profile instanceof MutablePublishProfile)) {
						if (service.isEditable()) {
							new EditProfileWorker((MutablePublishProfile) profile, null, service).execute();
						}
					}

				}
			}
		});

		// Every worker shows and hides this one dialog through showProgress and hideProgress. It
		// is created after the toolbar and parented to the wizard window.
		progress = new DefaultProgressBarMediator();
		ProgressBarDialog.createDialog(progress, wizard);
	}

	public void setup() {

		wizard.setTitle(langBundle.getString("Publish_models"));

		// Only load once for now.
		if(!loaded) {

			// Collect the available publish services
			publishServices = ExtensionFramework.getServices(PublishService.class);
			// Appended after the framework services, so getService and the import loop consult it
			// last.
			publishServices.add(new PublishExcelService());

			// Next stays off until selectionChanged sees a profile with a matching service, which
			// happens once the loaded list selects its first row.
			wizard.setNextEnabled(false); // Slightly ugly hack but will suffuce for this moment.

			// Loading runs in the background; the create actions below are added while it may
			// still be running.
			new LoadProfilesWorker().execute();

			for(PublishService service : publishServices) {
				if(service.isCreatable()) {
					Action action = new AbstractAction() {

						@Override
						public void actionPerformed(ActionEvent e) {
							try {

								// Creating a profile may write a template to a temp file and
								// import it, so this runs off the event thread. done then opens
								// the service editor on the event thread, and the profile is saved
								// and listed only if the editor invokes the callback.
								new SwingWorker<MutablePublishProfile,Void>() {

									@Override
									protected MutablePublishProfile doInBackground() throws Exception {

										// Try to create Default profile from content, if that fails
										// the service will create one.
										return createDefaultProfile(service).orElse(service.createProfile("New profile"));
									}

									@Override
									protected void done() {

										try {

											// get rethrows any background failure wrapped in
											// ExecutionException, which is then rethrown here as a
											// RuntimeException on the event thread.
											MutablePublishProfile profile = get();
											service.editProfile(wizard, profile, () -> {
												new SaveProfileWorker(profile).execute();
											});

										} catch (Exception ex) {
											throw new RuntimeException(ex);
										}

									}

								}.execute();

							} catch (PublishProfileException ex) {
								throw new RuntimeException(ex);
							}
						}
					};
					// The service name serves as both the drop-down entry label and its tooltip.
					action.putValue(Action.NAME, service.getName());
					action.putValue(Action.SHORT_DESCRIPTION, service.getName());
					action.putValue(Action.SMALL_ICON, service.getSmallIcon());
					action.setEnabled(true);
					btnCreate.addAction(action);
				}

				btnCreate.setToolTipText(langBundle.getString("ProfilesPanel.createNewProfile"));
			}
		}
	}

	public PublishProfile getSelectedProfile() {
		return selectedProfile;
	}

	public PublishService getSelectedService() {
		return selectedService;
	}

	/**
	 * Enabling recomputes the selection-dependent actions and the Next button through
	 * selectionChanged instead of switching them all on. Import needs no selection, so it is
	 * enabled directly. Disabling turns all five actions off.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		lstProfiles.setEnabled(enabled);
		toolBar.setEnabled(enabled);
		btnCreate.setEnabled(enabled);
		if(enabled) {
			selectionChanged();
			importAction.setEnabled(true);
		} else {
			deleteAction.setEnabled(enabled);
			editAction.setEnabled(enabled);
			copyAction.setEnabled(enabled);
			exportAction.setEnabled(enabled);
			importAction.setEnabled(enabled);
		}
	}

	/**
	 * The cast holds because initComponents constructs toolBar as a UIToolBar, so this must run
	 * after initComponents. Copy and import start enabled; copyProfile itself returns early when
	 * nothing is selected.
	 */
	private void buildToolBar() {

		UIToolBar sideToolBar = (UIToolBar)toolBar;

		editAction = new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				editProfile();
			}
		};
		setActionProperties(editAction, langBundle.getString("ProfilesPanel.editProfile"), "pencil.png", false);

		deleteAction = new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				deleteProfile();
			}
		};
		setActionProperties(deleteAction, langBundle.getString("ProfilesPanel.removeProfile"), "delete.png", false);

		copyAction = new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				copyProfile();
			}
		};
		setActionProperties(copyAction, langBundle.getString("ProfilesPanel.copyProfile"), "copy.png", true);

		importAction = new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				importProfile();
			}
		};
		setActionProperties(importAction, langBundle.getString("ProfilesPanel.importProfile"), "box_into.png", true);

		exportAction = new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				exportProfile();
			}
		};
		setActionProperties(exportAction, langBundle.getString("ProfilesPanel.exportProfile"), "box_out.png", false);

		// Uses the same 24-pixel icon folder that setActionProperties uses.
		btnCreate.setIcon(new HiDpiIcon(URLS.createURL("icon:t24/plus.png")));

		//-- Assemble Toolbar.
		sideToolBar.addTop(btnCreate);
		sideToolBar.addTop(editAction);
		sideToolBar.addTop(deleteAction);
		sideToolBar.addTop(copyAction);
		sideToolBar.addTop(importAction);
		sideToolBar.addTop(exportAction);

	}

	/**
	 * The cast to MutablePublishProfile matches selectionChanged, which enables deleteAction only
	 * for mutable, non-Excel profiles.
	 */
	private void deleteProfile() throws HeadlessException {
		int result = JOptionPane.showConfirmDialog(this,
				langBundle.getString("Are_you_sure_you_wish_to_remove_this_profile?"), langBundle.getString("Remove_profile"),
				JOptionPane.YES_NO_OPTION);
		if(result == JOptionPane.YES_OPTION) {
			new RemoveProfileWorker((MutablePublishProfile) getSelectedProfile()).execute();
		}
	}

	/**
	 * A null key targets no particular editor pane.
	 */
	private void editProfile() {
		editProfile((MutablePublishProfile) getSelectedProfile(), null);
	}
	
	/**
	 * Edit profile and target Pane
	 * @param profile The {@link MutablePublishProfile} to edit
	 * @param key the editor pane to target
	 */
	public void editProfile(MutablePublishProfile profile, PublishService.ProfileEditorKey key) {
		// The service is always the cached selected one, even for a profile passed in by an
		// outside caller, so that profile should belong to the current selection's service.
		new EditProfileWorker(profile, key, getSelectedService()).execute();
	}

	private void exportProfile() throws HeadlessException {

		File exportFile = UISwingUtils.selectFile(this,
				JFileChooser.SAVE_DIALOG, null,
				langBundle.getString("Export_profile"),
				langBundle.getString("Ok"),
				langBundle.getString("Publish_profiles"),
				new String[]{".publishx"});
		if(exportFile != null) {

			// Append default publishx ext if no ext is given.
			if(exportFile.getName().endsWith(".publishx") == false) {
				// For example, choosing "report" in folder d becomes d/report.publishx, while
				// "report.publishx" is kept unchanged.
				exportFile = new File(exportFile.getParentFile(), exportFile.getName() + ".publishx");
			}

			// Confirm overwrite
			if(exportFile.exists()) {
				int overwrite = JOptionPane.showConfirmDialog(this,
						langBundle.getString("Overwrite_existing_file?"), langBundle.getString("File_already_exists"),
						JOptionPane.YES_NO_OPTION);
				// Declining the overwrite aborts before any worker starts, so the file is left
				// untouched.
				if(overwrite != JOptionPane.YES_OPTION) {
					return;
				}
			}

			new ExportProfileWorker(getSelectedProfile(), getSelectedService(), exportFile).execute();

		}

	}

	private void copyProfile() {
		PublishProfile oldProfile = getSelectedProfile();
		if(oldProfile != null) {
			// Proposes the localized copy prefix followed by the old title. A null return means
			// the dialog was cancelled.
			String newName = UIInputDialog.showInputDialog(
					SwingUtilities.getWindowAncestor(this),
					langBundle.getString("Copy_profile"),
					langBundle.getString("Copy_of_") + oldProfile.getTitle(), false);
			if(newName != null) {
				// The copy is created through the source profile's cached service, so it has that
				// service's profile type.
				new CopyProfileWorker(oldProfile, selectedService, newName).execute();
			}
		}
	}

	private void importProfile() {

		File exportFile = UISwingUtils.selectFile(this,
				JFileChooser.OPEN_DIALOG, null,
				langBundle.getString("Import_profile"),
				langBundle.getString("Ok"),
				langBundle.getString("Publish_profiles"),
				new String[]{".publishx"});
		// Nonexistent files are filtered here as well. ImportProfileWorker's constructor throws
		// IllegalArgumentException for them, and that would surface on the event thread.
		if(exportFile != null && exportFile.exists()) {
			new ImportProfileWorker(exportFile).execute();
		}
	}

	/**
	 * Icons resolve under the 24-pixel icon URL folder. A null icon leaves SMALL_ICON unset.
	 */
	private void setActionProperties(Action action, String title, String icon, boolean enabled) {
		action.putValue(Action.NAME, title);
		action.putValue(Action.SHORT_DESCRIPTION, title);
		if(icon != null) {
			action.putValue(Action.SMALL_ICON, new HiDpiIcon(URLS.createURL("icon:t24/" + icon)));
		}
		action.setEnabled(enabled);
	}

	/**
	 * Called from doInBackground on worker threads. Hiding both buttons leaves the user no way to
	 * dismiss the dialog. Indeterminate mode is used because no operation reports step counts.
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
	 * The 200 ms pause runs on the calling worker thread and keeps the dialog visible briefly even
	 * for very fast operations. An interrupt only shortens the pause.
	 */
	private void hideProgress() {
		try {
			// Short pause before the dialog is hidden
			Thread.sleep(200);
		} catch (InterruptedException ignore) {}
		progress.hideDialog(false);
	}

	/**
	 * Derives all selection-dependent state in one place. Edit needs an editable service and a
	 * mutable profile. Delete excludes the Excel profile and immutable ones. Export and copy
	 * exclude only the Excel profile. For example, a read-only profile with a matching service
	 * enables Next, export and copy, but not edit or delete.
	 */
	private void selectionChanged() {
		Object sel = lstProfiles.getSelectedValue();
		if(sel == null) {
			selectedProfile = null;
			selectedService = null;
		} else {
			selectedProfile = (PublishProfile) sel;
			selectedService = getService(selectedProfile);
		}

		// A profile that no service accepts counts as unselected, so Next and every selection
		// action stay off for it.
		final boolean selected = selectedProfile != null && selectedService != null;
		final boolean isExcelProfile = selectedProfile instanceof PublishExcelService.ExcelProfile;
		final boolean mutable = selectedProfile instanceof MutablePublishProfile;

		wizard.setNextEnabled(selected);
		editAction.setEnabled(selected && selectedService.isEditable() && mutable);
		deleteAction.setEnabled(selected && !isExcelProfile && mutable);
		exportAction.setEnabled(selected && !isExcelProfile);
		copyAction.setEnabled(selected && !isExcelProfile);
	}

	/**
	 * Returns the first service, in publishServices order, whose isCompatible accepts the profile,
	 * or null when none does. A PublishProfileException escapes as a RuntimeException, including
	 * when the cell renderer calls this.
	 */
	private PublishService getService(PublishProfile profile) {
		for(PublishService service : publishServices) {
			try {
				if(service.isCompatible(profile)) {
					return service;
				}
			} catch (PublishProfileException ex) {
				throw new RuntimeException(ex);
			}
		}
		return null;
	}

	/**
	 * Only the HTML profile type has a default. With a remote store, the server's default template
	 * bytes are written to a temporary .publishx file and imported; if the server has none, the
	 * result is empty even when a local default exists. With a local store, the bundled web
	 * profile file is imported when present. Callers fall back to service.createProfile on empty.
	 */
	private Optional<MutablePublishProfile> createDefaultProfile(PublishService service) throws Exception {
		if(service.getProfileType().equals("2conciliate_html_profile")) {
			DefaultProfiles defaultProfiles = new DefaultProfiles();
			File defaultProfile = defaultProfiles.getDefaultProfile(DefaultProfiles.ProfileType.WEB_PROFILE);
			MTStore store = ExtensionFramework.getService(MTStore.class);
			if (store.isRemote()) {
				MTPublishTemplate defaultTemplate = store.getServer().getDefaultPublishTemplate("2conciliate_html_profile");
				if (defaultTemplate != null) {
					File tmpDir = FileUtil.createTempDir("defaultTemplate");
					File defaultTemplateFile = new File(tmpDir, "defaultTemplate.publishx");
					try (FileOutputStream fos = new FileOutputStream(defaultTemplateFile)) {
						fos.write(defaultTemplate.getPublishTemplateData());
					}
					return Optional.of((MutablePublishProfile)service.importProfile(defaultTemplateFile));
				}
			} else if (defaultProfile != null) {
				return Optional.of((MutablePublishProfile)service.importProfile(defaultProfile));
			}
		}
		return Optional.empty();
	}

	/**
	 * Builds the scroll pane, the list and the vertical toolbar and lays them out side by side.
	 * The list model set here is a placeholder that the constructor replaces.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		jScrollPane1 = new JScrollPane();
		lstProfiles = new JList<>();
		toolBar = new UIToolBar(JToolBar.VERTICAL);

		lstProfiles.setModel(new AbstractListModel() {
			String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
			public int getSize() { return strings.length; }
			public Object getElementAt(int i) { return strings[i]; }
		});
		jScrollPane1.setViewportView(lstProfiles);

		toolBar.setFloatable(false);
		toolBar.setOrientation(SwingConstants.VERTICAL);
		toolBar.setRollover(true);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// The list stretches horizontally from a 392-pixel preferred width, while the toolbar
		// keeps a fixed 36-pixel width on the right.
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 392, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 36, GroupLayout.PREFERRED_SIZE)
						.addContainerGap())
				);
		// Vertically both stretch together, the list starting from a 271-pixel preferred height.
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addComponent(toolBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 271, Short.MAX_VALUE))
						.addContainerGap())
				);
	}
	// </editor-fold>//GEN-END:initComponents
	private class LoadProfilesWorker extends SwingWorker<List<PublishProfile>,Object> {

		public LoadProfilesWorker() {
		}

		/**
		 * Gathers profiles from every PublishProfileLocatorService and keeps only those that at
		 * least one service accepts. It then makes sure HTML and report profiles exist and appends
		 * the Excel profile. The progress dialog is hidden in finally, even when a repository
		 * locator failure is rethrown.
		 */
		@Override
		protected List<PublishProfile> doInBackground() throws Exception {

			showProgress(langBundle.getString("Load"), langBundle.getString("Loading_profiles..."));
			try {

				List<PublishProfile> result = new ArrayList<>();

				// For each locator
				for(PublishProfileLocatorService locator :
						ExtensionFramework.getServices(PublishProfileLocatorService.class)) {

					// Find profiles
					Collection<PublishProfile> foundProfiles = Collections.emptyList();
					try {
						foundProfiles = locator.findProfiles();
					} catch (IOException | MTAccessException ex) {
						// Only a failing repository locator is fatal; other locators are
						// logged and skipped.
						if(locator instanceof RepositoryPublishProfileLocatorServiceImpl) {
							// Rethrowing aborts the whole load; done then disposes the wizard.
							throw ex;
						} else {
							Logger.getLogger(getClass().getName()).log(Level.WARNING, "Failed to load profiles from locator " + locator.getName(), ex);
						}
					}
					for(PublishProfile profile : foundProfiles) {
						//-- Validate profile against each service
						for(PublishService service : publishServices) {
							if(service.isCompatible(profile)) {
								result.add(profile);
								// Stops at the first accepting service, so a profile that several
								// services accept is added only once.
								break;
							}
						}
					}
				}

				// These may create and persist new profiles. When the HTML and report services
				// exist, a store without profiles of those kinds ends up with one of each after
				// the first load.
				createHTMLProfileIfNotExists(result);

				createReportProfileIfNotExists(result);

				result.add(excelProfile);

				return result;

			} finally {
				hideProgress();
			}

		}

		@Override
		protected void done() {
			try {
				// The model copies and sorts the list. Selecting row 0 fires the selection
				// listener, which enables Next when that row has a matching service.
				lstProfiles.setModel(listModel = new ProfileListModel(get()));
				if(listModel.getSize() > 0) {
					lstProfiles.setSelectedIndex(0);
				}
				loaded = true;

			} catch (InterruptedException | ExecutionException ex) {
				// A failed load closes the wizard before rethrowing, so an empty profile list is
				// never left on screen.
				wizard.dispose();
				throw new RuntimeException(ex);
			}

		}

		/**
		 * Finds the first service with the HTML profile type. If no listed profile is compatible
		 * with it, builds one from createDefaultProfile or, failing that, a fresh profile titled
		 * New profile, saves it at once and appends it.
		 */
		private void createHTMLProfileIfNotExists(List<PublishProfile> list) throws Exception {
			PublishService htmlService = null;
			for(PublishService svc : publishServices) {
				if(svc.getProfileType().equals("2conciliate_html_profile")) {
					htmlService = svc;
					break;
				}
			}
			// If we do not have a HTML service. Bail.
			if(htmlService != null) {
				boolean found = false;
				for(PublishProfile profile : list) {
					if(htmlService.isCompatible(profile)) {
						found = true;
						break;
					}
				}
				// If no HTML profile found then create one.
				if(!found) {
					MutablePublishProfile profile = createDefaultProfile(htmlService).orElse(htmlService.createProfile("New profile"));
					profile.save();
					list.add(profile);
				}
			} else {
				return;
			}
		}

		/**
		 * Follows the HTML check, but with no default template. The new profile is saved only when
		 * it is mutable, yet it is added to the list either way.
		 */
		private void createReportProfileIfNotExists(List<PublishProfile> list) throws Exception {
			PublishService reportService  = null;
			for(PublishService svc : publishServices) {
				if(svc.getProfileType().equals("2conciliate_report_profile")) {
					reportService = svc;
					break;
				}
			}
			// If we do not have a report service. Bail.
			if(reportService != null) {
				boolean found = false;
				for(PublishProfile profile : list) {
					if(reportService.isCompatible(profile)) {
						found = true;
						break;
					}
				}
				// If no report profile found then create one.
				if(!found) {
					PublishProfile profile = reportService.createProfile("New profile");
					if(profile instanceof MutablePublishProfile) {
						((MutablePublishProfile)profile).save();
					}
					list.add(profile);
				}
			} else {
				return;
			}
		}

	}

	/**
	 * Calls getProfileData in the background and discards the value, then opens the service editor
	 * on the event thread. Saving happens only when the editor calls back.
	 */
	private class EditProfileWorker extends SwingWorker<Void,Object> {

		private final MutablePublishProfile profile;
		private final PublishService service;
		/**
		 * May be null, in which case no specific editor pane is targeted.
		 */
		private final PublishService.ProfileEditorKey key;

		public EditProfileWorker(MutablePublishProfile profile, PublishService.ProfileEditorKey key,  PublishService service) {
			this.profile = profile;
			this.service = service;
			this.key = key;
		}

		@Override
		protected Void doInBackground() throws Exception {

			showProgress(langBundle.getString("Edit"), langBundle.getString("Loading_profile..."));
			try {

				profile.getProfileData();

			} finally {
				hideProgress();
			}

			return null;
		}

		@Override
		protected void done() {

			try {
				get();
				// get has already rethrown any load failure, so the editor opens only after
				// getProfileData succeeded.
				if(profile != null){
					service.editProfile(wizard, profile, key, new Runnable() {

						@Override
						public void run() {
							new SaveProfileWorker(profile).execute();
						}
					});
				}
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}

	}

	/**
	 * Saves in the background. On the event thread it then either inserts the profile at its
	 * sorted position or, if the same instance is already listed, removes and reinserts it so a
	 * changed title re-sorts. The resulting row is selected.
	 */
	private class SaveProfileWorker extends SwingWorker<Void,Object> {

		private final MutablePublishProfile profile;

		public SaveProfileWorker(MutablePublishProfile profile) {
			this.profile = profile;
		}

		@Override
		protected Void doInBackground() throws Exception {

			showProgress(langBundle.getString("Save"), langBundle.getString("Saving_profile..."));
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
				get();
				// Add or update profile
				boolean isNew = true;
				for(int i = 0; i < listModel.getSize(); i++) {
					// Identity comparison: a profile object not already in the model, such as one
					// just created, copied or imported, is treated as new.
					if(listModel.getElementAt(i) == profile) {
						isNew = false;
						break;
					}
				}
				int index;
				if(isNew) {
					index = listModel.addProfile(profile);
				} else {
					index = listModel.update(profile);
				}
				// Update selection
				lstProfiles.setSelectedIndex(index);
			} catch (InterruptedException | ExecutionException ex) {
				throw new RuntimeException(ex);
			}

		}

	}

	/**
	 * Removes from storage first. The row is dropped only when get reports success, so a failed
	 * removal leaves the profile visible.
	 */
	private class RemoveProfileWorker extends SwingWorker<Void,Object> {

		private final MutablePublishProfile profile;

		public RemoveProfileWorker(MutablePublishProfile profile) {
			this.profile = profile;
		}

		@Override
		protected Void doInBackground() throws Exception {

			showProgress(langBundle.getString("Remove"), langBundle.getString("Removing_profile..."));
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
				get();
				// Remove profile from list
				listModel.removeProfile(profile);
			} catch (InterruptedException | ExecutionException ex) {
				throw new RuntimeException(ex);
			}

		}

	}

	/**
	 * Holds its own sorted copy of the profiles. addProfile and update keep ProfileComparator
	 * order, and each change fires an interval event covering exactly the affected index.
	 */
	private class ProfileListModel extends AbstractListModel {

		private final List<PublishProfile> profiles;

		public ProfileListModel(List<PublishProfile> profiles) {
			this.profiles = new ArrayList<>(profiles);
			Collections.sort(this.profiles, new ProfileComparator());
		}

		@Override
		public Object getElementAt(int index) {
			return profiles.get(index);
		}

		@Override
		public int getSize() {
			return profiles.size();
		}

		public int addProfile(PublishProfile profile) {
			int index = insertIndex(profile);
			profiles.add(index, (profile));
			fireIntervalAdded(this, index, index);
			return index;
		}

		/**
		 * removeProfile finds the entry with indexOf, that is with equals, and addProfile
		 * recomputes the sorted position. After a rename the returned index can therefore differ
		 * from the old one.
		 */
		public int update(PublishProfile profile) {
			removeProfile(profile);
			return addProfile(profile);
		}

		public void removeProfile(PublishProfile profile) {
			int index = profiles.indexOf(profile);
			// An absent profile is ignored, and no event fires.
			if(index != -1) {
				profiles.remove(index);
				fireIntervalRemoved(this, index, index);
			}
		}

		/**
		 * Returns the first position whose profile sorts strictly after the new one, so equal keys
		 * place the new profile after the existing ones. Example: inserting HTML "b" into [HTML
		 * "a", HTML "b", report "x"] compares against "a" (positive), then "b" (zero), then "x"
		 * (negative because group 0 < 1), giving index 2.
		 */
		private int insertIndex(PublishProfile profile) {
			ProfileComparator comp = new ProfileComparator();
			for(int i = 0; i < profiles.size(); i++) {
				PublishProfile current = profiles.get(i);
				// This will place new profiles right under existing older profile
				// It is not very good, but will have to do right now.
				if(comp.compare(profile, current) < 0) {
					return i;
				}
			}
			return profiles.size();
		}

	}

	/**
	 * Orders first by group: HTML 0, report 1, any other type 2, Excel 3. Within a group, titles
	 * compare case-insensitively. Example: report "Alpha" sorts after HTML "zeta", and "abc" sorts
	 * before "ABD" in the same group.
	 */
	private class ProfileComparator implements Comparator<PublishProfile> {

		@Override
		public int compare(PublishProfile o1, PublishProfile o2) {
			int g1 = getGroup(o1);
			int g2 = getGroup(o2);
			if(g1 == g2) {
				return o1.getTitle().compareToIgnoreCase(o2.getTitle());
			}
			return Integer.compare(g1, g2);
		}

		private int getGroup(PublishProfile profile) {
			switch(profile.getType()) {
				case "2conciliate_html_profile":
					return 0;
				case "2conciliate_report_profile":
					return 1;
				case "2conciliate_excel":
					return 3;
			}
			return 2;
		}

	}

	/**
	 * Writes the file through the selected service, then confirms success in a dialog. Any
	 * failure, including a HeadlessException from the dialog, is rethrown as a RuntimeException on
	 * the event thread.
	 */
	private class ExportProfileWorker extends SwingWorker<Void,Object> {

		private final PublishProfile profile;
		private final PublishService service;
		private final File exportFile;

		public ExportProfileWorker(PublishProfile profile, PublishService service, File exportFile) {
			this.profile = profile;
			this.service = service;
			this.exportFile = exportFile;
		}

		@Override
		protected Void doInBackground() throws Exception {

			showProgress(langBundle.getString("Export"), langBundle.getString("Exporting_profile..."));
			try {

				service.exportProfile(profile, exportFile);

			} finally {
				hideProgress();
			}

			return null;
		}

		@Override
		protected void done() {

			try {
				get();
				JOptionPane.showMessageDialog(ProfilesPanel.this, langBundle.getString("Export_completed_successfully."),
						langBundle.getString("Done"), JOptionPane.INFORMATION_MESSAGE);
			} catch (HeadlessException | InterruptedException | ExecutionException ex) {
				throw new RuntimeException(ex);

			}

		}

	}

	/**
	 * Creates a profile through the source's service, copies the data and description, and uses
	 * the chosen name as the title. The copy is persisted and listed only through
	 * SaveProfileWorker.
	 */
	private class CopyProfileWorker extends SwingWorker<PublishProfile,Object> {

		private final PublishProfile oldProfile;
		private final PublishService service;
		private final String newName;

		public CopyProfileWorker(PublishProfile profile, PublishService service, String newName) {
			this.oldProfile = profile;
			this.service = service;
			this.newName = newName;
		}


		@Override
		protected PublishProfile doInBackground() throws Exception {

			showProgress(langBundle.getString("Copy"), langBundle.getString("Copying_profile..."));
			try {

				MutablePublishProfile newProfile = service.createProfile(newName);
				newProfile.setProfileData(oldProfile.getProfileData());
				newProfile.setTitle(newName);
				newProfile.setDescription(oldProfile.getDescription());
				return newProfile;

			} finally {
				hideProgress();
			}

		}

		@Override
		protected void done() {

			try {
				PublishProfile profile = get();
				// A null result shows the incompatible-profile message. A thrown
				// IncompatibleProfileException arrives instead as the ExecutionException cause
				// handled below.
				if(profile != null) {
					new SaveProfileWorker((MutablePublishProfile)profile).execute();
				} else {
					JOptionPane.showMessageDialog(ProfilesPanel.this,
							langBundle.getString("incompatible_profile_message"),
							langBundle.getString("Incompatible_profile"), JOptionPane.INFORMATION_MESSAGE);

				}
			} catch (HeadlessException | InterruptedException | ExecutionException ex) {
				// The log message is filled in only for IncompatibleProfileException causes and
				// names both types. The unwrapped cause, or the exception itself when there is
				// none, is then shown to the user.
				String logMessage = null;
				if(ex.getCause() instanceof IncompatibleProfileException) {
					IncompatibleProfileException ipe = (IncompatibleProfileException)ex.getCause();
					logMessage = "serviceType: " + ipe.getServiceType() + ", profileType: " + ipe.getProfileType();
				}
				Logger.getLogger(getClass().getName()).log(Level.WARNING, logMessage, ex);
				ExceptionHandler.show(ex.getCause() != null ? ex.getCause() : ex);

			}

		}

	}

	/**
	 * Offers the file to each service in list order, and the first whose isImportCompatible
	 * accepts it does the import. A PublishProfileException from one service is logged and the
	 * next is tried. The result is null when none accepts the file.
	 */
	private class ImportProfileWorker extends SwingWorker<PublishProfile,Object> {

		private File exportFile;

		public ImportProfileWorker(File exportFile) {
			if(!exportFile.exists()) {
				throw new IllegalArgumentException("File does not exist: " + exportFile.getAbsolutePath());
			}
			this.exportFile = exportFile;
		}

		@Override
		protected PublishProfile doInBackground() throws Exception {

			showProgress(langBundle.getString("Import"), langBundle.getString("Importing_profile..."));
			try {

				for(PublishService service : publishServices) {
					try {
						if(service.isImportCompatible(exportFile)) {

							return service.importProfile(exportFile);

						}
					} catch(PublishProfileException ex) {
						String serviceName = service != null ? service.getName(): "NULL";
						Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Service " +  serviceName + " failed compliance test", ex);
					}
				}
				return null;

			} finally {
				hideProgress();
			}

		}

		@Override
		protected void done() {

			try {
				PublishProfile profile = get();
				if(profile != null){
					// The imported profile is cast to mutable so SaveProfileWorker can persist it
					// and add it to the list.
					new SaveProfileWorker((MutablePublishProfile)profile).execute();
				} else {
					JOptionPane.showMessageDialog(ProfilesPanel.this, langBundle
							.getString("incompatible_profile_message"), langBundle
							.getString("Incompatible_profile"), JOptionPane.INFORMATION_MESSAGE);
				}
			} catch (HeadlessException | InterruptedException | ExecutionException ex) {
				// Unlike the copy worker, failures here are only logged and no error dialog is
				// shown.
				String logMessage = null;
				if(ex.getCause() instanceof IncompatibleProfileException) {
					IncompatibleProfileException ipe = (IncompatibleProfileException)ex.getCause();
					logMessage = "serviceType: " + ipe.getServiceType() + ", profileType: " + ipe.getProfileType();
				}
				Logger.getLogger(getClass().getName()).log(Level.WARNING, logMessage, ex);

			}

		}

	}

	/**
	 * One panel is reused for every row, and its labels, icon and background are refilled on each
	 * call.
	 */
	private class ProfileListCellRenderer extends UIListCellRenderer {

		private final JPanel panel = new JPanel(new BorderLayout());
		private final JLabel titleLabel;
		private final JLabel descriptionLabel;
		private final JLabel iconLabel;

		public ProfileListCellRenderer() {

			panel.setOpaque(true);
			panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
			JPanel innerPanel = new JPanel(new VerticalLayout(0));
			innerPanel.setOpaque(false);

			titleLabel = new JLabel("title");
			titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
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
			// Height is the sum of both label heights plus 5 pixels; width follows the title label
			// alone.
			return new Dimension(titleLabel.getPreferredSize().width,
					titleLabel.getPreferredSize().height + descriptionLabel.getPreferredSize().height + 5);
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {

			// Non-profile values get the renderer itself instead of the filled panel.
			if(!(value instanceof PublishProfile)) {
				return this;
			}
			PublishProfile profile = (PublishProfile)value;
			// Update title label
			titleLabel.setText(profile.getTitle());

			// Update description label
			String desc = profile.getDescription() == null ? langBundle.getString("No_description_available")
					: "<html>" +  profile.getDescription().replace("\n", "<br>") + "</html>";
			// A null description shows a localized placeholder. Otherwise newlines become br tags
			// inside an html wrapper so the JLabel breaks lines; "a\nb", for example, renders as
			// two lines.
			descriptionLabel.setText(desc);

			// Update colors
			titleLabel.setForeground(Color.BLACK);
			descriptionLabel.setForeground(Color.BLACK);
			// Looked up on every render, so each paint scans publishServices once per visible row.
			PublishService svc = getService(profile);
			if (svc == null) {
				// no associated service, no icon
				iconLabel.setIcon(null);
			}
			else {
				// display the service's icon, decorated with a "locked" icon if the profile is not editable.
				Icon icon = svc.getSmallIcon();
				// The lock overlay is drawn only when the service has an icon and the profile is
				// neither mutable nor the shared Excel profile.
				if (icon == null || profile instanceof MutablePublishProfile || profile == excelProfile) {
					iconLabel.setIcon(icon);
				}
				else {
					iconLabel.setIcon(new LockedDecoratorIcon(icon, isSelected));
				}
			}

			// Update background
			if(isSelected) {
				// Selected rows take the look and feel's table selection color. Other rows use the
				// hover color when isHover is true for their index, and the standard background
				// otherwise.
				panel.setBackground(UIManager.getColor("Table.selectionBackground"));
			} else {
				// Reverse to normal background.
				if(isHover(list, index)) {
					panel.setBackground(UIColorScheme.PELRABEX_ITEM_HOVER);
				} else {
					panel.setBackground(UIColorScheme.PELRABEX_BACKGROUND);
				}
			}

			return panel;
		}



	}
	
	/**
	 * Reports the delegate's size, so the overlay never enlarges a row.
	 */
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
			Icon icon =  new HiDpiIcon(URLS.createURL("icon:t16/lock.png"));
			// Aligns the lock to the bottom-right corner. A 24x24 delegate at (0,0) with a 16x16
			// lock puts the lock at (8,8).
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

}
