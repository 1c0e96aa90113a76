/*
 * Length units, each with the short suffix that getName returns.
 */
package se.pelrabex.mt.measurement;

public enum Unit {
	PX("px"), MM("mm"), CM("cm"), INCH("in"), PT("pt");

	private final String name;

	Unit(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
