package se.pelrabex.extensions.imageexport;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.filechooser.FileNameExtensionFilter;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTLanguage;

/** Writes a model as an image of one format (props: width, height, use.shadows, fillImgDirectory). */
public interface ModelImageExporter {

	/** The same filter instance on every call. */
	FileNameExtensionFilter getFilter();

	String getMimeType();

	boolean isVisibleInUI();

	void write(MTCompleteModel model, MTLanguage language, OutputStream out, Properties props) throws IOException;
}
