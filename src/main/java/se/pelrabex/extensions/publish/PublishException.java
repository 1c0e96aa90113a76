/*
 * Failure of a publish run; being a CustomPublishException, it is also caught by handlers of that
 * type.
 */
package se.pelrabex.extensions.publish;

import se.pelrabex.extensions.publish.custom.CustomPublishException;

/** Publishing failed. */
public class PublishException extends CustomPublishException {

	public PublishException(String message) {
		super(message);
	}

	public PublishException(String message, Throwable cause) {
		super(message, cause);
	}
}
