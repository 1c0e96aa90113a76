package se.pelrabex.mt.server;

/** A server service could not be reached. */
public class ServiceConnectException extends RuntimeException {

	public ServiceConnectException(String message) {
		super(message);
	}

	public ServiceConnectException(String message, Throwable cause) {
		super(message, cause);
	}
}
