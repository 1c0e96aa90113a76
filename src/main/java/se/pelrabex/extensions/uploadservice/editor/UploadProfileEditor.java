package se.pelrabex.extensions.uploadservice.editor;

import java.awt.Component;

import se.pelrabex.extensions.uploadservice.UploadException;

/** Editor panel bound to one upload profile; save() returns 0 on success. */
public interface UploadProfileEditor {

	Component getPanel();

	boolean isChanged();

	int save() throws UploadException;
}
