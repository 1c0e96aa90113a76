// Stand-in for org.dynamicjava.osgi.service_binding_utils.OsgiServiceBinder of the DynamicJava OSGi service binding
// utilities (not on Maven Central): binds services to a setter of a target object through a ServiceTracker.
package org.dynamicjava.osgi.service_binding_utils;

import java.lang.reflect.Method;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

public class OsgiServiceBinder {

	private final BundleContext context;

	public OsgiServiceBinder(BundleContext context) {
		this.context = context;
	}

	/** Calls target.setterName(service) when a matching service appears and setterName(null) when it goes. */
	public ServiceTracker<Object, Object> bind(Object target, String setterName, ServiceFilter filter) {
		try {
			ServiceTracker<Object, Object> tracker = new ServiceTracker<Object, Object>(context,
					context.createFilter(filter.toString()), null) {
				@Override
				public Object addingService(ServiceReference<Object> reference) {
					Object service = super.addingService(reference);
					call(target, setterName, service);
					return service;
				}

				@Override
				public void removedService(ServiceReference<Object> reference, Object service) {
					call(target, setterName, null);
					super.removedService(reference, service);
				}
			};
			tracker.open();
			return tracker;
		} catch (InvalidSyntaxException ex) {
			throw new IllegalArgumentException(ex);
		}
	}

	private static void call(Object target, String setterName, Object service) {
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(setterName) && m.getParameterCount() == 1
					&& (service == null || m.getParameterTypes()[0].isInstance(service))) {
				try {
					m.invoke(target, service);
					return;
				} catch (ReflectiveOperationException ex) {
					throw new IllegalStateException(ex);
				}
			}
		}
	}
}
