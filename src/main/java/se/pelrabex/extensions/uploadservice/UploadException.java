package se.pelrabex.extensions.uploadservice;

/** An upload or the editing of an upload profile failed. */
public class UploadException extends Exception {

	public UploadException(String message) {
		super(message);
	}

	public UploadException(String message, Throwable cause) {
		super(message, cause);
	}
}
