package se.pelrabex.mt.server;

/** The connection to a server servlet failed. */
public class ServletConnectionException extends RuntimeException {

	public ServletConnectionException(String message) {
		super(message);
	}

	public ServletConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
