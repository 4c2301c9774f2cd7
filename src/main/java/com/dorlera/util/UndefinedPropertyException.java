package com.dorlera.util;

/**
 * Thrown when a property refers to a variable that is not defined and gives no default.
 *
 * @see VariableReferenceSubstitute
 */
public class UndefinedPropertyException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Creates an instance.
	 *
	 * @param propertyName The property holding the reference.
	 * @param identifier The undefined reference.
	 */
	public UndefinedPropertyException(final String propertyName, final String identifier) {
		// Both the holding property and the reference are named. This is a runtime exception, so
		// process() callers need not declare it.
		super("Undefined reference. Name: " + propertyName + ". Reference: " + identifier + '.');
	}
}
