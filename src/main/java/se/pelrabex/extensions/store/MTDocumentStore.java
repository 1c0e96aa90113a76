package se.pelrabex.extensions.store;

import java.util.List;

/** Documents of the current workspace. Returned lists are new and mutable. */
public interface MTDocumentStore {

	List<MTDocumentHeader> findDocumentHeaders(List<Long> ids);

	List<MTDocumentHeader> findDocumentHeaders();

	MTDocumentHeader createDocument(String title, String content);
}
