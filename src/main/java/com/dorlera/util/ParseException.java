package com.dorlera.util;

/**
 * Thrown when a property value holds a malformed variable reference.
 *
 * @see VariableReferenceParser
 */
public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Creates an instance.
	 *
	 * @param message Tells what is wrong, and where.
	 */
	public ParseException(final String message) {
		// This exception is checked, unlike the others here, so callers of the parser must catch
		// or declare it.
		super(message);
	}
}
