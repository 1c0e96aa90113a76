/*
 * Answers the ExtensionsHelper look-ups by querying the OSGi service registry of the given
 * BundleContext on every call, so nothing is cached and each list holds the services registered at
 * that moment. The by-id look-ups fetch the whole list of their kind and return the first entry
 * whose ID equals the argument.
 */
package se.pelrabex.extender;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.type.SymbolType;

/** ExtensionsHelper over the ModelType, SymbolType and EdgeType services of a BundleContext. */
public class ExtensionsHelperImpl implements ExtensionsHelper {

	private final BundleContext context;

	public ExtensionsHelperImpl(BundleContext context) {
		this.context = context;
	}

	/**
	 * Collects every registered service of the class, skipping references whose service object
	 * comes back null (for example, one unregistered in the meantime); the checked syntax
	 * exception declared for the filter argument is rethrown unchecked.
	 */
	private <T> List<T> services(Class<T> type) {
		List<T> list = new ArrayList<>();
		try {
			for (ServiceReference<T> ref : context.getServiceReferences(type, null)) {
				T service = context.getService(ref);
				if (service != null) {
					list.add(service);
				}
			}
		} catch (InvalidSyntaxException ex) {
			throw new IllegalStateException(ex);
		}
		return list;
	}

	@Override
	public EdgeType getEdgeType(String id) {
		// An id with no match gives null; with duplicate IDs the first registered match in the
		// returned order wins.
		return getEdgeTypes().stream().filter(t -> t.getID().equals(id)).findFirst().orElse(null);
	}

	@Override
	public List<EdgeType> getEdgeTypes() {
		return services(EdgeType.class);
	}

	@Override
	public List<ModelType> getModelTypes() {
		return services(ModelType.class);
	}

	@Override
	public SymbolType getSymbolType(String id) {
		return getSymbolTypes().stream().filter(t -> t.getID().equals(id)).findFirst().orElse(null);
	}

	@Override
	public List<SymbolType> getSymbolTypes() {
		return services(SymbolType.class);
	}
}
