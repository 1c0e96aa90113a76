// Stand-in for the plain-text attribute plug-in (not in the tree): registers the data type "se.pelrabex.plain.text"
// and an AttributePresenter that shows its values as tidied plain text.
package se.pelrabex.attribute.plaintext;

import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import se.pelrabex.extensions.attribute.AttributeDataType;
import se.pelrabex.extensions.attribute.AttributePresenter;
import se.pelrabex.extensions.attribute.PreparedAttribute;

public class PlainTextAttributeActivator implements BundleActivator
{
	public static final String PLAIN_TEXT = "se.pelrabex.plain.text";

	private static final AttributeDataType TYPE = () -> PLAIN_TEXT;

	private static class Prepared implements PreparedAttribute
	{
		final String text;

		Prepared(String text)
		{
			this.text = text;
		}
	}

	private static class Presenter implements AttributePresenter
	{
		@Override
		public boolean isSupported(AttributeDataType type)
		{
			return PLAIN_TEXT.equals(type.getID());
		}

		@Override
		public PreparedAttribute prepare(String value, String refinement, AttributeDataType type, String ownerUUID)
		{
			// unify line ends, drop trailing blanks of each line and surrounding empty lines
			return new Prepared(value == null ? "" : value.replace("\r\n", "\n").replace('\r', '\n')
					.replaceAll("[ \t]+\n", "\n").strip());
		}

		@Override
		public String stringPresentation(PreparedAttribute attribute)
		{
			return ((Prepared) attribute).text;
		}
	}

	@Override
	public void start(BundleContext context)
	{
		Hashtable<String, Object> props = new Hashtable<String, Object>();
		props.put("component.name", "PlainTextAttributePresenter");
		context.registerService(AttributeDataType.class, TYPE, null);
		context.registerService(AttributePresenter.class, new Presenter(), props);
	}

	@Override
	public void stop(BundleContext context)
	{
	}
}
