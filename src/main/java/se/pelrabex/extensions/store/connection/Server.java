/*
 * Value describing a saved repository-server connection by name, host name and HTTP port. All
 * three fields are final, and equality and hash use all three. toString shows only the name, so
 * two connections that differ in host or port print alike.
 */
package se.pelrabex.extensions.store.connection;

import java.util.Objects;

/** A saved repository-server connection. */
public class Server {

	private final String name;
	private final String hostname;
	private final int httpPort;

	public Server(String name, String hostname, int httpPort) {
		this.name = name;
		this.hostname = hostname;
		this.httpPort = httpPort;
	}

	/**
	 * Copies the three fields, so the copy is equal to the source and has the same hash.
	 */
	public Server(Server other) {
		this(other.name, other.hostname, other.httpPort);
	}

	public String getName() {
		return name;
	}

	public String getHostname() {
		return hostname;
	}

	public int getHttpPort() {
		return httpPort;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Server && Objects.equals(name, ((Server) o).name) && Objects.equals(hostname, ((Server) o).hostname)
				&& httpPort == ((Server) o).httpPort;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, hostname, httpPort);
	}

	@Override
	public String toString() {
		return name;
	}
}
