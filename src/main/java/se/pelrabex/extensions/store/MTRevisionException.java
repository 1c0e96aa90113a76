package se.pelrabex.extensions.store;

/** The object was changed or removed by someone else since it was loaded. */
public class MTRevisionException extends RuntimeException {

	public MTRevisionException(String message) {
		super(message);
	}
}
