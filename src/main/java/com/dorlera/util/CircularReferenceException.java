package com.dorlera.util;

import java.util.Collection;
import java.util.SortedSet;

/**
 * Thrown when properties refer to each other in a cycle.
 *
 * @see VariableReferenceSubstitute
 */
public class CircularReferenceException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Creates an instance.
	 *
	 * @param groups The names of the properties in each cycle, one sorted set a cycle.
	 */
	public CircularReferenceException(final Collection<SortedSet<String>> groups) {
		// The text comes from the collection's toString, e.g. "Circular references: [[a, b]]." for
		// a two-property cycle.
		super("Circular references: " + groups + '.');
	}
}
