// Stand-in for the diagram page of the modeling editor (se.pelrabex.mt.shell, not in the tree): draws the symbols of
// a model as boxes with titles and its edges as lines; clicks select symbols, a double click edits a symbol's title.
package se.pelrabex.mt.shell.modeling.impl;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import se.pelrabex.extender.ExtensionFramework;
import se.pelrabex.extensions.store.MTCompleteModel;
import se.pelrabex.extensions.store.MTCompleteVertex;
import se.pelrabex.extensions.store.MTEdgeHeader;
import se.pelrabex.extensions.ui.Page;
import se.pelrabex.extensions.ui.modeling.Selection;
import se.pelrabex.extensions.ui.modeling.SelectionListener;
import se.pelrabex.mt.colors.ColorSchemeEditor;
import se.pelrabex.mt.shell.modeling.ModelingModel;

public class ModelingPage extends JComponent implements Page {

	private static final int PAD = 20;
	private static final Color FILL = new Color(0xEAF1FB), BORDER = new Color(0x6F7F95), SELECTED = new Color(0x2A6AD8);

	private final ModelingModelImpl modelingModel;
	private final Set<Long> selected = new LinkedHashSet<>();
	private String schemeData;
	private Map<String, Color> scheme = new HashMap<>();

	public ModelingPage(ModelingModelImpl modelingModel) {
		this.modelingModel = modelingModel;
		modelingModel.setRepaint(() -> {
			revalidate();
			repaint();
		});
		setOpaque(true);
		setBackground(Color.WHITE);
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				MTCompleteVertex v = vertexAt(e.getPoint());
				if (e.isControlDown() || e.isShiftDown()) {
					if (v != null && !selected.remove(v.getID()))
						selected.add(v.getID());
				} else if (v == null || !selected.contains(v.getID()) || selected.size() > 1) {
					selected.clear();
					if (v != null)
						selected.add(v.getID());
				} else
					return;
				repaint();
				fireSelection();
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				MTCompleteVertex v = vertexAt(e.getPoint());
				if (e.getClickCount() == 2 && v != null)
					editTitle(v);
			}
		};
		addMouseListener(mouse);
		// shown again (its tab selected): tell the selection after the binder told the page, so object info follows it
		addHierarchyListener(e -> {
			if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing() && !selected.isEmpty())
				SwingUtilities.invokeLater(this::fireSelection);
		});
	}

	public ModelingModel getModelingModel() {
		return modelingModel;
	}

	@Override
	public Object getContent() {
		return modelingModel.getModelData();
	}

	/** The selected vertices of the current model. */
	public Selection getSelection() {
		final MTCompleteModel model = modelingModel.getModelData();
		final List<MTCompleteVertex> vertices = new ArrayList<>();
		for (MTCompleteVertex v : model.getVertices())
			if (selected.contains(v.getID()))
				vertices.add(v);
		return new Selection() {
			@Override
			public MTCompleteModel getModel() {
				return model;
			}

			@Override
			public Collection<MTCompleteVertex> getVertices() {
				return vertices;
			}
		};
	}

	private void fireSelection() {
		Selection selection = getSelection();
		for (SelectionListener l : ExtensionFramework.getServices(SelectionListener.class))
			l.selectionChanged(selection);
	}

	/** Opens the title bubble of the vertex below its box. */
	public void editTitle(MTCompleteVertex vertex) {
		Rectangle r = screenBounds(vertex);
		new TitleEditor(this, vertex).show(this, r.x + r.width / 2, r.y + r.height);
	}

	Font fontOf(MTCompleteVertex v) {
		return v.getLabelFont() != null ? v.getLabelFont() : getFont();
	}

	Color colorOf(MTCompleteVertex v) {
		return v.getLabelColor() != null ? v.getLabelColor() : Color.BLACK;
	}

	private Point origin() {
		Rectangle b = modelingModel.getModelData().getBounds();
		return new Point(PAD - b.x, PAD - b.y);
	}

	private Rectangle screenBounds(MTCompleteVertex v) {
		Rectangle r = new Rectangle(v.getBounds());
		Point o = origin();
		r.translate(o.x, o.y);
		return r;
	}

	@Override
	public Dimension getPreferredSize() {
		Rectangle b = modelingModel.getModelData().getBounds();
		return new Dimension(b.width + 2 * PAD, b.height + 2 * PAD);
	}

	/** Visible vertices in drawing order (layer z-order, lowest first). */
	private List<MTCompleteVertex> drawOrder() {
		List<MTCompleteVertex> ret = new ArrayList<>();
		for (MTCompleteVertex v : modelingModel.getModelData().getVertices())
			if (modelingModel.isVisible(modelingModel.layerType(v.getLayerTypeID())))
				ret.add(v);
		ret.sort((a, b) -> Integer.compare(modelingModel.getZOrder(modelingModel.layerType(a.getLayerTypeID())),
				modelingModel.getZOrder(modelingModel.layerType(b.getLayerTypeID()))));
		return ret;
	}

	private MTCompleteVertex vertexAt(Point p) {
		List<MTCompleteVertex> order = drawOrder();
		for (int i = order.size() - 1; i >= 0; i--)
			if (screenBounds(order.get(i)).contains(p))
				return order.get(i);
		return null;
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		String data = ExtensionFramework.getStore().getColorSchemeData();
		if (data != schemeData) { // the applied scheme changed: read its colours once
			schemeData = data;
			scheme = ColorSchemeEditor.parse(data);
		}
		g2.setColor(scheme.getOrDefault(ColorSchemeEditor.BACKGROUND, getBackground()));
		g2.fillRect(0, 0, getWidth(), getHeight());
		List<MTCompleteVertex> order = drawOrder();
		Map<Long, Rectangle> bySymbol = new HashMap<>();
		for (MTCompleteVertex v : order)
			bySymbol.putIfAbsent(v.getSymbol().getID(), screenBounds(v));
		g2.setColor(BORDER);
		for (MTEdgeHeader e : modelingModel.getModelData().getEdges()) {
			Rectangle from = bySymbol.get(e.getFromSymbolID()), to = bySymbol.get(e.getToSymbolID());
			if (from != null && to != null)
				g2.drawLine((int) from.getCenterX(), (int) from.getCenterY(), (int) to.getCenterX(), (int) to.getCenterY());
		}
		for (MTCompleteVertex v : order) {
			Rectangle r = screenBounds(v);
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					modelingModel.getOpacity(modelingModel.layerType(v.getLayerTypeID()))));
			g2.setColor(scheme.getOrDefault(v.getSymbol().getTypeID(), FILL));
			g2.fillRoundRect(r.x, r.y, r.width, r.height, 10, 10);
			boolean sel = selected.contains(v.getID());
			g2.setStroke(new BasicStroke(sel ? 2.5f : 1f));
			g2.setColor(sel ? SELECTED : BORDER);
			g2.drawRoundRect(r.x, r.y, r.width, r.height, 10, 10);
			g2.setColor(colorOf(v));
			g2.setFont(fontOf(v));
			drawTitle(g2, v.getSymbol().getTitle(), r);
		}
		g2.dispose();
	}

	/** Draws the title word-wrapped and centred in the box. */
	private static void drawTitle(Graphics2D g2, String title, Rectangle r) {
		FontMetrics fm = g2.getFontMetrics();
		List<String> lines = new ArrayList<>();
		String line = "";
		for (String word : (title == null ? "" : title).split("\\s+")) {
			String next = line.isEmpty() ? word : line + " " + word;
			if (!line.isEmpty() && fm.stringWidth(next) > r.width - 6) {
				lines.add(line);
				line = word;
			} else
				line = next;
		}
		lines.add(line);
		int y = r.y + (r.height - lines.size() * fm.getHeight()) / 2 + fm.getAscent();
		for (String l : lines) {
			g2.drawString(l, r.x + (r.width - fm.stringWidth(l)) / 2, y);
			y += fm.getHeight();
		}
	}
}
