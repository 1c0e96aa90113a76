package se.pelrabex.extensions.store;

import java.net.URL;

/** A document of the workspace: title, plain text content. */
public interface MTDocumentHeader {

	long getID();

	String getTitle();

	URL getIcon();

	String getContent();

	void setTitle(String title);

	void setContent(String content);

	void save();
}
