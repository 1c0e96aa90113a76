package se.pelrabex.extensions.store;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

/** One placement of a symbol in a model. Changes are stored by the model's save(). */
public interface MTCompleteVertex {

	long getID();

	MTCompleteSymbol getSymbol();

	/** Puts another existing symbol of the workspace at this place. */
	void setSymbol(long symbolId);

	Rectangle getBounds();

	/** Layer type the vertex lies on, 0 for none. */
	long getLayerTypeID();

	/** Font and colour of the title label, null for the defaults. */
	Font getLabelFont();

	void setLabelFont(Font font);

	Color getLabelColor();

	void setLabelColor(Color color);
}
