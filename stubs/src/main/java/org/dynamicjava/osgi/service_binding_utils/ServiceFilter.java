// Stand-in for org.dynamicjava.osgi.service_binding_utils.ServiceFilter of the DynamicJava OSGi service binding
// utilities (not on Maven Central): an LDAP filter text for OSGi services.
package org.dynamicjava.osgi.service_binding_utils;

public class ServiceFilter {

	private final String filter;

	private ServiceFilter(String filter) {
		this.filter = filter;
	}

	public static ServiceFilter forInterface(String interfaceName) {
		return new ServiceFilter("(objectClass=" + interfaceName + ")");
	}

	@Override
	public String toString() {
		return filter;
	}
}
