package se.pelrabex.extensions.store;

/** Access to a store object denied: missing privilege, locked workspace. */
public class MTAccessException extends RuntimeException {

	public MTAccessException(String message) {
		super(message);
	}
}
