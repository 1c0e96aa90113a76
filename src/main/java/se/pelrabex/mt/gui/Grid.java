package se.pelrabex.mt.gui;

/** Diagram grid of the open repository: size in pixels and whether symbols must snap to it. */
public class Grid {

	private static final Grid INSTANCE = new Grid();

	private volatile int size = 10;
	private volatile boolean forced;

	public static Grid instance() {
		return INSTANCE;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setForced(boolean forced) {
		this.forced = forced;
	}
}
