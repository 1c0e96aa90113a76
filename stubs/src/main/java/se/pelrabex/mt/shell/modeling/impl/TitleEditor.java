// Stand-in for the modeling editor's symbol title bubble (se.pelrabex.mt.shell, not in the tree).
package se.pelrabex.mt.shell.modeling.impl;

import galvovan.RepositoryConfigurationDudemeister;

import java.awt.Color;
import java.awt.Font;

import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteSymbol;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.mt.gui.bubble.StoreSearchMatchListFactory;
import se.pelrabex.mt.gui.bubble.SymbolBubbleEditor;
import se.pelrabex.mt.shell.impl.ShellImpl;

/** Renames the symbol of a vertex (font/colour when edited) or puts another existing symbol of its type there. */
class TitleEditor extends SymbolBubbleEditor<Object> {

	private final ModelingPage page;
	private final MTCompleteVertex vertex;

	TitleEditor(ModelingPage page, MTCompleteVertex vertex) {
		super(page.getModelingModel().getModelData(), null, vertex.getSymbol().getTitle(), new StoreSearchMatchListFactory(vertex.getSymbol()),
				preferredFont(page, vertex), vertex.getLabelColor(), true);
		this.page = page;
		this.vertex = vertex;
	}

	private static Font preferredFont(ModelingPage page, MTCompleteVertex v) {
		RepositoryConfigurationDudemeister config = RepositoryConfigurationDudemeister.instance();
		return v.getLabelFont() != null || config == null ? page.fontOf(v) : config.getDefaultFont();
	}

	/** Sets the edited font/colour on the vertex (stored by the model's save()); true when one was edited. */
	private boolean keepLook(Font font, Color color, boolean colorEdited) {
		if (font != null)
			vertex.setLabelFont(font);
		if (colorEdited)
			vertex.setLabelColor(color);
		page.repaint();
		return font != null || colorEdited;
	}

	@Override
	protected void onChange(String newText, Font selectedFont, Color selectedColor, boolean colorEdited) {
		if (keepLook(selectedFont, selectedColor, colorEdited))
			ShellImpl.inBackground(page.getModelingModel().getModelData()::save);
		final MTCompleteSymbol symbol = vertex.getSymbol();
		if (newText.trim().isEmpty() || newText.equals(symbol.getTitle()))
			return;
		symbol.setTitle(newText);
		ShellImpl.inBackground(symbol::save);
	}

	@Override
	protected void onReplace(long newObjectId, Font selectedFont, Color selectedColor, boolean colorEdited) {
		keepLook(selectedFont, selectedColor, colorEdited);
		vertex.setSymbol(newObjectId);
		final MTCompleteModel model = page.getModelingModel().getModelData();
		ShellImpl.inBackground(model::save);
	}

	@Override
	protected void onCancel() {
	}
}
