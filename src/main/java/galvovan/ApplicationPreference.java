/*
 * Enumerates the preference keys of the user settings and profile. Because a constant's name is
 * the stored key, renaming or removing a constant leaves values saved under the old name
 * unreachable through the enum.
 */
package galvovan;

/** Names every user/profile preference; the constant name is the key in ApplicationProperties. */
public enum ApplicationPreference {
	/**
	 * Constants are kept in alphabetical order; adding new ones in place keeps the list easy to
	 * scan.
	 */
	ApplicationFlexite, ApplicationLanguage, ApplicationQlikView, ApplicationUpdateServer, CheckApplicationUpdates,
	DocumentIdentity, DrawNonownedTransparent, DrawShadows, EmbedConfigurationApplet, Grid, InternationalFont, LicenseKey,
	LocalRepository, LocalRepositoryBackUp, LocalRepositoryDefaultUser, LocalRepositoryDefaultUserUsername,
	LocalRepositoryFolderView, LocalRepositoryPath, LocalRepositoryRestore, LocalRepositoryRestoreDemo, ModelIdentity,
	NonProxyHosts, ObjectIdentity, ObjectInfoDescriptionsTab, ObjectInfoDocumentsTab, ObjectInfoListsTab, ObjectInfoPanel,
	ObjectInfoParticipatesInTab, ObjectInfoPermissionsTab, ObjectInfoPropertiesTab, ObjectInfoRelationsTab,
	ObjectInfoResponsibleForDocTab, ObjectInfoRevisionTab, ObjectInfoTitleTab, OrderedObjectTabTypes, Plugin,
	PluginAutoCheckUpdates, PluginAutoInstallExtensions, PluginAutoInstallUpdates, PluginUpdateServer, Proxy, ProxyHost,
	ProxyPassword, ProxyPort, ProxyUser, SaveSession, ServerRepositories, Shortcut, Snap, SupressOpenBrowser,
	UseMessenger, UserHome
}
