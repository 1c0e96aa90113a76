// Stand-in for the 2c8 repository store and server and for the licence server: registers the MTStore service
// (XmlStore) and an Activation service answering for a licence server that always refuses (demo licence).
package se.pelrabex.stubs.store;

import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import se.pelrabex.extensions.activation.Activation;
import se.pelrabex.extensions.store.MTStore;

public class StoreActivator implements BundleActivator {

	private XmlStore store;

	@Override
	public void start(BundleContext context) {
		store = new XmlStore(context);
		Hashtable<String, Object> props = new Hashtable<>();
		props.put("component.name", "se.pelrabex.stubs.store");
		context.registerService(MTStore.class, store, props);
		context.registerService(Activation.class, new Activation() {
			@Override
			public boolean isDemoLicense() {
				return true;
			}
		}, null);
	}

	@Override
	public void stop(BundleContext context) {
		store.closeRepository();
	}
}
