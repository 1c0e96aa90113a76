package se.pelrabex.extensions.uploadservice;

/** An upload profile cannot be checked. */
public class UploadProfileException extends Exception {

	public UploadProfileException(String message) {
		super(message);
	}
}
