package se.pelrabex.mt.tools.geom;

import java.awt.Polygon;
import java.awt.Rectangle;

/** Geometry helpers. */
public class ShapeTools {

	/** Side of a popup on which its arrow sits. */
	public enum Direction {
		TOP, BOTTOM, LEFT, RIGHT
	}

	/** Triangle of the given size on side d of r, its tip pointing away from r at offset (along the side). */
	public static Polygon createArrow(Rectangle r, Direction d, int offset, int size) {
		Polygon p = new Polygon();
		switch (d) {
			case TOP:
				p.addPoint(r.x + offset - size, r.y); p.addPoint(r.x + offset, r.y - size); p.addPoint(r.x + offset + size, r.y);
				break;
			case BOTTOM:
				int b = r.y + r.height;
				p.addPoint(r.x + offset - size, b); p.addPoint(r.x + offset, b + size); p.addPoint(r.x + offset + size, b);
				break;
			case LEFT:
				p.addPoint(r.x, r.y + offset - size); p.addPoint(r.x - size, r.y + offset); p.addPoint(r.x, r.y + offset + size);
				break;
			default:
				int x = r.x + r.width;
				p.addPoint(x, r.y + offset - size); p.addPoint(x + size, r.y + offset); p.addPoint(x, r.y + offset + size);
		}
		return p;
	}
}
