/*
 * OSGi bundle activator that registers one PublishProfileLocatorService with a component.name
 * property when the bundle starts, and unregisters it when the bundle stops.
 */
package galvovan.publish;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

import se.pelrabex.extender.publish.profile.RepositoryPublishProfileLocatorServiceImpl;
import se.pelrabex.extensions.publish.PublishProfileLocatorService;

/** Registers the program's own publish profile locator, which keeps the profiles in the open repository. */
public class PublishActivator implements BundleActivator {

	/**
	 * Holds what start registered, so that stop undoes exactly those registrations.
	 */
	private final List<ServiceRegistration<?>> registrations = new ArrayList<>();

	@Override
	public void start(BundleContext context) {
		Hashtable<String, Object> props = new Hashtable<>();
		// The component.name property is attached to the registration so the service can be told
		// apart by that property.
		props.put("component.name", "se.pelrabex.extender.publish.profile.repository-locator");
		registrations.add(context.registerService(PublishProfileLocatorService.class, new RepositoryPublishProfileLocatorServiceImpl(), props));
	}

	@Override
	public void stop(BundleContext context) {
		registrations.forEach(ServiceRegistration::unregister);
		// Cleared after unregistering, so a later start and stop of the same activator does not
		// unregister the old registrations again.
		registrations.clear();
	}
}
