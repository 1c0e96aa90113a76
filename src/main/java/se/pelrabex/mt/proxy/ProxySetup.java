/*
 * Sets the JVM's HTTP and HTTPS proxy system properties once, at startup, from a settings file. If
 * the file is missing or unreadable, or the Proxy flag is not "true", nothing is changed.
 * Otherwise the host and port are set for both schemes. The non-proxy hosts are set when given,
 * and a proxy-only Authenticator is installed when a user name is given.
 */
package se.pelrabex.mt.proxy;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sets the JVM proxy from {@code <2c8.appdata.settings>/actualValues.properties}, which ApplicationProfileDudemeister
 * writes (keys Proxy, ProxyHost, ProxyPort, ProxyUser, ProxyPassword, NonProxyHosts).
 */
public class ProxySetup {

	public static void initialize() {
		Properties p = new Properties();
		File file = new File(System.getProperty("2c8.appdata.settings"), "actualValues.properties");
		if (file.isFile()) {
			// A read failure is only logged. The empty properties then leave the proxy unset.
			try (Reader in = new FileReader(file)) {
				p.load(in);
			} catch (IOException ex) {
				Logger.getLogger(ProxySetup.class.getName()).log(Level.WARNING, "Could not read " + file, ex);
			}
		}
		String host = p.getProperty("ProxyHost", "");
		// parseBoolean is true only for "true" in any case, so a missing or misspelled Proxy key
		// disables the proxy.
		if (!Boolean.parseBoolean(p.getProperty("Proxy")) || host.isEmpty()) {
			return;
		}
		for (String scheme : new String[] {"http", "https"}) {
			System.setProperty(scheme + ".proxyHost", host);
			// An empty or missing ProxyPort falls back to 80.
			System.setProperty(scheme + ".proxyPort", p.getProperty("ProxyPort", "").isEmpty() ? "80" : p.getProperty("ProxyPort"));
		}
		String nonProxy = p.getProperty("NonProxyHosts", "");
		if (!nonProxy.isEmpty()) {
			// Profiles may separate hosts with ';' or ','; the JVM wants '|'.
			System.setProperty("http.nonProxyHosts", nonProxy.replaceAll("\\s*[;,|]\\s*", "|"));
		}
		String user = p.getProperty("ProxyUser", "");
		if (!user.isEmpty()) {
			char[] password = p.getProperty("ProxyPassword", "").toCharArray();
			Authenticator.setDefault(new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					// Only proxy challenges get the credentials. Web servers that ask for a login
					// get null.
					return getRequestorType() == RequestorType.PROXY ? new PasswordAuthentication(user, password) : null;
				}
			});
		}
		Logger.getLogger(ProxySetup.class.getName()).log(Level.INFO, "Using proxy {0}", host);
	}
}
