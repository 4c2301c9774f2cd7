package com.dorlera.util;

/**
 * Thrown when an argument is null.
 *
 * @see Validator#notNull(String, Object)
 */
public class NullArgumentException extends IllegalArgumentException {
	private static final long serialVersionUID = 1L;

	/**
	 * Creates an instance.
	 *
	 * @param name The argument name.
	 */
	public NullArgumentException(final String name) {
		// Tests compare this text exactly. Being an IllegalArgumentException, it is also caught by
		// handlers for that type.
		super("Null argument. Name: " + name + '.');
	}
}
