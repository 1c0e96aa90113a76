/*
 * Wraps a property-change listener in a weak reference, so registering it does not keep the
 * listener alive. Each event is forwarded while the target still exists. On the first event after
 * the target is collected, the wrapper removes itself from the stored source.
 */
package se.pelrabex.mt.tools.beans;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Forwards events to a weakly held listener; once it is collected, removes itself from the source. */
public class WeakPropertyChangeListener extends WeakReference<PropertyChangeListener> implements PropertyChangeListener {

	private final Object source;

	public WeakPropertyChangeListener(PropertyChangeListener target, Object source) {
		super(target);
		this.source = source;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		PropertyChangeListener target = get();
		if (target != null) {
			target.propertyChange(evt);
			return;
		}
		try {
			// The source must have a public removePropertyChangeListener(PropertyChangeListener)
			// method. If the lookup or the call fails, the failure is logged at FINE and the
			// wrapper stays registered, doing nothing.
			Method remove = source.getClass().getMethod("removePropertyChangeListener", PropertyChangeListener.class);
			remove.invoke(source, this);
		} catch (ReflectiveOperationException ex) {
			Logger.getLogger(getClass().getName()).log(Level.FINE, "Could not remove collected listener", ex);
		}
	}
}
