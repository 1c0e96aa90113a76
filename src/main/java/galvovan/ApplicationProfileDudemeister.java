package galvovan;

import galvovan.gui.objectinfo.OrderedObjectTabType;
import galvovan.gui.objectinfo.OrderedObjectTabType.TabType;

import java.awt.GraphicsEnvironment;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileSystemView;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import se.pelrabex.config.Preference;
import se.pelrabex.config.application.ApplicationProfile;
import se.pelrabex.config.application.ServersComplexPreference;
import se.pelrabex.config.application.xml.ApplicationProfileParser;
import se.pelrabex.config.application.xml.ApplicationSetting;
import se.pelrabex.mt.tools.beans.WeakPropertyChangeListener;
import se.pelrabex.mt.tools.text.StringUtil;
import se.pelrabex.profiles.DefaultProfiles;

/**
 * Handles settings according to the application profile.
 */

public class ApplicationProfileDudemeister {

    /**
     * Resolved values mirrored to actualValues.properties. It is created lazily by getActualValues
     * and filled only through setActualValue, so a null value removes a key instead of storing it.
     * It belongs to one instance, so a replaced singleton starts over with an empty set.
     */
    private Properties actualValues;
    
    /**
     * Holds the parser only when the profile stream parsed without a checked exception; on the
     * fallback paths it stays null.
     */
    private ApplicationProfileParser parser;
    /**
     * Source of every default and every EDITABLE flag. Each constructor path assigns it: either
     * the parsed root preference or, through defaultFallback, a fresh ApplicationProfile.
     */
    private ApplicationProfile profile;
    /**
     * Created on both the success path and the fallback path of construction, so the listener
     * methods and setters can use it without a null check.
     */
    private PropertyChangeSupport changeSupport;
    /**
     * Cache of profile defaults, keyed by preference and filled by buildDefaultMap. Until that
     * method runs, getDefault returns null for every key. Some keys are deliberately mapped to
     * null (LocalRepositoryDefaultUser, ObjectInfoPanel), OrderedObjectTabTypes maps to an empty
     * string, and enum constants without a case in buildDefaultMap get no entry.
     */
    private Map<ApplicationPreference, Object> defaultMap = Collections.synchronizedMap(new EnumMap<ApplicationPreference, Object>(ApplicationPreference.class));

    /**
     * Shared singleton. instance() only fills it when it is null, while init(InputStream) replaces
     * it unconditionally, so callers that cached an earlier reference keep working against the old
     * profile and the old listeners.
     */
    private static ApplicationProfileDudemeister instance;
    
    /**
     * Lazily creates an instance without a profile if none exists yet. Calling this before
     * initProfile therefore fixes the defaults to those of an empty ApplicationProfile until
     * init(InputStream) later swaps in a new instance. There is no synchronization around the null
     * check.
     */
    public static ApplicationProfileDudemeister instance() {
        if (instance == null) {
            // Initialize without profile.
            init();
        }
        return instance;
    }
    
    /**
     * Startup sequence: find a profile file, build the singleton from it if it exists, then push
     * the resolved license key and user home into system properties. The user home is applied
     * after the singleton is built, so the local repository path that buildDefaultMap already
     * placed in the actual values was expanded against the earlier user.home value.
     */
    public static void initProfile() {
        Logger.getLogger(Application.class.getName()).log(Level.INFO, "Parsing application profile.");

        // Requires the system property to be set: new File with a null path throws
        // NullPointerException, which the IOException handler below does not catch.
        File settingsDir = new File(System.getProperty("2c8.appdata.settings"));

        InputStream profileStream = null;

        try {
            // A profile supplied through DefaultProfiles takes precedence. Only when it returns
            // null is the fixed file name in the settings directory tried.
            File profileFile = new DefaultProfiles().getDefaultProfile(DefaultProfiles.ProfileType.APPLICATION_PROFILE);
            if (profileFile == null) {
                // The log line fires only when the fallback file is present; a missing file is
                // reported by the else branch further down.
                profileFile = new File(settingsDir, "applicationProfile.mtp");
                
                if (profileFile.exists()) {
                    Logger.getLogger(ApplicationProfileDudemeister.class.getName()).log(Level.INFO, 
                            String.format("Attempting to use '%s' as application profile", profileFile.getName()));
                }
            } 
            
            // Either branch ends with an instance available, because the instance() calls below
            // create a profile-less one when no file was loaded and no instance existed before.
            if (profileFile.exists()){
                Logger.getLogger(ApplicationProfileDudemeister.class.getName()).log(Level.INFO, 
                        String.format("Loading application profile '%s'", profileFile));
                profileStream = new FileInputStream(profileFile);
                ApplicationProfileDudemeister.init(profileStream);
            } else {

                // No instance is created here. The first instance() call below builds one backed
                // by an empty ApplicationProfile.
                Logger.getLogger(Application.class.getName()).log(Level.INFO, "No explicitly constructed profile found. Using default.");
            }

            // The license key comes from the profile (or the stored value, when it is editable)
            // and only falls back to the plain "licenseKey" property when that resolves to null.
            // An empty string from the profile does not trigger the fallback; it is simply not
            // published, because of the isEmpty check.
            String lic = instance().getLicenseKey();
            if (lic == null) {
               lic = ApplicationProperties.getProperty("licenseKey");
            }
            if (lic != null && !lic.isEmpty()) {
                System.setProperty("mt.profile-license-key", lic);
            }

            // The raw form skips placeholder expansion, so the literal "%user.home%" can be
            // recognised as "no explicit home" and replaced by the "userHome" property. Expansion
            // is then done with StringUtil, the result becomes user.home for the rest of the JVM,
            // and the directory is created if it does not exist.
            String userHome = instance().getRawUserHome();
            if (userHome == null || userHome.equals("%user.home%")) {
                userHome = ApplicationProperties.getProperty("userHome");
            }
            if (userHome != null && !userHome.isEmpty()) {
                userHome = StringUtil.substituteEnviromentVariables(userHome);
                System.setProperty("user.home", userHome);
                File file = new File(userHome);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }

        } catch (IOException ex) {
            // Catches the FileNotFoundException from opening the profile as well as other I/O
            // failures; the method then returns without throwing, leaving whatever instance
            // existed before.
            Logger.getLogger(Application.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // The stream is closed here, after init has fully consumed it through the parser;
            // closing it earlier would cut off parsing.
            try {
                if (profileStream != null) {
                    profileStream.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Loads a profile bundled on the classpath instead of one from disk. It goes through
     * init(InputStream), so it replaces any current instance.
     */
    public static void useDemoProfile() {
            initResource("/demo/demo_app_profile.mtp", "Attempting to use DEMO Profile as application profile");
    }
    
    public static void useUsbProfile() {
        initResource("/usb/usb_app_profile.mtp", "Attempting to use USB Profile as application profile");
    }

    /**
     * Shared by the demo and USB variants. getResourceAsStream returns null for a missing
     * resource, in which case nothing is initialized, yet the log message is still written. Parse
     * errors do not escape, because the constructor itself falls back to an empty profile.
     */
    private static void initResource(String res, String logMessage) {
        InputStream profileStream = null;

        try {
            profileStream = ApplicationProfileDudemeister.class.getResourceAsStream(res);
            Logger.getLogger(Application.class.getName()).log(Level.INFO, logMessage);
            if (profileStream != null) {
                ApplicationProfileDudemeister.init(profileStream);
            }
        } finally {
            try {
                if (profileStream != null) {
                    profileStream.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    /**
     * Used only for the profile-less path. A second call while an instance exists throws
     * IllegalStateException; unlike init(InputStream), it does not call
     * ApplicationProperties.createProperties.
     */
    static void init() {
        if (instance == null) {
            instance = new ApplicationProfileDudemeister();
            instance.buildDefaultMap();
        } else {
            throw new IllegalStateException("Already initialized");
        }
    }
    /**
     * Replaces the singleton even when one exists. createProperties runs before construction, and
     * therefore before buildDefaultMap reads ApplicationProperties through the getters.
     */
    static void init(InputStream profileStream) {
        ApplicationProperties.createProperties();
        instance = new ApplicationProfileDudemeister(profileStream);
        instance.buildDefaultMap();
    }
    
    /**
     * Drops the singleton so the next instance() call builds a fresh profile-less one. Listeners
     * registered on the old instance stay attached to it and receive no further events from the
     * new one.
     */
    static void close() {
        instance = null;
    }
    
    /**
     * Every registration is wrapped, so the support object only ever holds
     * WeakPropertyChangeListener entries. removePropertyChangeListener relies on that when it
     * casts.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        WeakPropertyChangeListener prop = new WeakPropertyChangeListener(listener, this);
        changeSupport.addPropertyChangeListener(prop);
    }
    
    /**
     * Callers usually pass the listener they registered, not the wrapper, so the wrappers are
     * scanned and the first one whose wrapped listener equals it is removed. A listener registered
     * twice therefore needs two calls. Passing a wrapper removes it directly.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        if (listener instanceof WeakPropertyChangeListener == false) {
            List<PropertyChangeListener> listenersRef = Arrays.asList(changeSupport.getPropertyChangeListeners());
            for (PropertyChangeListener l : listenersRef) {
                // The cast holds because addPropertyChangeListener is the only registration path
                // and always wraps. getPropertyChangeListeners returns a snapshot array, so
                // removing inside the loop is fine, and the method returns immediately afterwards
                // anyway.
                WeakPropertyChangeListener weakListener = (WeakPropertyChangeListener) l;
                if (listener.equals(weakListener.get())) {
                    changeSupport.removePropertyChangeListener(weakListener);
                    return;
                }
            }
        } else {
            changeSupport.removePropertyChangeListener(listener);
        }
    }
    
    /**
     * A fixed list that does not consult the profile. It returns false for fifteen preferences,
     * including the five proxy fields, even though getEditability answers for those from the
     * profile's PROXY flag; the two methods can therefore disagree.
     */
    public boolean hasEditability(ApplicationPreference pref) {
        switch (pref) {
            case Shortcut:
            case LocalRepositoryBackUp: 
            case LocalRepositoryRestore:    
            case LocalRepositoryRestoreDemo:    
            case LocalRepositoryFolderView: 
            case UseMessenger:
            case UserHome:
            case ProxyHost:
            case ProxyPort:
            case ProxyUser:
            case ProxyPassword:
            case NonProxyHosts: 
            case ModelIdentity: 
            case ObjectIdentity:
            case DocumentIdentity:    
                return false;
            default:
                return true;
        }
    }
    
    /**
     * Maps each preference to a profile path ending in EDITABLE. Several preferences share one
     * flag: all six proxy entries use PROXY, and every object-info entry including
     * OrderedObjectTabTypes uses OBJECT_INFO_PANEL. The profile must hold a Boolean at each path,
     * because unboxing a null would throw NullPointerException.
     */
    public boolean getEditability(ApplicationPreference pref) {
        switch (pref) {
            case ProxyHost:
            case ProxyPort:
            case ProxyUser:
            case ProxyPassword:
            case NonProxyHosts: 
            case Proxy:
                // Because host, port, user, password and non-proxy hosts all read this one flag,
                // making the proxy non-editable also freezes every proxy field to its profile
                // default.
                return (Boolean) profile.getSettingValue(ApplicationSetting.PROXY, ApplicationSetting.EDITABLE);
            case ApplicationLanguage:
                return (Boolean) profile.getSettingValue(ApplicationSetting.LANGUAGE, ApplicationSetting.EDITABLE);
            case Plugin:
                return (Boolean) profile.getSettingValue(ApplicationSetting.PLUGIN, ApplicationSetting.EDITABLE);
            case PluginAutoCheckUpdates:
                return (Boolean) profile.getSettingValue(ApplicationSetting.PLUGIN, ApplicationSetting.AUTO_CHECK_UPDATES, ApplicationSetting.EDITABLE);
            case PluginAutoInstallUpdates: 
                return (Boolean) profile.getSettingValue(ApplicationSetting.PLUGIN, ApplicationSetting.AUTO_INSTALL_UPDATES, ApplicationSetting.EDITABLE);
            case PluginAutoInstallExtensions: 
                return (Boolean) profile.getSettingValue(ApplicationSetting.PLUGIN, ApplicationSetting.AUTO_INSTALL_EXTENSIONS, ApplicationSetting.EDITABLE);
            case PluginUpdateServer:
                return (Boolean) profile.getSettingValue(ApplicationSetting.PLUGIN, ApplicationSetting.UPDATE_SERVER, ApplicationSetting.EDITABLE);
            case LocalRepository:
                return (Boolean) profile.getSettingValue(ApplicationSetting.LOCAL_REPOSITORY, ApplicationSetting.EDITABLE);
            case LocalRepositoryPath:
                return (Boolean) profile.getSettingValue(ApplicationSetting.LOCAL_REPOSITORY, ApplicationSetting.PATH, ApplicationSetting.EDITABLE);
            case LocalRepositoryDefaultUser:
                return (Boolean) profile.getSettingValue(ApplicationSetting.LOCAL_REPOSITORY, ApplicationSetting.DEFAULT_USER, ApplicationSetting.EDITABLE);
            case LocalRepositoryDefaultUserUsername:
                return (Boolean) profile.getSettingValue(ApplicationSetting.LOCAL_REPOSITORY, ApplicationSetting.DEFAULT_USER, ApplicationSetting.USERNAME, ApplicationSetting.EDITABLE);
            case ServerRepositories:
                return (Boolean) profile.getSettingValue(ApplicationSetting.SERVERS, ApplicationSetting.EDITABLE);
            case Grid:
                return (Boolean) profile.getSettingValue(ApplicationSetting.GRID, ApplicationSetting.EDITABLE);
            // The panel and its tabs share one switch. Toggling OBJECT_INFO_PANEL EDITABLE decides
            // whether stored tab visibility and stored ordering are honoured.
            case ObjectInfoPanel: 
            case ObjectInfoDescriptionsTab: 
            case ObjectInfoDocumentsTab:
            case ObjectInfoParticipatesInTab: 
            case ObjectInfoPermissionsTab: 
            case ObjectInfoPropertiesTab: 
            case ObjectInfoRelationsTab: 
            case ObjectInfoResponsibleForDocTab: 
            case ObjectInfoRevisionTab: 
            case ObjectInfoTitleTab:
            case ObjectInfoListsTab:
            case OrderedObjectTabTypes:
                return (Boolean)profile.getSettingValue(ApplicationSetting.OBJECT_INFO_PANEL, ApplicationSetting.EDITABLE);
            case LicenseKey:
                return (Boolean)profile.getSettingValue(ApplicationSetting.LICENSE_KEY, ApplicationSetting.EDITABLE);
            case SaveSession:
                return (Boolean)profile.getSettingValue(ApplicationSetting.REMEMBER_OPEN_MODELS, ApplicationSetting.EDITABLE);
            case Snap:
                return (Boolean)profile.getSettingValue(ApplicationSetting.SNAP, ApplicationSetting.EDITABLE);
            case SupressOpenBrowser:
                return (Boolean)profile.getSettingValue(ApplicationSetting.OPEN_BROWSER_PUBLISH, ApplicationSetting.EDITABLE);
            case EmbedConfigurationApplet:
                return (Boolean)profile.getSettingValue(ApplicationSetting.INCLUDE_CONF_APPLET, ApplicationSetting.EDITABLE);
            case InternationalFont:
                return (Boolean)profile.getSettingValue(ApplicationSetting.INTERNATIONAL_FONT, ApplicationSetting.EDITABLE);
            case DrawShadows:
                return (Boolean)profile.getSettingValue(ApplicationSetting.DRAW_SHADOWS, ApplicationSetting.EDITABLE);
            case DrawNonownedTransparent:
                return (Boolean)profile.getSettingValue(ApplicationSetting.DRAW_NONOWNED_SYMBOLS_TRANSPARENT, ApplicationSetting.EDITABLE);
            case ApplicationFlexite:
                return (Boolean)profile.getSettingValue(ApplicationSetting.PLUGIN, ApplicationSetting.APPLICATION, ApplicationSetting.FLEXITE, ApplicationSetting.EDITABLE);
            case ApplicationQlikView:
                return (Boolean)profile.getSettingValue(ApplicationSetting.PLUGIN, ApplicationSetting.APPLICATION, ApplicationSetting.QLIKVIEW, ApplicationSetting.EDITABLE);
            case CheckApplicationUpdates:
                return (Boolean)profile.getSettingValue(ApplicationSetting.CHECK_UPDATES, ApplicationSetting.EDITABLE);
            case ApplicationUpdateServer: 
                return (Boolean)profile.getSettingValue(ApplicationSetting.APP_UPDATE_SERVER, ApplicationSetting.EDITABLE);
        }
        // Preferences without a case, for example Shortcut, UserHome or the three identity
        // settings, are never editable. Their getters therefore ignore any stored value and always
        // return the profile default.
        return false;
    }
    
    /**
     * Asks the profile whether the value at each path is still its default. The paths mirror those
     * used by buildDefaultMap, not the EDITABLE paths used by getEditability.
     */
    public boolean isProfileDefault(ApplicationPreference pref) {
        switch (pref) {
            case Shortcut:
                return profile.isSettingDefault(ApplicationSetting.SHORTCUT);
            case LocalRepositoryBackUp:
                return profile.isSettingDefault(ApplicationSetting.LOCAL_REPOSITORY, ApplicationSetting.BACKUP);
            case LocalRepositoryRestore:    
                return profile.isSettingDefault(ApplicationSetting.LOCAL_REPOSITORY, ApplicationSetting.RESTORE);
            case LocalRepositoryRestoreDemo:
                return profile.isSettingDefault(ApplicationSetting.LOCAL_REPOSITORY, ApplicationSetting.RESTORE_DEMO);
            case LocalRepositoryFolderView: 
                return profile.isSettingDefault(ApplicationSetting.LOCAL_REPOSITORY, ApplicationSetting.FOLDER_VIEW);
            case UseMessenger:
                return profile.isSettingDefault(ApplicationSetting.USE_MESSENGER);
            case UserHome:
                return profile.isSettingDefault(ApplicationSetting.USER_HOME, ApplicationSetting.DEFAULT);
            case ProxyHost:
                return profile.isSettingDefault(ApplicationSetting.PROXY, ApplicationSetting.PROXY_HOST);
            case ProxyPort:
                return profile.isSettingDefault(ApplicationSetting.PROXY, ApplicationSetting.PROXY_PORT);
            case ProxyUser:
                return profile.isSettingDefault(ApplicationSetting.PROXY, ApplicationSetting.PROXY_USER);
            case ProxyPassword:
                return profile.isSettingDefault(ApplicationSetting.PROXY, ApplicationSetting.PROXY_PASSWORD);
            case NonProxyHosts: 
                return profile.isSettingDefault(ApplicationSetting.PROXY, ApplicationSetting.NON_PROXY_HOSTS);
            case ModelIdentity: 
                return profile.isSettingDefault(ApplicationSetting.MODEL_IDENTITY);
            case ObjectIdentity:
                return profile.isSettingDefault(ApplicationSetting.OBJECT_IDENTITY);
            case DocumentIdentity:    
                return profile.isSettingDefault(ApplicationSetting.DOCUMENT_IDENTITY);
            case ApplicationLanguage:
                return profile.isSettingDefault(ApplicationSetting.LANGUAGE, ApplicationSetting.DEFAULT);
            case PluginAutoCheckUpdates:
                return profile.isSettingDefault(ApplicationSetting.PLUGIN, ApplicationSetting.AUTO_CHECK_UPDATES, ApplicationSetting.DEFAULT);
            case PluginAutoInstallUpdates: 
                return profile.isSettingDefault(ApplicationSetting.PLUGIN, ApplicationSetting.AUTO_INSTALL_UPDATES, ApplicationSetting.DEFAULT);
            case PluginAutoInstallExtensions: 
                return profile.isSettingDefault(ApplicationSetting.PLUGIN, ApplicationSetting.AUTO_INSTALL_EXTENSIONS, ApplicationSetting.DEFAULT);
            case PluginUpdateServer:
                return profile.isSettingDefault(ApplicationSetting.PLUGIN, ApplicationSetting.UPDATE_SERVER, ApplicationSetting.DEFAULT);
            case LocalRepository:
                return profile.isSettingDefault(ApplicationSetting.LOCAL_REPOSITORY, ApplicationSetting.DEFAULT);
            case LocalRepositoryPath:
                return profile.isSettingDefault(ApplicationSetting.LOCAL_REPOSITORY, ApplicationSetting.PATH, ApplicationSetting.DEFAULT);
            case LocalRepositoryDefaultUserUsername:
                return profile.isSettingDefault(ApplicationSetting.LOCAL_REPOSITORY, ApplicationSetting.DEFAULT_USER, ApplicationSetting.USERNAME, ApplicationSetting.DEFAULT);
            case Grid:
                return profile.isSettingDefault(ApplicationSetting.GRID, ApplicationSetting.DEFAULT);
            case ObjectInfoDescriptionsTab:
                return profile.isSettingDefault(ApplicationSetting.OBJECT_INFO_PANEL, ApplicationSetting.OBJECT_INFO_DESCRIPTIONS_TAB);
            case ObjectInfoDocumentsTab:
                return profile.isSettingDefault(ApplicationSetting.OBJECT_INFO_PANEL, ApplicationSetting.OBJECT_INFO_DOCUMENTS_TAB);
            case ObjectInfoParticipatesInTab:
                return profile.isSettingDefault(ApplicationSetting.OBJECT_INFO_PANEL, ApplicationSetting.OBJECT_INFO_PARTICIPATES_IN_TAB);    
            case ObjectInfoPermissionsTab:
                return profile.isSettingDefault(ApplicationSetting.OBJECT_INFO_PANEL, ApplicationSetting.OBJECT_INFO_PERMISSIONS_TAB);    
            case ObjectInfoPropertiesTab:
                return profile.isSettingDefault(ApplicationSetting.OBJECT_INFO_PANEL, ApplicationSetting.OBJECT_INFO_PROPERTIES_TAB);    
            case ObjectInfoRelationsTab:
                return profile.isSettingDefault(ApplicationSetting.OBJECT_INFO_PANEL, ApplicationSetting.OBJECT_INFO_RELATIONS_TAB);    
            case ObjectInfoResponsibleForDocTab:
                return profile.isSettingDefault(ApplicationSetting.OBJECT_INFO_PANEL, ApplicationSetting.OBJECT_INFO_RESPONSIBLE_FOR_DOC_TAB);    
            case ObjectInfoRevisionTab:
                return profile.isSettingDefault(ApplicationSetting.OBJECT_INFO_PANEL, ApplicationSetting.OBJECT_INFO_REVISION_TAB);    
            case ObjectInfoTitleTab:
                return profile.isSettingDefault(ApplicationSetting.OBJECT_INFO_PANEL, ApplicationSetting.OBJECT_INFO_TITLE_TAB);    
            case ObjectInfoListsTab:
                return profile.isSettingDefault(ApplicationSetting.OBJECT_INFO_PANEL, ApplicationSetting.OBJECT_INFO_LISTS_TAB);
            case LicenseKey:
                return profile.isSettingDefault(ApplicationSetting.LICENSE_KEY, ApplicationSetting.DEFAULT);    
            case SaveSession:
                return profile.isSettingDefault(ApplicationSetting.REMEMBER_OPEN_MODELS, ApplicationSetting.DEFAULT);    
            case Snap:
                return profile.isSettingDefault(ApplicationSetting.SNAP, ApplicationSetting.DEFAULT);
            case SupressOpenBrowser:
                return profile.isSettingDefault(ApplicationSetting.OPEN_BROWSER_PUBLISH, ApplicationSetting.DEFAULT);
            case EmbedConfigurationApplet:
                return profile.isSettingDefault(ApplicationSetting.INCLUDE_CONF_APPLET, ApplicationSetting.DEFAULT);    
            case InternationalFont:
                return profile.isSettingDefault(ApplicationSetting.INTERNATIONAL_FONT, ApplicationSetting.DEFAULT);
            case DrawShadows:
                return profile.isSettingDefault(ApplicationSetting.DRAW_SHADOWS, ApplicationSetting.DEFAULT);
            case DrawNonownedTransparent:
                return profile.isSettingDefault(ApplicationSetting.DRAW_NONOWNED_SYMBOLS_TRANSPARENT, ApplicationSetting.DEFAULT);    
            case ApplicationFlexite:
                return profile.isSettingDefault(ApplicationSetting.PLUGIN, ApplicationSetting.APPLICATION, ApplicationSetting.FLEXITE, ApplicationSetting.DEFAULT);    
            case ApplicationQlikView:    
                return profile.isSettingDefault(ApplicationSetting.PLUGIN, ApplicationSetting.APPLICATION, ApplicationSetting.QLIKVIEW, ApplicationSetting.DEFAULT);    
            case CheckApplicationUpdates:    
                return profile.isSettingDefault(ApplicationSetting.CHECK_UPDATES, ApplicationSetting.DEFAULT);    
            case ApplicationUpdateServer:
                return profile.isSettingDefault(ApplicationSetting.APP_UPDATE_SERVER, ApplicationSetting.DEFAULT);
            case Proxy:
                return profile.isSettingDefault(ApplicationSetting.PROXY, ApplicationSetting.DEFAULT);
        }
        // Preferences without a case, such as ServerRepositories, ObjectInfoPanel or
        // OrderedObjectTabTypes, are reported as default.
        return true;
    }

    /**
     * In command-line server mode the local repository is reported as disabled whatever the
     * profile or stored settings say.
     */
    public boolean isLocalRepositoryEnabled() {
        if (Application.isCommandLineServer()) {
            return false;
        }
        return getBoolean(getDefault(ApplicationPreference.LocalRepository), ApplicationPreference.LocalRepository);
    }

    public boolean isLocalRepositoryBackupEnabled() {
        // LocalRepositoryBackUp has no case in getEditability, so this and the three
        // restore/folder-view getters below always return the profile value; a stored property is
        // never read. The profile value must be a Boolean, since getBoolean unboxes it.
        return getBoolean(getDefault(ApplicationPreference.LocalRepositoryBackUp), ApplicationPreference.LocalRepositoryBackUp);
    }

    public boolean isLocalRepositoryRestoreEnabled() {
        return getBoolean(getDefault(ApplicationPreference.LocalRepositoryRestore), ApplicationPreference.LocalRepositoryRestore);
    }

    public boolean isLocalRepositoryRestoreDemoEnabled() {
        return getBoolean(getDefault(ApplicationPreference.LocalRepositoryRestoreDemo), ApplicationPreference.LocalRepositoryRestoreDemo);
    }

    public boolean isLocalRepositoryFolderViewEnabled() {
        return getBoolean(getDefault(ApplicationPreference.LocalRepositoryFolderView), ApplicationPreference.LocalRepositoryFolderView);
    }

    public boolean isPluginAutoCheckUpdates() {
        return getBoolean(getDefault(ApplicationPreference.PluginAutoCheckUpdates), ApplicationPreference.PluginAutoCheckUpdates);
    }

    public boolean isPluginAutoInstallUpdates() {
        return getBoolean(getDefault(ApplicationPreference.PluginAutoInstallUpdates), ApplicationPreference.PluginAutoInstallUpdates);
    }
    
    public boolean isPluginAutoInstallExtensions() {
        return getBoolean(getDefault(ApplicationPreference.PluginAutoInstallExtensions), ApplicationPreference.PluginAutoInstallExtensions);
    }

    /**
     * As with the local repository, command-line server mode short-circuits to false.
     */
    public boolean isServerRepositoryEnabled() {
        if (Application.isCommandLineServer()) {
            return false;
        }
        // Is repository servers editable -> enabled
        if (!getEditability(ApplicationPreference.ServerRepositories)) {
            // Not editable, are there any defalt servers?
            ServersComplexPreference<Preference> servers = (ServersComplexPreference<Preference>) getDefault(ApplicationPreference.ServerRepositories);
            // The cached default is the object returned by profile.getServers(); a non-editable
            // profile with an empty server list disables server repositories.
            return !servers.getList().isEmpty();
        }
        // editable (return true)
        return true;
    }

    public boolean isGrid() {
        return getBoolean(getDefault(ApplicationPreference.Grid), ApplicationPreference.Grid);
    }

    public boolean isShortcuts() {
        return getBoolean(getDefault(ApplicationPreference.Shortcut), ApplicationPreference.Shortcut);
    }

    public boolean isUseMessenger() {
        return getBoolean(getDefault(ApplicationPreference.UseMessenger), ApplicationPreference.UseMessenger);
    }

    public boolean isUseModelIdentity() {
        return getBoolean(getDefault(ApplicationPreference.ModelIdentity), ApplicationPreference.ModelIdentity);
    }

    public boolean isUseObjectIdentity() {
        return getBoolean(getDefault(ApplicationPreference.ObjectIdentity), ApplicationPreference.ObjectIdentity);
    }

    public boolean isUseDocumentIdentity() {
        return getBoolean(getDefault(ApplicationPreference.DocumentIdentity), ApplicationPreference.DocumentIdentity);
    }

    /**
     * Example: with PROXY EDITABLE true, a profile default of false and a stored "Proxy" value of
     * true, this returns true; once the flag is false, the profile's false wins and the stored
     * value is ignored.
     */
    public boolean isProxyEnabled() {
        return getBoolean(getDefault(ApplicationPreference.Proxy), ApplicationPreference.Proxy);
    }

    /**
     * Goes through getString, so placeholders such as %NAME% in the host are expanded on every
     * call.
     */
    public String getProxyHost() {
        return getString(getDefault(ApplicationPreference.ProxyHost), ApplicationPreference.ProxyHost);
    }

    public String getProxyPort() {
        return getString(getDefault(ApplicationPreference.ProxyPort), ApplicationPreference.ProxyPort);
    }

    public String getProxyUser() {
        return getString(getDefault(ApplicationPreference.ProxyUser), ApplicationPreference.ProxyUser);
    }

    public String getProxyPassword() {
        return getString(getDefault(ApplicationPreference.ProxyPassword), ApplicationPreference.ProxyPassword);
    }

    public String getNonProxyHosts() {
        return getString(getDefault(ApplicationPreference.NonProxyHosts), ApplicationPreference.NonProxyHosts);
    }

    public boolean isSaveSession() {
        return getBoolean(getDefault(ApplicationPreference.SaveSession), ApplicationPreference.SaveSession);
    }

    public boolean isSupressOpenBrowser() {
        return getBoolean(getDefault(ApplicationPreference.SupressOpenBrowser), ApplicationPreference.SupressOpenBrowser);
    }

    public boolean isEmbedConfigurationApplet() {
        return getBoolean(getDefault(ApplicationPreference.EmbedConfigurationApplet), ApplicationPreference.EmbedConfigurationApplet);
    }

    public boolean isInternationalFont() {
        return getBoolean(getDefault(ApplicationPreference.InternationalFont), ApplicationPreference.InternationalFont);
    }

    public boolean isDrawShadows() {
        return getBoolean(getDefault(ApplicationPreference.DrawShadows), ApplicationPreference.DrawShadows);
    }
    
    public boolean isSnap() {
        return getBoolean(getDefault(ApplicationPreference.Snap), ApplicationPreference.Snap);
    }
    
    public boolean isDrawNonownedTransparent() {
        return getBoolean(getDefault(ApplicationPreference.DrawNonownedTransparent), ApplicationPreference.DrawNonownedTransparent);
    }
    
    public boolean isApplicationFlexite() {
        return getBoolean(getDefault(ApplicationPreference.ApplicationFlexite), ApplicationPreference.ApplicationFlexite);
    }
    
    public boolean isApplicationQlikview() {
        return getBoolean(getDefault(ApplicationPreference.ApplicationQlikView), ApplicationPreference.ApplicationQlikView);
    }
    
    public boolean isCheckApplicationUpdates() {
        return getBoolean(getDefault(ApplicationPreference.CheckApplicationUpdates), ApplicationPreference.CheckApplicationUpdates);
    }

    public String getApplicationUpdateServer() {
        return getString(getDefault(ApplicationPreference.ApplicationUpdateServer), ApplicationPreference.ApplicationUpdateServer);
    }

    /**
     * Builds the full list of object-info tabs with visibility and position. A stored list is used
     * only when one exists and the panel is editable; otherwise ordering comes from the profile's
     * OBJECT_INFO_PANEL_ORDER values and visibility from the cached tab defaults. The list is then
     * sorted by order and completed with any TabType not yet present.
     */
    public List<OrderedObjectTabType> getOrderedObjectTabTypes() {
        List<OrderedObjectTabType> retVal = new ArrayList<>();

        String orderList = ApplicationProperties.getProperty(ApplicationPreference.OrderedObjectTabTypes.toString());
        // When the panel is not editable, any stored ordering is ignored, even if present, and the
        // profile layout wins.
        if ((orderList != null) && getEditability(ApplicationPreference.ObjectInfoPanel)) {
            
            // Stored format is entries joined by '#', each "TypeName/1" or "TypeName/0". Example:
            // "Title/1#Lists/0#Revision" gives Title visible at order 0, Lists hidden at order 1,
            // and Revision visible at order 2, because an entry without a slash counts as visible.
            // Only "0" hides; any other flag text shows.
            String[] visibility = orderList.split("#");
            for(int i = 0; i < visibility.length; i++){
                String vis = visibility[i];
                String[] tabTypeAndVis =  vis.split("/");
                String tabType = tabTypeAndVis[0];
                String isVisible = "1"; // Default is visible
                if(tabTypeAndVis.length > 1){
                    isVisible = tabTypeAndVis[1];
                }
                // "Summary" entries are dropped, but their index is still consumed, so the tabs
                // after them keep their stored positions and a gap is left in the order numbers.
                if (!"Summary".equals(tabType)) {
                    try {
                        // TabType.valueOf throws IllegalArgumentException for names not in the
                        // enum, including the empty entry that "".split("#") yields. Such entries
                        // are skipped, so an empty stored string leads to every tab being appended
                        // hidden by the loop further down.
                        retVal.add(new OrderedObjectTabType(TabType.valueOf(tabType), !isVisible.equals("0"), i));
                    }catch(java.lang.IllegalArgumentException e){
                        // The tab type must have been removed 
                        // from tabtype enum
                    }
               }
            }
        } else {

            // No ordering, create from defualt values
            Map<TabType, Integer> orderMap = new HashMap<>();

            // Get order for each tab
            orderMap.put(TabType.Title, (Integer) profile.getSettingValue(ApplicationSetting.OBJECT_INFO_PANEL_ORDER, ApplicationSetting.OBJECT_INFO_TITLE_TAB));
            // Each order value must be an Integer in the profile. Tabs whose order keys are
            // missing end up with a null order here.
            orderMap.put(TabType.Descriptions, (Integer) profile.getSettingValue(ApplicationSetting.OBJECT_INFO_PANEL_ORDER, ApplicationSetting.OBJECT_INFO_DESCRIPTIONS_TAB));
            orderMap.put(TabType.Documents, (Integer) profile.getSettingValue(ApplicationSetting.OBJECT_INFO_PANEL_ORDER, ApplicationSetting.OBJECT_INFO_DOCUMENTS_TAB));
            orderMap.put(TabType.ResponsibleFor, (Integer) profile.getSettingValue(ApplicationSetting.OBJECT_INFO_PANEL_ORDER, ApplicationSetting.OBJECT_INFO_RESPONSIBLE_FOR_DOC_TAB));
            orderMap.put(TabType.Relationships, (Integer) profile.getSettingValue(ApplicationSetting.OBJECT_INFO_PANEL_ORDER, ApplicationSetting.OBJECT_INFO_RELATIONS_TAB));
            orderMap.put(TabType.Participates, (Integer) profile.getSettingValue(ApplicationSetting.OBJECT_INFO_PANEL_ORDER, ApplicationSetting.OBJECT_INFO_PARTICIPATES_IN_TAB));
            orderMap.put(TabType.Revision, (Integer) profile.getSettingValue(ApplicationSetting.OBJECT_INFO_PANEL_ORDER, ApplicationSetting.OBJECT_INFO_REVISION_TAB));
            orderMap.put(TabType.Properties, (Integer) profile.getSettingValue(ApplicationSetting.OBJECT_INFO_PANEL_ORDER, ApplicationSetting.OBJECT_INFO_PROPERTIES_TAB));
            orderMap.put(TabType.Permissions, (Integer) profile.getSettingValue(ApplicationSetting.OBJECT_INFO_PANEL_ORDER, ApplicationSetting.OBJECT_INFO_PERMISSIONS_TAB));
            orderMap.put(TabType.Lists, (Integer) profile.getSettingValue(ApplicationSetting.OBJECT_INFO_PANEL_ORDER, ApplicationSetting.OBJECT_INFO_LISTS_TAB));

            // Visibility comes from the cached defaults, not from stored properties, so in this
            // branch a user's earlier visibility choices have no effect. Each cached value must be
            // a non-null Boolean for the unboxing in these conditions.
            List<TabType> visible = new ArrayList<>();
            // Is visible default?
            if ((Boolean) getDefault(ApplicationPreference.ObjectInfoTitleTab)) {
                visible.add(TabType.Title);
            }
            if ((Boolean) getDefault(ApplicationPreference.ObjectInfoDescriptionsTab)) {
                visible.add(TabType.Descriptions);
            }
            if ((Boolean) getDefault(ApplicationPreference.ObjectInfoDocumentsTab)) {
                visible.add(TabType.Documents);
            }
            if ((Boolean) getDefault(ApplicationPreference.ObjectInfoResponsibleForDocTab)) {
                visible.add(TabType.ResponsibleFor);
            }
            if ((Boolean) getDefault(ApplicationPreference.ObjectInfoRelationsTab)) {
                visible.add(TabType.Relationships);
            }
            if ((Boolean) getDefault(ApplicationPreference.ObjectInfoParticipatesInTab)) {
                visible.add(TabType.Participates);
            }
            if ((Boolean) getDefault(ApplicationPreference.ObjectInfoRevisionTab)) {
                visible.add(TabType.Revision);
            }
            if ((Boolean) getDefault(ApplicationPreference.ObjectInfoPropertiesTab)) {
                visible.add(TabType.Properties);
            }
            if ((Boolean) getDefault(ApplicationPreference.ObjectInfoPermissionsTab)) {
                visible.add(TabType.Permissions);
            }
            if ((Boolean) getDefault(ApplicationPreference.ObjectInfoListsTab)) {
                visible.add(TabType.Lists);
            }
            // Iterates over every TabType, so in this branch the completion loop further down has
            // nothing left to add.
            for (TabType type : TabType.values()) {
                retVal.add(new OrderedObjectTabType(type, visible.contains(type), orderMap.get(type)));
            }

        }
        // Collections.sort is stable, so tabs with equal order values keep the sequence in which
        // they were added.
        Collections.sort(retVal, (OrderedObjectTabType o1, OrderedObjectTabType o2) -> {
            Integer a = o1.getOrder();
            Integer b = o2.getOrder();
            return a.compareTo(b);
        });

        // if a new ordered object tab has been added, it will not be included
        // in the list here so add these at the end of the list
        for (TabType possiblyNewType: TabType.values()) {
            // Linear search per type, quadratic in the number of tabs, which stays small. A
            // missing type is appended hidden with the current list size as its order; in the
            // "Title/1#Lists/0#Revision" example the first appended type gets 3, the next 4, and
            // so on.
            boolean found = false;
            for (OrderedObjectTabType oldType : retVal) {
                if (oldType.getType().equals(possiblyNewType)){
                    found = true;
                    break;
                }
            }
            if (!found) {
                // Appending after the sort places these tabs last without re-sorting, which is
                // correct as long as their size-based order is not below an existing one.
                retVal.add(new OrderedObjectTabType(possiblyNewType, false, retVal.size()));
            }
        }
        return retVal;
    }

    /**
     * LicenseKey is editable only through the profile's LICENSE_KEY flag. initProfile relies on
     * this returning null when neither the profile nor the stored properties supply a key.
     */
    public String getLicenseKey() {
        return getString(getDefault(ApplicationPreference.LicenseKey), ApplicationPreference.LicenseKey);
    }

    public String getUserHome() {
        return getString(getDefault(ApplicationPreference.UserHome), ApplicationPreference.UserHome);
    }

    /**
     * Same source and editability rules as getUserHome but without placeholder expansion, so
     * initProfile can compare against the literal "%user.home%".
     */
    private String getRawUserHome() {
        return getRawString(getDefault(ApplicationPreference.UserHome), ApplicationPreference.UserHome);
    }

    public String getApplicationLanguage() {
        return getString(getDefault(ApplicationPreference.ApplicationLanguage), ApplicationPreference.ApplicationLanguage);
    }
    
    public String getLocalRepositoryPath() {
        return getString(getDefault(ApplicationPreference.LocalRepositoryPath), ApplicationPreference.LocalRepositoryPath);
    }
    
    public String getLocalRepositoryDefaultUserUsername() {
        return getString(getDefault(ApplicationPreference.LocalRepositoryDefaultUserUsername), ApplicationPreference.LocalRepositoryDefaultUserUsername);
    }

    public String getPluginUpdateServer() {
        String server = getString(getDefault(ApplicationPreference.PluginUpdateServer), ApplicationPreference.PluginUpdateServer);
        if (server.contains("extension.legacy-vendor.example")) {
            server = server.replace("extension.legacy-vendor.example", "extension.vendor.example");
        }
        if (server.contains("lic.vendor.example")) {
            server = server.replace("lic.vendor.example", "extension.vendor.example");
        }
        if (server.startsWith("http://")) {
            server = server.replace("http://", "https://");
        }
        return server;
    }
    
    /**
     * Editability is checked before any write, so a refused call leaves ApplicationProperties
     * unchanged and fires no event.
     */
    public void setApplicationLanguage(String lang) {
        if (getEditability(ApplicationPreference.ApplicationLanguage)) {
            setString(ApplicationPreference.ApplicationLanguage, lang);
        } else {
            throw new IllegalStateException("Not editable");
        }
    }
    
    /**
     * Needs both the path flag and the repository flag. Besides the normal stored property and
     * change event, the new path also goes into the actual values, and the whole
     * actualValues.properties file is rewritten.
     */
    public void setLocalRepositoryPath(String absolutePath) {
        if (getEditability(ApplicationPreference.LocalRepositoryPath) && getEditability(ApplicationPreference.LocalRepository)) {
            setString(ApplicationPreference.LocalRepositoryPath, absolutePath);
            setActualValue(ApplicationPreference.LocalRepositoryPath.toString(), absolutePath);
            storeActualValues();
        } else {
            throw new IllegalStateException("Not editable");
        }
    }
    
    /**
     * Serializes the given tabs into the '#'-separated format read by getOrderedObjectTabTypes and
     * fires one change event with the previous and the new list.
     */
    public void setOrderedObjectTabTypes(List<OrderedObjectTabType> tabs) {
        if (getEditability(ApplicationPreference.ObjectInfoPanel)) {
            
            // The old list is captured before the property is overwritten; read afterwards it
            // would already reflect the new value.
            List<OrderedObjectTabType> old = getOrderedObjectTabTypes();
            // Sorts the caller's list in place, so after the call the caller sees it in order
            // sequence. The list passed must therefore be modifiable.
            Collections.sort(tabs, (OrderedObjectTabType o1, OrderedObjectTabType o2) -> {
                Integer a = o1.getOrder();
                Integer b = o2.getOrder();
                return a.compareTo(b);
            });
            // Example: Title visible at order 0 and Lists hidden at order 1 give
            // "Title/1#Lists/0#" here, trimmed to "Title/1#Lists/0" below. Order numbers are not
            // written; positions are recovered from the entry index when reading.
            StringBuilder buf = new StringBuilder();
            for(OrderedObjectTabType tabType: tabs) {
                buf.append(tabType.getType().name()).append("/").append(tabType.isVisible() ? "1" : "0").append("#");
            }
            // The check keeps an empty list from failing the trim; an empty list is stored as "".
            if (buf.length() > 0) {
                buf.replace(buf.length() - 1, buf.length(), "");
            }
            ApplicationProperties.setProperty(ApplicationPreference.OrderedObjectTabTypes.toString(), buf.toString());
            // PropertyChangeSupport fires nothing when the old and new values are equal by equals
            // and both are non-null, so re-saving an equivalent list notifies no one.
            changeSupport.firePropertyChange(ApplicationPreference.OrderedObjectTabTypes.toString(), old, tabs);
        } else {
            throw new IllegalStateException("Not editable");
        }
    }
    
    public void setPluginAutoCheckUpdates(boolean check) {
        if (getEditability(ApplicationPreference.PluginAutoCheckUpdates)) {
            setBoolean(ApplicationPreference.PluginAutoCheckUpdates, check);
        } else {
            throw new IllegalStateException("Not editable");
        }
    }
    
    public void setPluginAutoInstallUpdates(boolean install) {
        if (getEditability(ApplicationPreference.PluginAutoInstallUpdates)) {
            setBoolean(ApplicationPreference.PluginAutoInstallUpdates, install);
        } else {
            throw new IllegalStateException("Not editable");
        }
    }
    
    public void setPluginAutoInstallExtensions(boolean install) {
        if (getEditability(ApplicationPreference.PluginAutoInstallExtensions)) {
            setBoolean(ApplicationPreference.PluginAutoInstallExtensions, install);
        } else {
            throw new IllegalStateException("Not editable");
        }
    }
    
    public void setPluginUpdateServer(String url) {
        if (getEditability(ApplicationPreference.PluginUpdateServer)) {
            setString(ApplicationPreference.PluginUpdateServer, url);
        } else {
            throw new IllegalStateException("Not editable");
        }
    }
    
    public void setLocalRepositoryDefaultUserUsername(String  name) {
        if (getEditability(ApplicationPreference.LocalRepositoryDefaultUserUsername)) {
            setString(ApplicationPreference.LocalRepositoryDefaultUserUsername, name);
        } else {
            throw new IllegalStateException("Not editable");
        }
    }
        
    public void setLocalRepositoryEnabled(boolean isEnabled) {
        if (getEditability(ApplicationPreference.LocalRepository)) {
            setBoolean(ApplicationPreference.LocalRepository, isEnabled);
        } else {
            throw new IllegalStateException("Not editable");
        }
    }
    
    public void setGrid(boolean on) {
        if (getEditability(ApplicationPreference.Grid)) {
            setBoolean(ApplicationPreference.Grid, on);
        } else {
            throw new IllegalStateException("Not editable");
        }
    }
    
    public void setSnap(boolean enabled) {
        if (getEditability(ApplicationPreference.Snap)) {
            setBoolean(ApplicationPreference.Snap, enabled);
        } else {
            throw new IllegalStateException("Not editable");
        }
    }
    
    public void setSaveSession(boolean save) {
        if (getEditability(ApplicationPreference.SaveSession)) {
            setBoolean(ApplicationPreference.SaveSession, save);
        } else {
            throw new IllegalStateException("Not editable");
        }
    }
    
    public void setSupressOpenBrowser(boolean supress) {
        if (getEditability(ApplicationPreference.SupressOpenBrowser)) {
            setBoolean(ApplicationPreference.SupressOpenBrowser, supress);
        } else {
            throw new IllegalStateException("Not editable");
        }
    }
    
    public void setEmbedConfigurationApplet(boolean embed) {
        if (getEditability(ApplicationPreference.EmbedConfigurationApplet)) {
            setBoolean(ApplicationPreference.EmbedConfigurationApplet, embed);
        } else {
            throw new IllegalStateException("Not editable");
        }
    }
    
    public void setInternationalFont(boolean useInternational) {
        if (getEditability(ApplicationPreference.InternationalFont)) {
            setBoolean(ApplicationPreference.InternationalFont, useInternational);
        } else {
            throw new IllegalStateException("Not editable");
        }
    }
    
    public void setDrawShadows(boolean draw) {
        if (getEditability(ApplicationPreference.DrawShadows)) {
            setBoolean(ApplicationPreference.DrawShadows, draw);
        } else {
            throw new IllegalStateException("Not editable");
        }
    }
    
    public void setDrawNonownedTransparent(boolean draw) {
        if (getEditability(ApplicationPreference.DrawNonownedTransparent)) {
            setBoolean(ApplicationPreference.DrawNonownedTransparent, draw);
        } else {
            throw new IllegalStateException("Not editable");
        }
    }
    
    public void setApplicationFlexite(boolean showFlexite) {
        if (getEditability(ApplicationPreference.ApplicationFlexite)) {
            setBoolean(ApplicationPreference.ApplicationFlexite, showFlexite);
        } else {
            throw new IllegalStateException("Not editable");
        }
    }
    
    public void setApplicationQlikview(boolean showQlikview) {
        if (getEditability(ApplicationPreference.ApplicationQlikView)) {
            setBoolean(ApplicationPreference.ApplicationQlikView, showQlikview);
        } else {
            throw new IllegalStateException("Not editable");
        }
    }
    
    public void setCheckApplicationUpdates(boolean checkForUpdates) {
        if (getEditability(ApplicationPreference.CheckApplicationUpdates)) {
            setBoolean(ApplicationPreference.CheckApplicationUpdates, checkForUpdates);
        } else {
            throw new IllegalStateException("Not editable");
        }
    }
    
    /**
     * Proxy settings are mirrored into the actual values file on every change, in addition to the
     * stored property and the change event.
     */
    public void setProxyEnabled(boolean isEnabled) {
        if (getEditability(ApplicationPreference.Proxy)) {
            setBoolean(ApplicationPreference.Proxy, isEnabled);
            setActualValue(ApplicationPreference.Proxy.toString(), Boolean.toString(isEnabled));
            storeActualValues();
        } else {
            throw new IllegalStateException("Not editable");
        }
    }
    
    /**
     * Gated on the shared Proxy flag rather than ProxyHost; getEditability maps both to the same
     * PROXY EDITABLE value, so the result is the same. A null host removes the key from the actual
     * values instead of storing it.
     */
    public void setProxyHost(String host) {
        if (getEditability(ApplicationPreference.Proxy)) {
            setString(ApplicationPreference.ProxyHost, host);
            setActualValue(ApplicationPreference.ProxyHost.toString(), host);
            storeActualValues();
        } else {
            throw new IllegalStateException("Not editable");
        }
    }
    
    public void setProxyPort(String port) {
        if (getEditability(ApplicationPreference.Proxy)) {
            setString(ApplicationPreference.ProxyPort, port);
            setActualValue(ApplicationPreference.ProxyPort.toString(), port);
            storeActualValues();
        } else {
            throw new IllegalStateException("Not editable");
        }
    }
    
    public void setProxyUser(String username) {
        if (getEditability(ApplicationPreference.Proxy)) {
            setString(ApplicationPreference.ProxyUser, username);
            setActualValue(ApplicationPreference.ProxyUser.toString(), username);
            storeActualValues();
        } else {
            throw new IllegalStateException("Not editable");
        }
    }
    
    public void setProxyPassword(String password) {
        if (getEditability(ApplicationPreference.Proxy)) {
            setString(ApplicationPreference.ProxyPassword, password);
            setActualValue(ApplicationPreference.ProxyPassword.toString(), password);
            storeActualValues();
        } else {
            throw new IllegalStateException("Not editable");
        }
    }
    
    public void setNonProxyHosts(String nonProxyHosts) {
        if (getEditability(ApplicationPreference.Proxy)) {
            setString(ApplicationPreference.NonProxyHosts, nonProxyHosts);
            setActualValue(ApplicationPreference.NonProxyHosts.toString(), nonProxyHosts);
            storeActualValues();
        } else {
            throw new IllegalStateException("Not editable");
        }
    }
    
    /**
     * Returns the cached profile value, or null before buildDefaultMap has run, for preferences
     * mapped to null, and for enum constants without a case in buildDefaultMap.
     */
    public Object getDefault(ApplicationPreference pref) {
        return defaultMap.get(pref);
    }
    
    /**
     * Editable preferences read the stored property with the profile value as fallback;
     * non-editable ones return the profile value without looking at storage. The cast requires the
     * profile value to be a String or null.
     */
    private String getRawString(Object profileValue, ApplicationPreference pref) {
        if (getEditability(pref)){
            return ApplicationProperties.getProperty(pref.toString(), (String) profileValue);
        } else {
            return (String) profileValue;
        }
    }
    
    /**
     * Adds placeholder expansion on top of getRawString. Example: "%user.home%/repo" with no
     * environment variable of that name and user.home "/home/u" yields "/home/u/repo".
     */
    private String getString(Object profileValue, ApplicationPreference pref) {
        String s = getRawString(profileValue, pref);
        return s == null ? null : substEnv(s);
    }
    
    /**
     * Same layering as getBoolean for integer settings; the non-editable path unboxes, so a null
     * profile value throws NullPointerException.
     */
    private int getInt(Object profileValue, ApplicationPreference pref) {
        if (getEditability(pref)){
            return ApplicationProperties.getInt(pref.toString(), (Integer) profileValue);
        } else {
            return (Integer) profileValue;
        }
    }
    
    /**
     * Example: for Snap with SNAP EDITABLE true, a profile default of true and no stored value,
     * the fallback true is returned; with EDITABLE false the profile value is returned even if
     * "Snap" is stored as false.
     */
    private boolean getBoolean(Object profileValue, ApplicationPreference pref) {
        if (getEditability(pref)){
            return ApplicationProperties.getBoolean(pref.toString(), (Boolean)profileValue);
        } else {
            return (Boolean)profileValue;
        }
    }

    /**
     * The old value sent with the event is the stored value when one exists, otherwise the profile
     * default. Setting a value equal to the old one still stores it but fires no event, because
     * PropertyChangeSupport skips equal non-null pairs.
     */
    private void setString(ApplicationPreference pref, String newValue) {
        String oldValue;
        // The second argument only matters when the key is present but getProperty still yields
        // null; the event then reports the new value as the old one and is suppressed.
        if (ApplicationProperties.contains(pref.toString())) {
            oldValue = ApplicationProperties.getProperty(pref.toString(), newValue);
        } else {
            oldValue = (String)getDefault(pref);
        }
        ApplicationProperties.setProperty(pref.toString(), newValue);
        // The property name in the event is the enum constant's toString, the same key used for
        // storage, so listeners can compare it against ApplicationPreference values.
        changeSupport.firePropertyChange(pref.toString(), oldValue, newValue);
    }    
    /**
     * Boolean counterpart of setString. When nothing is stored yet, the profile default must be a
     * non-null Boolean for the unboxing.
     */
    private void setBoolean(ApplicationPreference pref, boolean value) {
        boolean old;
        if (ApplicationProperties.contains(pref.toString())) {
            old = ApplicationProperties.getBoolean(pref.toString(), value);
        } else {
            old = (Boolean) getDefault(pref);
        }
        ApplicationProperties.setBoolean(pref.toString(), value);
        // The boolean overload of firePropertyChange fires only when old and new differ, so
        // switching false to false is silent.
        changeSupport.firePropertyChange(pref.toString(), old, value);
    }
    /**
     * Integer counterpart of setString with the same old-value rule; an absent stored value
     * requires a non-null Integer default.
     */
    private void setInt(ApplicationPreference pref, int value) {
        int old;
        if (ApplicationProperties.contains(pref.toString())) {
            old = ApplicationProperties.getInt(pref.toString(), value);
        } else {
            old = (Integer) getDefault(pref);
        }
        ApplicationProperties.setInt(pref.toString(), value);
        changeSupport.firePropertyChange(pref.toString(), old, value);
    }
    /**
     * Used by init() when no profile stream is available; the instance gets an empty
     * ApplicationProfile and a change support.
     */
    private ApplicationProfileDudemeister() {
        defaultFallback();
    }
    
    /**
     * Parses the profile stream. On a SAX, parser-configuration or I/O failure it logs and falls
     * back to an empty profile, so callers always get a usable instance. Exceptions other than
     * these three propagate out of init.
     */
    private ApplicationProfileDudemeister(InputStream profileStream) {
        try {
            // If parsing fails at this step, profile and changeSupport stay unset until
            // defaultFallback assigns both.
            parser = new ApplicationProfileParser(profileStream);
            profile = (ApplicationProfile)parser.getRootPreference();
            changeSupport = new PropertyChangeSupport(this);
        } catch (SAXException ex) {
            Logger.getLogger(ApplicationProfileDudemeister.class.getName()).log(Level.SEVERE, null, ex);
            defaultFallback();
        } catch (ParserConfigurationException ex) {
            Logger.getLogger(ApplicationProfileDudemeister.class.getName()).log(Level.SEVERE, null, ex);
            defaultFallback();
        } catch (IOException ex) {
            Logger.getLogger(ApplicationProfileDudemeister.class.getName()).log(Level.SEVERE, null, ex);
            defaultFallback();
        }
    }
    
    /**
     * Both fields must be assigned here: the getters depend on profile and the setters and
     * listener methods depend on changeSupport.
     */
    private void defaultFallback() {
        profile = new ApplicationProfile();
        changeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Replaces each %NAME% with the environment variable NAME, else the system property NAME,
     * else, for "user.documents" only, a default documents directory. Names that resolve to
     * nothing are removed together with their percent signs. Example: "a%FOO%b%BAR%c" with FOO set
     * to "1" and BAR unset gives "a1bc"; "50%" has no closing sign and stays "50%".
     */
    private static String substEnv(String str) {
        if(str == null) {
            return null;
        }
        
        if(str.length() == 0) {
            return str;
        }
        
        StringBuilder output = new StringBuilder();
        String defaultDir;
        // The fallback directory is computed before the loop, even for strings without
        // placeholders. In a headless JVM, FileSystemView is not used and user.home serves as the
        // documents folder.
        if (GraphicsEnvironment.isHeadless()) {
            defaultDir = System.getProperty("user.home");
        } else {
            defaultDir = FileSystemView.getFileSystemView().getDefaultDirectory().getAbsolutePath();
        }
        
        // The reluctant .*? makes each placeholder end at the nearest following percent sign, so
        // "%A%%B%" yields the two keys A and B instead of one key spanning both.
        Pattern pattern = Pattern.compile("%(.*?)%");
        Matcher matcher = pattern.matcher(str);
        int previous = 0;        
        
        // previous marks the end of the last match, so the text between placeholders is copied
        // through unchanged.
        while(matcher.find()){
            output.append(str.substring(previous, matcher.start()));
            String key = matcher.group(1);
            String env = System.getenv(key);
            // Environment variables take precedence over system properties with the same name.
            if(env == null){
                env = System.getProperty(key);
            }
            if (env == null && key.equals("user.documents")) {
                // Getting user.documents is a bit odd since it does not exist on
                // the Windows platform in this naming. 
                env = defaultDir;
            }
            // A null result appends nothing, which is what drops unresolved placeholders from the
            // output.
            if(env != null){
                output.append(env);
            }
            previous = matcher.end();
        }
        // Copies the tail after the last placeholder; with no matches this is the whole input, so
        // the result equals the original string.
        output.append(str.substring(previous));
        return output.toString();
    }
    
    /**
     * Fills defaultMap from the profile for every preference constant, publishes the three
     * identity settings as system properties, then records the actual repository and proxy values
     * and writes them to disk. The map must be complete before the getters at the end run, because
     * they read their fallbacks from it.
     */
    private void buildDefaultMap() {
        for (ApplicationPreference pref : ApplicationPreference.values()) {
            switch(pref) {
                case Shortcut:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.SHORTCUT));
                    break;
                case LocalRepositoryBackUp: 
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.LOCAL_REPOSITORY, ApplicationSetting.BACKUP));
                    break;
                case LocalRepositoryRestore:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.LOCAL_REPOSITORY, ApplicationSetting.RESTORE));
                    break;
                case LocalRepositoryRestoreDemo:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.LOCAL_REPOSITORY, ApplicationSetting.RESTORE_DEMO));
                    break;
                case LocalRepositoryFolderView:         
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.LOCAL_REPOSITORY, ApplicationSetting.FOLDER_VIEW));
                    break;
                case UseMessenger:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.USE_MESSENGER));
                    break;
                case UserHome:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.USER_HOME));
                    break;
                case ProxyHost:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.PROXY, ApplicationSetting.PROXY_HOST));
                    break;
                case ProxyPort:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.PROXY, ApplicationSetting.PROXY_PORT));
                    break;
                case ProxyUser:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.PROXY, ApplicationSetting.PROXY_USER));
                    break;
                case ProxyPassword:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.PROXY, ApplicationSetting.PROXY_PASSWORD));
                    break;
                case NonProxyHosts: 
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.PROXY, ApplicationSetting.NON_PROXY_HOSTS));
                    break;
                case ModelIdentity: 
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.MODEL_IDENTITY));
                    // The identity value is converted with toString, so the profile must supply a
                    // non-null value here or the NullPointerException aborts the rest of the
                    // build.
                    System.setProperty("applicationprofile.modelidentity",
                                       defaultMap.get(pref).toString());
                    break;
                case ObjectIdentity:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.OBJECT_IDENTITY));
                    System.setProperty("applicationprofile.objectidentity",
                                       defaultMap.get(pref).toString());
                    break;
                case DocumentIdentity:    
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.DOCUMENT_IDENTITY));
                    System.setProperty("applicationprofile.documentidentity",
                                       defaultMap.get(pref).toString());
                    break;
                case ApplicationLanguage:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.LANGUAGE, ApplicationSetting.DEFAULT));
                    break;
                case PluginAutoCheckUpdates:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.PLUGIN, ApplicationSetting.AUTO_CHECK_UPDATES, ApplicationSetting.DEFAULT));
                    break;
                case PluginAutoInstallUpdates: 
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.PLUGIN, ApplicationSetting.AUTO_INSTALL_UPDATES, ApplicationSetting.DEFAULT));
                    break;
                case PluginAutoInstallExtensions: 
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.PLUGIN, ApplicationSetting.AUTO_INSTALL_EXTENSIONS, ApplicationSetting.DEFAULT));
                    break;
                case PluginUpdateServer:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.PLUGIN, ApplicationSetting.UPDATE_SERVER, ApplicationSetting.DEFAULT));
                    break;
                case LocalRepository:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.LOCAL_REPOSITORY, ApplicationSetting.DEFAULT));
                    break;
                case LocalRepositoryPath:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.LOCAL_REPOSITORY, ApplicationSetting.PATH, ApplicationSetting.DEFAULT));
                    break;
                // The default user has no value of its own; only its username child is cached, in
                // the next case.
                case LocalRepositoryDefaultUser:
                    defaultMap.put(pref, null);
                    break;
                case LocalRepositoryDefaultUserUsername:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.LOCAL_REPOSITORY, ApplicationSetting.DEFAULT_USER, ApplicationSetting.USERNAME, ApplicationSetting.DEFAULT));
                    break;
                // Stores the servers object itself rather than a value read by path;
                // isServerRepositoryEnabled casts it back to ServersComplexPreference.
                case ServerRepositories:
                    defaultMap.put(pref, profile.getServers());
                    break;
                case Grid:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.GRID, ApplicationSetting.DEFAULT));
                    break;
                case ObjectInfoPanel: 
                    defaultMap.put(pref, null);
                    break;
                case ObjectInfoDescriptionsTab: 
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.OBJECT_INFO_PANEL, ApplicationSetting.OBJECT_INFO_DESCRIPTIONS_TAB));
                    break;
                case ObjectInfoDocumentsTab:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.OBJECT_INFO_PANEL, ApplicationSetting.OBJECT_INFO_DOCUMENTS_TAB));
                    break;
                case ObjectInfoParticipatesInTab: 
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.OBJECT_INFO_PANEL, ApplicationSetting.OBJECT_INFO_PARTICIPATES_IN_TAB));
                    break;
                case ObjectInfoPermissionsTab: 
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.OBJECT_INFO_PANEL, ApplicationSetting.OBJECT_INFO_PERMISSIONS_TAB));
                    break;
                case ObjectInfoPropertiesTab: 
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.OBJECT_INFO_PANEL, ApplicationSetting.OBJECT_INFO_PROPERTIES_TAB));
                    break;
                case ObjectInfoRelationsTab: 
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.OBJECT_INFO_PANEL, ApplicationSetting.OBJECT_INFO_RELATIONS_TAB));
                    break;
                case ObjectInfoResponsibleForDocTab: 
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.OBJECT_INFO_PANEL, ApplicationSetting.OBJECT_INFO_RESPONSIBLE_FOR_DOC_TAB));
                    break;
                case ObjectInfoRevisionTab: 
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.OBJECT_INFO_PANEL, ApplicationSetting.OBJECT_INFO_REVISION_TAB));
                    break;
                case ObjectInfoTitleTab:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.OBJECT_INFO_PANEL, ApplicationSetting.OBJECT_INFO_TITLE_TAB));
                    break;
                case ObjectInfoListsTab:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.OBJECT_INFO_PANEL, ApplicationSetting.OBJECT_INFO_LISTS_TAB));
                    break;
                // An empty string rather than a profile value; the real tab defaults come from the
                // per-tab entries and the OBJECT_INFO_PANEL_ORDER values read in
                // getOrderedObjectTabTypes.
                case OrderedObjectTabTypes:
                    defaultMap.put(pref, "");                
                    break;
                case SaveSession:                
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.REMEMBER_OPEN_MODELS, ApplicationSetting.DEFAULT));
                    break;
                case LicenseKey:    
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.LICENSE_KEY, ApplicationSetting.DEFAULT));
                    break;    
                case Snap:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.SNAP, ApplicationSetting.DEFAULT));
                    break;
                case SupressOpenBrowser:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.OPEN_BROWSER_PUBLISH, ApplicationSetting.DEFAULT));
                    break;
                case EmbedConfigurationApplet:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.INCLUDE_CONF_APPLET, ApplicationSetting.DEFAULT));
                    break;
                case InternationalFont:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.INTERNATIONAL_FONT, ApplicationSetting.DEFAULT));
                    break;
                case DrawShadows:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.DRAW_SHADOWS, ApplicationSetting.DEFAULT));
                    break;
                case DrawNonownedTransparent:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.DRAW_NONOWNED_SYMBOLS_TRANSPARENT, ApplicationSetting.DEFAULT));
                    break;
                case ApplicationFlexite:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.PLUGIN, ApplicationSetting.APPLICATION, ApplicationSetting.FLEXITE, ApplicationSetting.DEFAULT));
                    break;
                case ApplicationQlikView:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.PLUGIN, ApplicationSetting.APPLICATION, ApplicationSetting.QLIKVIEW, ApplicationSetting.DEFAULT));
                    break;
                case CheckApplicationUpdates:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.CHECK_UPDATES, ApplicationSetting.DEFAULT));
                    break;
                case ApplicationUpdateServer:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.APP_UPDATE_SERVER, ApplicationSetting.DEFAULT));
                    break;
                case Proxy:
                    defaultMap.put(pref, profile.getSettingValue(ApplicationSetting.PROXY, ApplicationSetting.DEFAULT));
                    break;
            }
        }

        // Make actual values available
        setActualValue(ApplicationPreference.LocalRepositoryPath.toString(), getLocalRepositoryPath());

        // The proxy flag is always recorded, as "true" or "false". The individual proxy fields are
        // recorded only when the proxy is enabled, so with a disabled proxy the written file holds
        // no host, port or user entries.
        setActualValue(ApplicationPreference.Proxy.toString(), Boolean.toString(isProxyEnabled()));
        if (isProxyEnabled()) {
            setActualValue(ApplicationPreference.ProxyHost.toString(), getProxyHost());
            setActualValue(ApplicationPreference.ProxyPassword.toString(), getProxyPassword());
            setActualValue(ApplicationPreference.ProxyPort.toString(), getProxyPort());
            setActualValue(ApplicationPreference.ProxyUser.toString(), getProxyUser());
            setActualValue(ApplicationPreference.NonProxyHosts.toString(), getNonProxyHosts());
        }
        // Runs on every initialization, so actualValues.properties is rewritten with this
        // instance's values each time a profile is loaded.
        storeActualValues();
    }

    /**
     * Created on first use; later calls return the same Properties object.
     */
    private Properties getActualValues() {
        if(actualValues == null) {
            actualValues = new Properties();
        }
        return actualValues;
    }

    /**
     * Rewrites actualValues.properties in the settings directory with every key currently held.
     * Any failure, including a missing settings system property or an unwritable directory, is
     * logged as a warning and otherwise ignored, so setters never fail because of this file.
     */
    private void storeActualValues() {
        try {
            File settingsDir = new File(System.getProperty("2c8.appdata.settings"));
            File file = new File(settingsDir, "actualValues.properties");
            
            // try-with-resources closes the writer even when store throws, before the outer
            // handler logs the error.
            try (FileWriter writer = new FileWriter(file)) {
                getActualValues().store(writer, "");
            }
        } catch (Exception ex) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, null, ex);
        }
    }

    /**
     * Properties is a Hashtable and rejects null values, so a null removes the key instead; this
     * lets setters pass unset values, such as an empty proxy user, straight through.
     */
    private void setActualValue(String key, String value) {
        if (value == null) getActualValues().remove(key); else getActualValues().setProperty(key, value);
    }
}
