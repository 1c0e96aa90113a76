package se.pelrabex.extensions.publish.custom;

/** Base of custom-export and publish failures. */
public class CustomPublishException extends Exception {

	/**
	 * Failure with a message only, without a cause.
	 */
	public CustomPublishException(String message) {
		super(message);
	}

	public CustomPublishException(String message, Throwable cause) {
		super(message, cause);
	}
}
