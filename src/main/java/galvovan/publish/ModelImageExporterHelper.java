/*
 * Exports a model diagram to an image file chosen by the user. The header overload loads the full
 * model on a SwingWorker thread, and done() then hands it, on the event dispatch thread, to the
 * complete-model overload. That overload builds a save dialog with one filter for each UI-visible
 * ModelImageExporter service and remembers the chosen folder in the application properties. It
 * then passes the file to each exporter whose filter equals the selected one. Rendering supplies
 * the model's extent as width and height properties, plus a temporary folder that is deleted once
 * writing ends.
 */
package galvovan.publish;

import galvovan.Application;
import galvovan.ApplicationProfileDudemeister;
import galvovan.ApplicationProperties;
import galvovan.language.Babel;

import java.awt.Rectangle;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.imageexport.ModelImageExporter;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTModelHeader;
import se.pelrabex.mt.measurement.Length;
import se.pelrabex.mt.measurement.Unit;
import se.pelrabex.mt.tools.file.FileUtil;

public class ModelImageExporterHelper {

    private static final ResourceBundle langBundle = Babel.getInstance().getLanguageBundle();

    /** Loads the model and saves it to an image. Loading happens in a background thread. */
    public static void saveToImage(MTModelHeader model) {
        new SwingWorker<MTCompleteModel, Double>() {
            @Override
            protected MTCompleteModel doInBackground() throws Exception {
                // Runs off the event dispatch thread, so loading does not block the UI.
                return model.load();
            }

            @Override
            protected void done() {
                try {
                    // get() rethrows a load failure as ExecutionException; that is logged and no
                    // save dialog is shown.
                    ModelImageExporterHelper.saveToImage(get());
                } catch (InterruptedException | ExecutionException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Failed to load model", ex);
                }
            }
        }.execute();
    }

    public static void saveToImage(MTCompleteModel model) {
        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogTitle(langBundle.getString("Save_To_Image"));
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setApproveButtonText(langBundle.getString("Save"));
        chooser.setAcceptAllFileFilterUsed(false);

        // The dialog starts in the folder used last time; when none has been stored yet, the
        // user's home folder is used.
        String path = ApplicationProperties.getProperty("saveAsImagePath");
        if (path == null) path = System.getProperty("user.home");
        chooser.setCurrentDirectory(new File(path));

        // The model title is turned into an allowed file name and preselected in that folder.
        String filename = FileUtil.getAllowedFileName(model.getTitle());
        chooser.setSelectedFile(new File(path + "/" + filename));

        // add file filters
        List<ModelImageExporter> exporterServices = ExtensionFramework.getServices(ModelImageExporter.class);
        Collections.sort(exporterServices, new Comparator<ModelImageExporter>() {

            /** Sort list so that PNG comes first. */
            @Override
            public int compare(ModelImageExporter o1, ModelImageExporter o2) {
                // A non-PNG exporter maps to true, and true sorts after false, so PNG exporters
                // come first and the rest keep their order because Collections.sort is stable; for
                // example [SVG, PNG, JPEG] becomes [PNG, SVG, JPEG].
                return Boolean.compare(!"image/png".equals(o1.getMimeType()), !"image/png".equals(o2.getMimeType()));
            }

        });

        for (ModelImageExporter exporter : exporterServices) {
            // Exporters hidden from the UI add no filter, so the user cannot pick them.
            if (exporter.isVisibleInUI()) {
                chooser.addChoosableFileFilter(exporter.getFilter());
            }
        }

        // open save dialog
        int result = chooser.showSaveDialog(Application.getMainFrame());
        if (result == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            // The cast expects each exporter filter to be a FileNameExtensionFilter; its first
            // extension decides the file suffix.
            FileNameExtensionFilter filter = (FileNameExtensionFilter) chooser.getFileFilter();
            String ext = filter.getExtensions()[0];
            // The suffix is added only when it is missing: with png, "diagram" becomes
            // "diagram.png", while "diagram.png" is kept as it is.
            if (!file.getAbsolutePath().endsWith("." + ext)) {
                file = new File(file.getAbsolutePath() + "." + ext);
            }

            // Stored before writing, so the folder is remembered even if the export then fails.
            ApplicationProperties.setProperty("saveAsImagePath", file.getParent());

            try {
                for (ModelImageExporter exporter : exporterServices) {
                    // Filters are matched with equals, and each exporter that matches renders to
                    // the same file.
                    if (filter.equals(exporter.getFilter())) {
                        renderWithImageExporter(exporter, model, file);
                    }
                }
            } catch (Exception ex) {
                // Any failure, including a runtime exception from an exporter, shows a localized
                // error dialog and is logged.
                JOptionPane.showMessageDialog(
                        Application.getMainFrame(),
                        langBundle.getString("The_image_could_not_be_written_to_the_requested_file"),
                        langBundle.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                Logger.getLogger(ModelImageExporterHelper.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private static void renderWithImageExporter(ModelImageExporter exporter, MTCompleteModel model, File file) throws
            IOException {
        Rectangle bounds = model.getBounds();
        Properties props = new Properties();
        // The size runs from the origin to the far edge, so the left and top offsets count as
        // margin: bounds at x=20 with width 300 give a width of 320 px.
        props.setProperty("width", new Length(bounds.getX() + bounds.getWidth(), Unit.PX).toCanonicalString());
        props.setProperty("height", new Length(bounds.getY() + bounds.getHeight(), Unit.PX).toCanonicalString());
        props.setProperty("use.shadows", ApplicationProfileDudemeister.instance().isDrawShadows() ? "true" : "false");

        // Scratch folder passed to the exporter as fillImgDirectory; the finally block removes it
        // whether or not writing succeeded.
        Path fillImgDir = Files.createTempDirectory("ModelImageExporter");
        props.setProperty("fillImgDirectory", fillImgDir.toString());
        // try-with-resources closes the file stream before the finally block deletes the scratch
        // folder.
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            exporter.write(model, ExtensionFramework.getStore().getCurrentLanguage(), out, props);
        } finally {
            FileUtil.deltree(fillImgDir.toFile());
        }
    }
}
