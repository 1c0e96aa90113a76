/*
 * Immutable pair of two values. Equality and the hash code compare both parts with Objects.equals,
 * so null parts are allowed.
 */
package se.pelrabex.mt.server;

import java.util.Objects;

public class Pair<A, B> {

	private final A first;
	private final B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}

	@Override
	public boolean equals(Object o) {
		// The instanceof check ignores type arguments, so any two pairs with equal parts are
		// equal.
		return o instanceof Pair && Objects.equals(first, ((Pair<?, ?>) o).first) && Objects.equals(second, ((Pair<?, ?>) o).second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}

	@Override
	public String toString() {
		// For example, a pair of "a" and 1 prints "(a, 1)".
		return "(" + first + ", " + second + ")";
	}
}
