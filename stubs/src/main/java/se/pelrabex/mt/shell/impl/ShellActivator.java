// Stand-in for the modeling shell bundle (not in the tree): registers Shell, Binder and the core type services.
package se.pelrabex.mt.shell.impl;

import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import se.pelrabex.extensions.type.EdgeType;
import se.pelrabex.extensions.type.ModelType;
import se.pelrabex.extensions.type.SymbolType;
import se.pelrabex.extensions.ui.Binder;
import se.pelrabex.extensions.ui.Shell;

public class ShellActivator implements BundleActivator {

	@Override
	public void start(BundleContext context) {
		BinderImpl binder = new BinderImpl();
		context.registerService(Binder.class, binder, null);
		context.registerService(Shell.class, new ShellImpl(binder), null);
		CoreTypes.MODELS.values().forEach(t -> context.registerService(ModelType.class, t, props(t.getID())));
		CoreTypes.SYMBOLS.values().forEach(t -> context.registerService(SymbolType.class, t, props(t.getID())));
		CoreTypes.EDGES.values().forEach(t -> context.registerService(EdgeType.class, t, props(t.getID())));
	}

	private static Hashtable<String, Object> props(String id) {
		Hashtable<String, Object> p = new Hashtable<>();
		p.put("type.id", id);
		return p;
	}

	@Override
	public void stop(BundleContext context) {
	}
}
