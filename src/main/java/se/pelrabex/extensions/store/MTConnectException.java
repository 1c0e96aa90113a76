package se.pelrabex.extensions.store;

/** The repository server cannot be reached. */
public class MTConnectException extends RuntimeException {

	public MTConnectException(String message) {
		super(message);
	}
}
