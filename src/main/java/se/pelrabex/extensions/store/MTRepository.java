package se.pelrabex.extensions.store;

import java.util.List;
import java.util.Map;

/** The open repository. */
public interface MTRepository extends MTRepositoryHeader {

	List<MTAttributeTypeHeader> findAttributeTypeHeaders();

	/** Its colour scheme, null for the standard colours. */
	MTColorSchemeHeader findColorScheme();

	/** Sets the colour scheme (null: standard colours); stored by save(). */
	void setColorScheme(MTColorSchemeHeader scheme);

	void save();

	List<MTList> findListsFor(String symbolTypeId);

	MTLanguage createLanguage(String title, MTLocale locale, String hyphenationDictionary, MTLanguage copyFrom);

	List<MTUserHeader> findUsers();

	/** Layer types of a model type, highest z-order first. */
	List<MTLayerType> findLayerTypes(String modelTypeId);

	MTLayerType createLayerType(String modelTypeId, String title);

	/** Publish profiles kept in the repository: name to .publishx bytes. */
	Map<String, byte[]> findPublishProfiles();

	/** Stores (data null: removes) a publish profile (needs PUBLISH). */
	void setPublishProfile(String name, byte[] data);
}
