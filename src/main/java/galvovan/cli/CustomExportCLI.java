/*
 * Runs a publish from the command line without a GUI, in two steps. A caller first picks a
 * profile, either by importing a profile file or by matching a title among the profiles offered by
 * locator services. That step also picks the first of three named publish services that accepts
 * the profile. Export then hands the profile, the destination and the parameter map to that
 * service, with a progress callback that prints to the console. The chosen service and profile are
 * the state shared between the steps, so export throws IllegalStateException unless a setProfile
 * method succeeded first. CliFileUpload is a destination that copies the published output into a
 * local directory after deleting earlier output that the caller's filter selects.
 */
package galvovan.cli;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.osgi.util.tracker.ServiceTracker;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.publish.PublishProfile;
import se.pelrabex.extensions.publish.PublishProfileException;
import se.pelrabex.extensions.publish.PublishProfileLocatorService;
import se.pelrabex.extensions.publish.PublishService;
import se.pelrabex.extensions.publish.custom.CustomPublishException;
import se.pelrabex.extensions.store.MTAccessException;
import se.pelrabex.extensions.store.MTStore;
import se.pelrabex.extensions.ui.ProgressCallback;
import se.pelrabex.extensions.uploadservice.UploadException;
import se.pelrabex.extensions.uploadservice.UploadProfile;
import se.pelrabex.extensions.uploadservice.UploadService;
import se.pelrabex.mt.tools.file.FileUtil;

public class CustomExportCLI {

    private MTStore store;
    
    private PublishService service = null;

    private PublishProfile profile = null;
    
    /**
     * Copied into a fresh property map on each export.
     */
    private final Map<String, String> parameters;
    
    public CustomExportCLI(Map<String, String> parameters) {
        store = ExtensionFramework.getStore();
        this.parameters = parameters;
        
        ServiceTracker st = ExtensionFramework.createServiceTracker(PublishService.class.getName());
        st.open();
    }
    
    /**
     * Precondition: the file must exist, or IllegalArgumentException is thrown. The services are
     * tried in the fixed order html, html2, report, and any service that was not found is skipped.
     * The first one whose isImportCompatible is true becomes the service and imports the profile.
     * A PublishProfileException is wrapped in a RuntimeException, and a file that no service
     * accepts also ends in a RuntimeException.
     */
    public void setProfileFile(File profileFile) throws Exception {
        if (!profileFile.exists()) {
            throw new IllegalArgumentException("file does not exist: " + profileFile);
        }
        
        // All three lookups run before any compatibility check, each with a 60 * 1000 limit, so an
        // absent service can hold up the call even when an earlier one would match.
        PublishService html = (PublishService) waitForService(PublishService.class.getName(), "se.pelrabex.mt.publish.html.publish-service");
        PublishService html2 = (PublishService) waitForService(PublishService.class.getName(), "se.pelrabex.mt.publish.html.publish-html-v2");
        PublishService report = (PublishService) waitForService(PublishService.class.getName(), "se.pelrabex.mt.publish.html.report-publish-service");

        try {
            if (html != null && html.isImportCompatible(profileFile)) {
                service = html;
                profile = html.importProfile(profileFile);
                return;

            } else if (html2 != null && html2.isImportCompatible(profileFile)) {
                service = html2;
                profile = html2.importProfile(profileFile);
                return;

            } else if (report != null && report.isImportCompatible(profileFile)) {
                service = report;
                profile = report.importProfile(profileFile);
                return;
            }
        } catch (PublishProfileException ex) {
            throw new RuntimeException(ex);
        }
        
        throw new RuntimeException("Could not find a PublishService for the profile '" + profileFile + "'");
    }
    
    /**
     * Turns an empty Optional into null, which the callers test for before using the service.
     */
    private Object waitForService(String className, String componentName) {
        return ExtensionFramework.waitForServices(className, componentName, null, 60 * 1000L).orElse(null);
    }
    
    /**
     * Opens a tracker and waits up to 60000 ms for at least one service. It then takes a snapshot
     * of every service tracked at that moment. The tracker is closed in finally, so it never
     * outlives the call.
     */
    private <T> List<T> waitForServices(Class<T> cls) {
        List<T> result = new ArrayList<>();
        
        ServiceTracker st = ExtensionFramework.createServiceTracker(cls.getName());
        st.open();
        try {
            st.waitForService(60000);
            Object[] found = st.getServices();
            // getServices returns null when nothing is tracked, which leaves the list empty
            // instead of failing.
            if (found != null) for (Object s : found) result.add((T) s);
        } catch (InterruptedException e) {
            // return whatever services were collected so far
            Thread.currentThread().interrupt();
        } finally {
            st.close();
        }

        return result;
    }
    
    /**
     * Walks every locator's profiles and compares titles case-insensitively. A matching profile is
     * kept only if one of the three services, tried in the order html, html2, report, reports it
     * as compatible. Otherwise the search goes on, so of two profiles with the same title the
     * later one can still succeed. If no match gets a service, a RuntimeException names the title.
     */
    public void setProfileName(String name) throws Exception {
        for (PublishProfileLocatorService locator : waitForServices(PublishProfileLocatorService.class)) {
            for (PublishProfile prof : locator.findProfiles()) {
                if (prof.getTitle().compareToIgnoreCase(name) == 0) {
                    profile = prof;
                    
                    PublishService html = (PublishService) waitForService(PublishService.class.getName(), "se.pelrabex.mt.publish.html.publish-service");
                    PublishService html2 = (PublishService) waitForService(PublishService.class.getName(), "se.pelrabex.mt.publish.html.publish-html-v2");
                    PublishService report = (PublishService) waitForService(PublishService.class.getName(), "se.pelrabex.mt.publish.html.report-publish-service");

                    try {
                        if (html != null && html.isCompatible(profile)) {
                            service = html;
                            return;

                        } else if (html2 != null && html2.isCompatible(profile)) {
                            service = html2;
                            return;

                        } else if (report != null && report.isCompatible(profile)) {
                            service = report;
                            return;
                        }
                    } catch (PublishProfileException ex) {
                        throw new RuntimeException(ex);
                    }

                    Logger.getLogger(CustomExportCLI.class.getName()).log(Level.SEVERE, "Found a profile, but no service is compatible with it!");
                    // Cleared so that a title match without a service does not leave a profile
                    // behind for export.
                    profile = null;
                }
            }
        }
        
        throw new RuntimeException("Could not find profile with name: " + name);
    }
    
    /**
     * Both the profile and the service must have been set by setProfileFile or setProfileName. The
     * String parameters are copied into an Object-valued map, so the service gets its own map
     * rather than the CLI's.
     */
    public void export(UploadProfile outputDir) throws MTAccessException, CustomPublishException, IOException {
        if (profile == null) {
            throw new IllegalStateException("No profile selected, setProfile...() must be called first");
        }
        if (service == null) {
            throw new IllegalStateException("No service, setProfile...() must be called first");
        }
        
        Map<String, Object> props = new HashMap<String, Object>();
        props.putAll(parameters);
        
        service.publish(profile, outputDir, new ProgressCallback() {

            // steps is the total from startProgress. nextPercent is the next multiple of ten still
            // to be printed for the current step.
            private int steps, nextPercent;

            public void startProgress(int steps) {
                this.steps = steps;
            }

            public void startStep(int step, String description, boolean indeterminate) {
                // Reset on each step so that every step prints its own run of marks.
                nextPercent = 10;
                
                // Steps arrive zero-based and are shown one-based, so step 0 of 3 prints "(1/3)".
                System.out.format("%n%s (%d/%d) %s %n", description, step + 1, steps, new Date().toString());
            }

            public void stepProgress(int percent) {
                // Prints every mark that was skipped. With nextPercent at 10, a report of 35
                // prints "10% 20% 30% " and leaves nextPercent at 40, so a repeated 35 prints
                // nothing.
                while (percent >= nextPercent) {
                    System.out.print(nextPercent + "% ");
                    nextPercent += 10;
                }
            }

            public void stepDescription(String description) {
            }
            
            public void finished() {
            }
            
            // The console has no way to cancel, so the publish is never asked to abort.
            public boolean isUserAborting() {
                return false;
            }
            
            public void aborted() {
                System.out.println("User aborted");
            }

            public void exception(Exception ex) {
                System.out.println("Exception occurred: " + ex.getMessage());
            }

            public void log(String msg) {
                System.out.println("Log: " + msg);
            }

            public boolean isGUI() {
                return false;
            }

            public void logWarning(String msg) {
                System.out.println("WARNING: " + msg);
            }
        }, props, false);
    }
    
    /**
     * Destination for a local directory. It has ID 0, cannot be saved or removed, names no upload
     * service class, and is neither webbable nor browsable.
     */
    public static class CliFileUpload implements UploadProfile {
        
        private File output;
        
        public CliFileUpload(File output) {
            this.output = output;
        }
        
        @Override
        public long getID() {
            return 0;
        }

        @Override
        public boolean isEditable() {
            return true;
        }

        @Override
        public void save() throws IOException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void remove() throws IOException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public String getTitle() {
            return "CLI File Upload";
        }

        @Override
        public String getDescription() {
            return "CLI File Upload";
        }

        @Override
        public URL getURL() {
            // On MalformedURLException the error is logged and null is returned.
            try {
                return output.toURI().toURL();
            } catch (MalformedURLException ex) {
                Logger.getLogger(CustomExportCLI.class.getName()).log(Level.SEVERE, null, ex);
            
                return null;
            }
        }

        /**
         * Removal of earlier output is best effort: any failure, including an output directory
         * that does not exist yet, is logged at INFO and the copy still runs. The method reference
         * evaluates progress at once, so progress must not be null.
         */
        public void upload(File source, BiFunction<Path, String, Boolean> removeExistingFilter, ProgressCallback progress) throws UploadException, IOException {
            try {
                Logger.getLogger(CliFileUpload.class.getName()).log(Level.INFO, "Removing previous publications");
                removePreviousPublished(removeExistingFilter);
            } catch (Exception ex) {
                Logger.getLogger(CliFileUpload.class.getName()).log(Level.INFO, "Failed to remove previous publications", ex);
            }
            
            // Copies the source directory over the output, overwriting existing files and
            // reporting the copy's percentage through the callback's stepProgress.
            FileUtil.copyOverwriteDirectory(source, output, progress::stepProgress);
        }

        @Override
        public Class<? extends UploadService> getUploadService() {
            return null;
        }

        @Override
        public boolean isWebbable() {
            return false;
        }

        @Override
        public boolean isBrowsable() {
            return false;
        }

        @Override
        public URL getBrowsableURL() throws MalformedURLException {
            throw new UnsupportedOperationException("Not supported.");
        }
        
        /**
         * Files.list sees only the direct children of output. The filter gets each path together
         * with its file name. The matches are collected first, so the directory stream is closed
         * before anything is deleted.
         */
        private void removePreviousPublished(BiFunction<Path, String, Boolean> removeExistingFilter) throws IOException {
            List<Path> removeFiles;
            try (Stream<Path> files = Files.list(output.toPath())) {
                removeFiles = files
                        .filter(path -> removeExistingFilter.apply(path, path.getFileName().toString()))
                        .collect(Collectors.toList());
            }
            
            for (Path p : removeFiles) {
                if (Files.isRegularFile(p)) {
                    Files.delete(p);
                }
                // Deleting a regular file above makes this test false for it, so each entry is
                // handled by only one branch, and directories are removed with their contents.
                if (Files.isDirectory(p)) {
                    FileUtil.deltree(p.toFile());
                }
            }
        }
    }
}
