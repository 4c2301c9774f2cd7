package com.dorlera.util;

/**
 * Static utility methods for strings.
 */
public final class StringUtil {
	/**
	 * Prevents instantiation.
	 */
	private StringUtil() {
		// The throw also stops instantiation through reflection.
		throw new AssertionError("Instantiation not permitted.");
	}

	/**
	 * Tells whether a string is null or has zero length.
	 *
	 * @param s The string to check.
	 *
	 * @return True for null or "".
	 */
	public static boolean isEmpty(final String s) {
		return (s == null) || (s.length() == 0);
	}

	/**
	 * Left-pads a number with zeros to a given width. A longer number is not cut.
	 *
	 * @param value The number to render.
	 * @param width The least number of digits, or 0 for no padding.
	 *
	 * @return The padded number.
	 */
	public static String zeroFill(final int value, final int width) {
		// Width 0 is handled apart because "%00d" has the zero flag and no width, which throws.
		// Examples: zeroFill(7, 3) gives "007", and zeroFill(1610, 3) gives "1610".
		return (width == 0) ? Integer.toString(value) : String.format("%0" + width + "d", value);
	}
}
