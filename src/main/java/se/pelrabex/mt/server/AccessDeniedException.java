package se.pelrabex.mt.server;

/** The server refused a write (e.g. "User cannot write to this symbol"). */
public class AccessDeniedException extends RuntimeException {

	public AccessDeniedException(String message) {
		super(message);
	}

	public AccessDeniedException(String message, Throwable cause) {
		super(message, cause);
	}
}
