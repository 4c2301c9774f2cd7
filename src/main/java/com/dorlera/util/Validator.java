package com.dorlera.util;

import java.util.Collection;
import java.util.Map;

/**
 * <p>Assertion routines for arguments: nulls, empty values, numbers and class assignment.</p>
 *
 * <p>Each routine throws a runtime exception describing the failed check.</p>
 */
public final class Validator {
	/**
	 * Prevents instantiation.
	 *
	 * @see ZeroLengthStringException
	 * @see NullArgumentException
	 */
	private Validator() {
		throw new AssertionError("Instantiation not permitted.");
	}

	/**
	 * Validates a class is assignable from another.
	 *
	 * @param name The argument name to print in case of error.
	 * @param target The (non-null) assignment target.
	 * @param actual The (non-null) assignment value.
	 *
	 * @throws IllegalArgumentException If assignment isn't allowed by Java.lang.Class.
	 * @throws NullArgumentException If any parameter is null.
	 */
	public static void isAssignableFrom(final String name, final Class<?> target, final Class<?> actual) {
		// Both null checks report under the same argument name, so the message does not say which
		// class was null.
		notNull(name, target);
		notNull(name, actual);
		if (!target.isAssignableFrom(actual)) {
			throw new IllegalArgumentException(
			"Name: " + name + ". " + actual.getSimpleName()
			+ " not assignable to " + target.getSimpleName() + '.'
			);
		}
	}

	/**
	 * Throws an IllegalArgumentException providing details of the discrepancy.
	 *
	 * @param name The argument name to print in case of error.
	 * @param expected Expected value.
	 * @param actual Actual value.
	 *
	 * @throws IllegalArgumentException If {@code expected} does not equal {@code actual}.
	 * @throws NullArgumentException If either value is null.
	 */
	public static void isEqual(final String name, final Object expected, final Object actual) {
		// Nulls are rejected before the comparison, so two nulls fail and do not count as equal.
		notNull(name, expected);
		notNull(name, actual);
		if (!expected.equals(actual)) {
			throw new IllegalArgumentException(
			"Illegal value. Name: " + name + ". Expected: " + expected + ". Actual: " + actual + '.'
			);
		}
	}

	/**
	 * Throws a ZeroLengthStringException if the argument is empty.
	 *
	 * @param name The argument name to print in case of error.
	 * @param value The argument to check.
	 *
	 * @throws NullArgumentException If the value is null.
	 * @throws ZeroLengthStringException If the value has zero length.
	 */
	public static void notEmpty(final String name, final CharSequence value) {
		// The null check comes first, so a null value raises NullArgumentException instead of
		// ZeroLengthStringException.
		notNull(name, value);
		if (value.length() == 0) {
			throw new ZeroLengthStringException(name);
		}
	}

	/**
	 * Throws an IllegalArgumentException if the argument is empty.
	 *
	 * @param name The argument name to print in case of error.
	 * @param value The argument to check.
	 *
	 * @throws IllegalArgumentException If the Collection is empty.
	 */
	public static void notEmpty(final String name, final Collection<?> value) {
		// A null collection raises NullArgumentException, which the javadoc above does not list.
		notNull(name, value);
		if (value.isEmpty()) {
			throw new IllegalArgumentException(
			"Empty Collection. Name: " + name + '.'
			);
		}
	}

	/**
	 * Throws an IllegalArgumentException if the value is empty.
	 *
	 * @param name The argument name to print in case of error.
	 * @param value The argument to check.
	 *
	 * @throws IllegalArgumentException If the array is empty.
	 */
	public static void notEmpty(final String name, final Object[] value) {
		// An empty array gets the same "Empty Collection" message as a collection.
		notNull(name, value);
		if (value.length == 0) {
			throw new IllegalArgumentException(
			"Empty Collection. Name: " + name + '.'
			);
		}
	}

	/**
	 * Throws an IllegalArgumentException if the value is empty.
	 *
	 * @param name The argument name to print in case of error.
	 * @param value The argument to check.
	 *
	 * @throws IllegalArgumentException If the Map is empty.
	 */
	public static void notEmpty(final String name, final Map<?, ?> value) {
		notNull(name, value);
		if (value.isEmpty()) {
			throw new IllegalArgumentException(
			"Empty Map. Name: " + name + '.'
			);
		}
	}

	/**
	 * <p>Throws an IllegalArgumentException providing details of the discrepancy if the value is negative.</p>
	 *
	 * <p>Zero is valid input.</p>
	 *
	 * @param name The argument name to print in case of error.
	 * @param value The number to check.
	 *
	 * @throws IllegalArgumentException If {@code value < 0}.
	 */
	public static void notNegative(final String name, final int value) {
		if (value < 0) {
			throw new IllegalArgumentException("Out of range. Name: " + name + ". Value: " + value);
		}
	}
	
	/**
	 * Throws an IllegalArgumentException if the value is negative.
	 *
	 * @param name The argument name.
	 * @param value The number to check.
	 *
	 * @throws IllegalArgumentException If {@code value < 0}.
	 */
	public static void notNegative(final String name, final double value) {
		// NaN is not less than zero, so it passes this check.
		if (value < 0) {
			throw new IllegalArgumentException(
			"Out of range. Name: " + name + ". Value: " + value
			);
		}
	}

	/**
	 * Throws an IllegalArgumentException providing details of the discrepancy if the value is negative.
	 *
	 * <p>Zero is valid input.</p>
	 *
	 * @param name The argument name to print in case of error.
	 * @param value The number to check.
	 *
	 * @throws IllegalArgumentException If {@code value < 0}.
	 */
	public static void notNegative(final String name, final long value) {
		if (value < 0) {
			throw new IllegalArgumentException("Out of range. Name: " + name + ". Value: " + value);
		}
	}

	/**
	 * Throws an NullArgumentException providing details of the discrepancy if the value is null.
	 *
	 * @param name The argument name to print in case of error.
	 * @param value The value to check.
	 *
	 * @throws NullArgumentException If the value is null.
	 */
	public static void notNull(final String name, final Object value) {
		if (value == null) {
			throw new NullArgumentException(name);
		}
	}

	/**
	 * Throws an IllegalArgumentException providing details of the discrepancy if the value is positive.
	 *
	 * @param name The argument name to print in case of error.
	 * @param value The number to check.
	 *
	 * @throws IllegalArgumentException If {@code value > 0}.
	 */
	public static void notPositive(final String name, final int value) {
		if (value > 0) {
			throw new IllegalArgumentException("Out of range. Name: " + name + ". Value: " + value);
		}
	}

	/**
	 * Throws an IllegalArgumentException if the value is positive.
	 *
	 * @param name The argument name to print in case of error.
	 * @param value The number to check.
	 *
	 * @throws IllegalArgumentException If {@code value > 0}.
	 */
	public static void notPositive(final String name, final double value) {
		// NaN passes, since no comparison with NaN is true. Zero passes as well.
		if (value > 0) {
			throw new IllegalArgumentException(
			"Must be less than zero. Name: " + name + ". Value: " + value
			);
		}
	}
	
	/**
	 * Rejects only exactly zero. Negative and positive values both pass.
	 */
	public static void notZero(final String name, final int value) {
		if (value == 0) {
			throw new IllegalArgumentException("Must not be zero. Name: " + name + ". Value: " + value);
		}
	}
	
	/**
	 * Negative zero equals zero, so it is rejected too. NaN passes.
	 */
	public static void notZero(final String name, final double value) {
		if (value == 0) {
			throw new IllegalArgumentException("Must not be zero. Name: " + name + ". Value: " + value);
		}
	}

	/**
	 * Throws an IllegalArgumentException providing details of the discrepancy if the value is not greater than zero.
	 *
	 * @param name The argument name to print in case of error.
	 * @param value The number to check.
	 *
	 * @throws IllegalArgumentException If {@code value <= 0}.
	 */
	public static void positive(final String name, final int value) {
		if (value <= 0) {
			throw new IllegalArgumentException(String.format("Must be positive. Name: %s. Value: %d.", name, value));
		}
	}

	/**
	 * Throws an IllegalArgumentException if the value is negative or zero.
	 *
	 * @param name The argument name to print in case of error.
	 * @param value The number to check.
	 *
	 * @throws IllegalArgumentException If {@code value <= 0}.
	 */
	public static void positive(final String name, final double value) {
		// NaN passes, because NaN <= 0.0 is false.
		if (value <= 0.0) {
			throw new IllegalArgumentException(String.format("Must be positive. Name: %s. Value: %f.", name, value));
		}
	}
	
	/**
	 * Same rule as the int overload: zero and negatives fail.
	 */
	public static void positive(final String name, final long value) {
		if (value <= 0) {
			throw new IllegalArgumentException(String.format("Must be positive. Name: %s. Value: %d.", name, value));
		}
	}
}
