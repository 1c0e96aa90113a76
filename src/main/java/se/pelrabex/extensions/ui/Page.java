package se.pelrabex.extensions.ui;

/** A page of the binder; its content is the object shown (e.g. an MTCompleteModel). */
public interface Page {

	Object getContent();
}
