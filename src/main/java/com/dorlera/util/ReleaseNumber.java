package com.dorlera.util;

import java.util.EnumMap;
import java.util.Map;

/**
 * Represents a release number&mdash;a dotted string of non-negative integers like 256.1.2.0. Up to eight fields are
 * kept; missing fields are zero.
 *
 * <p>A release number is wide when it was created from more fields than the canonical ones, that is, when it includes
 * at least one extended field ({@link Field#FIRST_EXTENDED} and above).</p>
 */
public final class ReleaseNumber implements Comparable<ReleaseNumber> {
	/**
	 * Identifies the fields of a release number, beginning with {@link #MAJOR}.
	 * 
	 * <p>The {@link #MICRO} field is a special case: values from 1001 to 1703 whose last two digits are 01 to 12 read
	 * as a two-digit year followed by a month, like <code>1.17.1610.1</code>. Such values can be written in compressed
	 * form with {@link #compressed(int)} and turned back with {@link #standard(int)}.</p>
	 * 
	 * @see Format
	 */
	public enum Field {
		/** The first tier of a release number. */
		MAJOR,
		/** The second tier of a release number. */
		MINOR,
		/** The third tier of a release number. */
		MICRO {
			@Override
			int compressed(final int value) {
				if ((value >= 1001) && (1703 >= value)) {
					final int m = value % 100;
					if ((m >= 1) && (12 >= m)) {
						// Values 1001 to 1703 map onto 913 to 999: 1610 gives 912 + 12 * 6 + 10 =
						// 994, and 1001 gives 913. These never collide with raw values below 913.
						return 912 + 12 * ((value - 1000) / 100) + m;
					}
				}
				return value;
			}

			@Override
			int standard(final int value) {
				// This is the inverse of compressed. 994 gives m = 93 and 100 * (9 + 7) + 9 + 1 =
				// 1610. Every compressed value 913 to 999 comes back; 1000, which compression never
				// yields, comes out as 1704.
				if ((value >= 913) && (1000 >= value)) {
					final int m = value - 901;
					return 100 * (9 + m / 12) + m % 12 + 1;
				}
				return value;
			}
		},
		/** The fourth and last non-extended tier of a release number. */
		NANO,
		//
		// WARNING! NEW FIELDS MUST BE ADDED BELOW EXISTING FIELDS.
		//
		/** The first extended tier of a release number. */
		TD_MAJOR,
		/** The second extended tier of a release number. @see TD_MAJOR */
		TD_MINOR,
		/** The third extended tier of a release number. @see TD_MAJOR */
		TD_MICRO,
		/** The fourth and last extended tier of a release number. @see TD_MAJOR */
		TD_NANO;

		/** The first extended field. */
		public static final Field FIRST_EXTENDED = TD_MAJOR;

		/**
		 * Returns the value in compressed format if this field supports it.
		 *
		 * <p>Compression is only supported for {@link #MICRO} values from 1001 to 1703 whose last two digits are 01 to
		 * 12. All other values, and the values of all other fields, are returned unchanged.</p>
		 *
		 * @param value The value to compress.
		 *
		 * @return The (possibly compressed) result.
		 *
		 * @see #standard(int)
		 */
		int compressed(final int value) {
			return value;
		}

		/**
		 * A field is canonical when it is declared before FIRST_EXTENDED. This rests on
		 * declaration order, which is why new fields go at the end.
		 */
		boolean isCanonical() {
			return FIRST_EXTENDED.compareTo(this) > 0;
		}
		
		/**
		 * Turns a compressed value back into its standard form, if possible.
		 *
		 * <p>Currently only {@link #MICRO} fields are supported, for values from 913 to 1000.</p>
		 *
		 * @param value The value to reinterpret.
		 *
		 * @return The (possibly reinterpreted) result.
		 *
		 * @see #compressed(int)
		 */
		int standard(final int value) {
			return value;
		}
	}

	/**
	 * Selects per-field zero-pad widths for rendering. The widths are given in Field declaration
	 * order.
	 */
	public enum Format {
		/** Fields zero padded to fixed widths. */
		PADDED(3, 3, 3, 3, 0, 0, 0, 2),
		/** Fields not padded. */
		UNPADDED(0, 0, 0, 0, 0, 0, 0, 0);

		private final transient Map<Field, Integer> fieldToWidth = new EnumMap<>(Field.class);

		Format(final int... widths) {
			int index = 0;
			for (final Field f : Field.values()) {
				// Fields past the given widths get width 0, so adding a Field does not break
				// either constructor.
				fieldToWidth.put(f, index < widths.length ? widths[index++] : 0);
			}
		}

		String render(final Field f, final int v) {
			return StringUtil.zeroFill(v, fieldToWidth.get(f));
		}
	}

	// INSTANCE MEMBERS.

	private final Map<Field, Integer> members = new EnumMap<>(Field.class);

	private final boolean wide;

	/**
	 * Creates a release number from a variable number of integral fields. Missing fields are zero.
	 *
	 * @param values The values, in field order.
	 *
	 * @throws IllegalArgumentException If {@code values} is null.
	 */
	public ReleaseNumber(final int... values) {
		if (values == null) {
			throw new IllegalArgumentException("No values.");
		}
		// Wideness is set from the count of values given, not their content. new ReleaseNumber(1,
		// 2, 3, 4, 0) is wide even though the extra field is zero.
		wide = isWide(values.length);
		int next = 0;
		for (final Field f : Field.values()) {
			// Every field is put into the map, so field() and compareTo never see a null. Input is
			// normalised with standard(), so a stored 994 becomes 1610.
			members.put(f, next < values.length ? f.standard(values[next++]) : 0);
		}
	}

	/**
	 * Creates an instance.
	 *
	 * @param rn The release number to clone.
	 *
	 * @throws IllegalArgumentException If {@code rn} is null.
	 */
	public ReleaseNumber(final ReleaseNumber rn) {
		if (rn == null) {
			throw new IllegalArgumentException("No release number.");
		}
		// The two maps hold the same fields, so this yields an independent copy with identical
		// keys.
		members.putAll(rn.members); // This is correct: members is an EnumMap.
		wide = rn.wide;
	}

	/**
	 * Creates a new release number from a dotted integer string. For example, 257.1, 257.1.000, 1.015.0, and 1.15.0.0
	 * are all valid; an empty string means zero. Missing fields are zero.
	 *
	 * @param s The string to construct a release number from.
	 *
	 * @throws IllegalArgumentException If {@code s} is not a valid release number.
	 */
	public ReleaseNumber(final String s) {
		if (s == null) {
			throw new IllegalArgumentException("No string.");
		}
		// The pattern accepts only digits and dots, and also the empty string. A field longer than
		// int range passes this check and fails later in Integer.valueOf with
		// NumberFormatException. That exception is an IllegalArgumentException, so make() still
		// returns null.
		if (!s.matches("^(\\d+(\\.\\d+)*)?$")) {
			throw new IllegalArgumentException(String.format("Not a release number: \"%s\".", s));
		}
		// An empty string is parsed as the single field "0", so it counts as one field and is
		// never wide.
		final String[] flds = (s.length() == 0 ? "0" : s).split("\\.");
		int i = 0;
		wide = isWide(flds.length);
		for (final Field f : Field.values()) {
			members.put(f, f.standard(i < flds.length ? Integer.valueOf(flds[i++]) : 0));
		}
	}

	/**
	 * Returns all eight fields in Field order, because EnumMap iterates by ordinal.
	 */
	public int[] allFields() {
		final Integer[] v = members.values().toArray(new Integer[members.size()]);
		final int[] f = new int[v.length];
		final int limit = f.length;
		for (int i = 0; i < limit; i++) {
			f[i] = v[i];
		}
		return f;
	}

	public String allToString(final Format format) {
		return asString(null, format, true);
	}

	/**
	 * Compares fields lexicographically in Field order. Wideness is ignored, so 1.2 and 1.2.0.0.0
	 * compare equal.
	 */
	public int compareTo(final ReleaseNumber o) {
		for (final Field f : Field.values()) {
			final int l = members.get(f), r = o.members.get(f);
			if (l != r) {
				return l < r ? -1 : +1;
			}
		}
		// Equal: return 0.
		return 0;
	}

	@Override
	public boolean equals(final Object o) {
		// Equality follows compareTo, so it ignores wideness just as hashCode does.
		return (o == this)
		|| ((o != null) && (o instanceof ReleaseNumber) && (compareTo((ReleaseNumber)o) == 0));
	}

	public int field(final Field f) {
		return members.get(f);
	}

	/**
	 * Computes the hash code for this object.
	 *
	 * @return The hash code guaranteed to be same for any ReleaseNumber objects describing the same value.
	 *
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int result = 17;
		for (final Field f : Field.values()) {
			// The hash uses every field value in Field order, which keeps it consistent with
			// equals.
			result = 31 * result + members.get(f);
		}
		return result;
	}

	/**
	 * Reports whether a given number of fields makes a release number wide.
	 *
	 * @param count The number of fields given.
	 *
	 * @return True if the count reaches past the first extended field.
	 *
	 * @see #ReleaseNumber(String)
	 */
	private static boolean isWide(final int count) {
		// With FIRST_EXTENDED at ordinal 4, five or more fields make a release number wide.
		return count > Field.FIRST_EXTENDED.ordinal();
	}

	// STATIC INTERFACE.

	public static ReleaseNumber make(final String s) {
		if (s == null) {
			return null;
		}
		try {
			return new ReleaseNumber(s);
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	/**
	 * Gets the value to be used to name a directory containing assets for a particular release.
	 *
	 * <p>The string is padded; it holds all fields for a wide release number and only the canonical fields
	 * otherwise.</p>
	 */
	public String toReleaseDirectoryString(boolean standard) {
		// A non-wide number stops before the extended fields. Passing false writes MICRO in
		// compressed form, so 1610 is rendered padded as 994.
		return asString(wide ? null : Field.FIRST_EXTENDED, Format.PADDED, standard);
	}

	@Override
	public String toString() {
		// The default rendering shows only the four canonical fields, unpadded.
		return toString(Field.FIRST_EXTENDED, Format.UNPADDED);
	}

	public String toString(final Format format) {
		return toString(Field.FIRST_EXTENDED, format);
	}

	public String toString(final Field bound, final Format format) {
		return asString(bound, format, true);
	}

	// INTERNALS.

	/**
	 * Returns this object's values as a dotted string, stopping before the boundary field.
	 *
	 * @param bound The first field to ignore.
	 *
	 * @return The dotted string representation.
	 *
	 * @see Field#compressed(int)
	 */
	private String asString(final Field bound, final Format format, boolean standard) {
		final StringBuilder sb = new StringBuilder();
		for (final Map.Entry<Field, Integer> entry : members.entrySet()) {
			final Field f = entry.getKey();
			// A null bound never matches, so every field is rendered.
			if (f == bound) {
				break;
			}
			final int v = standard ? entry.getValue() : f.compressed(entry.getValue());
			sb.append(format.render(f, v)).append('.');
		}
		// Drops the trailing dot. At least MAJOR is always appended, so the builder is never empty
		// here.
		sb.setLength(sb.length() - 1);
		return sb.toString();
	}
}
