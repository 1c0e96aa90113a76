package se.pelrabex.extensions.ui.widgets;

/** Creates choosers for store object types. */
public interface WidgetFactory {

	<T> MultiChooserWidget<T> getMultiChooserWidget(Class<T> type);
}
