package se.pelrabex.extensions.store;

import java.util.Date;

/** Common base of loaded store objects (models, symbols). */
public interface MTDataObject {

	long getID();

	String getTitle();

	/** Core type ID, e.g. PROCESS_MODEL or PROCESS. */
	String getTypeID();

	String getUUID();

	/** Number of times the object was saved. */
	int getRevision();

	Date getCreated();

	Date getModified();

	/** Name of the user who saved it last. */
	String getModifiedBy();

	/** True when the current user may not change it (locked workspace). */
	boolean isReadOnly();
}
