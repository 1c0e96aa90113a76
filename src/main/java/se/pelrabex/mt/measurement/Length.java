/*
 * Pairs a number with an optional Unit. For example, 2.5 with MM prints "2.5mm", and a null unit
 * prints just "2.5".
 */
package se.pelrabex.mt.measurement;

public class Length {

	private final double value;
	private final Unit unit;

	public Length(double value, Unit unit) {
		this.value = value;
		this.unit = unit;
	}

	public String toCanonicalString() {
		return value + (unit == null ? "" : unit.getName());
	}

	@Override
	public String toString() {
		return toCanonicalString();
	}
}
