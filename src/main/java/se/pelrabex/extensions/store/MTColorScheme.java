package se.pelrabex.extensions.store;

/** Editable colour scheme: title and opaque data. */
public interface MTColorScheme extends MTColorSchemeHeader {

	String getColorSchemeData();

	void setColorSchemeData(String data);

	void setTitle(String title);

	void save();
}
