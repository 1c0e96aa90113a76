package se.pelrabex.extensions.store;

import java.util.List;

/** Objects of the server (the local source for local repositories): colour schemes, publish templates. */
public interface MTServerStore {

	List<MTColorSchemeHeader> findColorSchemes();

	MTColorSchemeHeader findColorScheme(String title);

	/** A new scheme; stored by its save(). */
	MTColorScheme createColorScheme();

	MTPublishTemplate getDefaultPublishTemplate(String profileType);
}
