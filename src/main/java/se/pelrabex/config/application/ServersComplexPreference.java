package se.pelrabex.config.application;

import java.util.ArrayList;
import java.util.List;

import se.pelrabex.config.Preference;

/** Profile node holding the pre-configured repository servers. */
public class ServersComplexPreference<T> implements Preference {

	private final List<T> list = new ArrayList<>();

	public List<T> getList() {
		return list;
	}

	/** One pre-configured server: {@code <SERVER name="..." host="..." port="..."/>}. */
	public static class Server implements Preference {
		public final String name, host;
		public final int port;

		public Server(String name, String host, int port) {
			this.name = name;
			this.host = host;
			this.port = port;
		}
	}
}
