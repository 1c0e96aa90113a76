package se.pelrabex.extensions.store;

/** Default publish template of a server: bytes of a .publishx file. */
public interface MTPublishTemplate {

	byte[] getPublishTemplateData();
}
