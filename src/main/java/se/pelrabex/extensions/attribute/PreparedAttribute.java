package se.pelrabex.extensions.attribute;

/** A stored attribute value made ready for presentation by an AttributePresenter. */
public interface PreparedAttribute
{
}
