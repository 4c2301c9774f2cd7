package com.dorlera.util;

/**
 * Thrown when a string argument has zero length.
 *
 * @see Validator#notEmpty(String, CharSequence)
 */
public class ZeroLengthStringException extends IllegalArgumentException {
	private static final long serialVersionUID = 1L;

	/**
	 * Creates an instance.
	 *
	 * @param name The argument name.
	 */
	public ZeroLengthStringException(final String name) {
		// Only "" leads here. A null string gets NullArgumentException instead.
		super("Zero-length string. Name: " + name + '.');
	}
}
