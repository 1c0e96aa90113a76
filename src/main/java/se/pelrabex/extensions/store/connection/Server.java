package se.pelrabex.extensions.store.connection;

import java.util.Objects;

/** A saved repository-server connection. */
public class Server {

	private String name;
	private String hostname;
	private int httpPort;

	public Server(String name, String hostname, int httpPort) {
		this.name = name;
		this.hostname = hostname;
		this.httpPort = httpPort;
	}

	public Server(Server other) {
		this(other.name, other.hostname, other.httpPort);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public int getHttpPort() {
		return httpPort;
	}

	public void setHttpPort(int httpPort) {
		this.httpPort = httpPort;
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
