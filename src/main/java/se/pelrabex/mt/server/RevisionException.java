package se.pelrabex.mt.server;

/** The object was changed on the server by someone else (revision conflict). */
public class RevisionException extends RuntimeException {

	public RevisionException(String message) {
		super(message);
	}

	public RevisionException(String message, Throwable cause) {
		super(message, cause);
	}
}
