/*
 * Receives ObjectInfoModel's two event kinds: state changes and loaded tab data.
 */
package galvovan.gui.objectinfo;

import java.util.EventListener;

public interface ObjectInfoListener extends EventListener
{
	void stateChanged(ObjectInfoEvent evt);

	void infoLoaded(ObjectInfoEvent evt);
}
