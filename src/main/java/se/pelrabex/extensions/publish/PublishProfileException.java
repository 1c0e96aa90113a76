package se.pelrabex.extensions.publish;

/** A profile could not be read or handled by a publish service. */
public class PublishProfileException extends RuntimeException {

	public PublishProfileException(String message) {
		super(message);
	}

	public PublishProfileException(String message, Throwable cause) {
		super(message, cause);
	}
}
