package se.pelrabex.extender;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;

import se.pelrabex.extensions.store.MTStore;

/**
 * Facade of the embedded Apache Felix framework. {@link #start()} starts Felix (storage under
 * {@code <2c8.appdata.local>/felix-cache}) and every BundleActivator listed in the
 * {@code META-INF/services/org.osgi.framework.BundleActivator} resources, with the system bundle's context: all
 * classes share the application class loader and all services live in that context.
 */
public class ExtensionFramework {

	public static final String ACTIVATORS = "META-INF/services/org.osgi.framework.BundleActivator";
	private static final Logger LOG = Logger.getLogger(ExtensionFramework.class.getName());

	private static Felix felix;
	private static volatile BundleContext context;
	private static final List<BundleActivator> activators = new ArrayList<>();

	/** Starts the framework and the activators; a framework that cannot start throws IllegalStateException. */
	public static synchronized void start() {
		if (context != null) {
			return;
		}
		Map<String, Object> config = new HashMap<>();
		File storage = new File(System.getProperty("2c8.appdata.local", System.getProperty("java.io.tmpdir")), "felix-cache");
		config.put(Constants.FRAMEWORK_STORAGE, storage.getAbsolutePath());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put("felix.service.urlhandlers", "false");
		try {
			felix = new Felix(config);
			felix.start();
		} catch (BundleException ex) {
			throw new IllegalStateException("Could not start the extension framework", ex);
		}
		context = felix.getBundleContext();
		LOG.info("Extension framework started");
		for (String name : readActivatorNames()) {
			try {
				BundleActivator activator = (BundleActivator) Class.forName(name).getDeclaredConstructor().newInstance();
				activator.start(context);
				activators.add(activator);
			} catch (Exception | LinkageError ex) {
				LOG.log(Level.SEVERE, "Could not start " + name, ex);
			}
		}
	}

	private static Set<String> readActivatorNames() {
		Set<String> names = new LinkedHashSet<>();
		try {
			Enumeration<URL> files = ExtensionFramework.class.getClassLoader().getResources(ACTIVATORS);
			while (files.hasMoreElements()) {
				try (BufferedReader in = new BufferedReader(new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8))) {
					for (String line; (line = in.readLine()) != null; ) {
						line = line.replaceAll("#.*", "").trim();
						if (!line.isEmpty()) {
							names.add(line);
						}
					}
				}
			}
		} catch (IOException ex) {
			LOG.log(Level.SEVERE, "Could not read " + ACTIVATORS, ex);
		}
		return names;
	}

	/** Stops the activators in reverse order, then the framework. */
	public static synchronized void close() {
		if (context == null) {
			return;
		}
		for (int i = activators.size() - 1; i >= 0; i--) {
			try {
				activators.get(i).stop(context);
			} catch (Exception ex) {
				LOG.log(Level.WARNING, "Could not stop " + activators.get(i).getClass().getName(), ex);
			}
		}
		activators.clear();
		context = null;
		try {
			felix.stop();
			felix.waitForStop(10000);
		} catch (BundleException | InterruptedException ex) {
			LOG.log(Level.WARNING, "Could not stop the extension framework", ex);
		}
		felix = null;
		LOG.info("Extension framework stopped");
	}

	public static boolean isStarted() {
		return context != null;
	}

	public static BundleContext getContext() {
		return context;
	}

	/** @return the highest ranked service of that type, null when none (or the framework is not started) */
	public static <T> T getService(Class<T> type) {
		BundleContext c = context;
		ServiceReference<T> ref = c == null ? null : c.getServiceReference(type);
		return ref == null ? null : c.getService(ref);
	}

	/** @return a new list of all services of that type, highest ranked first; empty when none */
	public static <T> List<T> getServices(Class<T> type) {
		List<T> list = new ArrayList<>();
		BundleContext c = context;
		if (c == null) {
			return list;
		}
		try {
			List<ServiceReference<T>> refs = new ArrayList<>(c.getServiceReferences(type, null));
			refs.sort(Collections.reverseOrder());
			for (ServiceReference<T> ref : refs) {
				T service = c.getService(ref);
				if (service != null) {
					list.add(service);
				}
			}
		} catch (InvalidSyntaxException ex) {
			throw new IllegalStateException(ex);
		}
		return list;
	}

	public static MTStore getStore() {
		return getService(MTStore.class);
	}

	public static ServiceRegistration<?> registerService(String className, Object service, Dictionary<String, ?> properties) {
		return context.registerService(className, service, properties);
	}

	/** @return an unopened tracker of the services registered under className */
	public static ServiceTracker<Object, Object> createServiceTracker(String className) {
		return new ServiceTracker<>(context, className, null);
	}

	/**
	 * Waits up to timeoutMillis for a service registered under className whose "component.name" is componentName
	 * (any when null) and that matches the extra LDAP filter (when not null).
	 */
	public static Optional<Object> waitForServices(String className, String componentName, String filter, long timeoutMillis) {
		String f = "(&(" + Constants.OBJECTCLASS + "=" + className + ")"
				+ (componentName == null ? "" : "(component.name=" + componentName + ")")
				+ (filter == null ? "" : filter) + ")";
		try {
			ServiceTracker<Object, Object> tracker = new ServiceTracker<>(context, FrameworkUtil.createFilter(f), null);
			tracker.open();
			try {
				return Optional.ofNullable(tracker.waitForService(timeoutMillis));
			} finally {
				tracker.close();
			}
		} catch (InvalidSyntaxException ex) {
			throw new IllegalArgumentException(f, ex);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			return Optional.empty();
		}
	}
}
