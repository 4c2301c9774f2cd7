/*
 * Covers ReleaseNumber rendering (plain, padded and directory forms), extended fields beyond the
 * fourth, rejection of malformed input, and equality, hashing and ordering across differing field
 * counts.
 */
package com.dorlera.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ReleaseNumberTest {

	@Test
	void rendersPaddedAndCompressedStrings() {
		final ReleaseNumber rn = new ReleaseNumber("1.17.1610.1");
		assertEquals("1.17.1610.1", rn.toString());
		assertEquals("001.017.1610.001", rn.toString(ReleaseNumber.Format.PADDED));
		assertEquals("001.017.994.001", rn.toReleaseDirectoryString(false));
		assertEquals("001.017.1610.001", rn.toReleaseDirectoryString(true));
		assertEquals(1610, rn.field(ReleaseNumber.Field.MICRO));
		assertEquals(rn, new ReleaseNumber("1.17.994.1"));
		// The three-number constructor gives 913 as 1.2.1001.0, while 1200 keeps 1200 in the
		// directory form.
		assertEquals("1.2.1001.0", new ReleaseNumber(1, 2, 913).toString());
		assertEquals("001.002.1200.000", new ReleaseNumber(1, 2, 1200).toReleaseDirectoryString(false));
	}

	@Test
	void wideNumbersKeepTheirExtendedFields() {
		final ReleaseNumber wide = new ReleaseNumber("1.2.3.4.5");
		// Fields past the fourth appear only with true, padded out to eight fields with a
		// two-digit last one.
		assertEquals("001.002.003.004.5.0.0.00", wide.toReleaseDirectoryString(true));
		assertEquals("001.002.003.004", new ReleaseNumber("1.2.3.4").toReleaseDirectoryString(true));
		assertEquals("1.2.3.4", wide.toString());
		// toString shows four fields; allToString and allFields give all eight.
		assertEquals("1.2.3.4.5.0.0.0", wide.allToString(ReleaseNumber.Format.UNPADDED));
		assertArrayEquals(new int[] {1, 2, 3, 4, 5, 0, 0, 0}, wide.allFields());
		assertEquals("001.002.000.000.0.0.0.00", new ReleaseNumber(1, 2, 0, 0, 0).toReleaseDirectoryString(true));
	}

	@Test
	void rejectsBadInput() {
		// make returns null for a letter, an empty field, a leading space, a sign and an
		// overflowing number. The empty string gives release 0, and the constructors throw on
		// null.
		for (final String bad : new String[] {"1.x", "1..2", " 1", "-1", "99999999999"}) {
			assertNull(ReleaseNumber.make(bad), bad);
		}
		assertNull(ReleaseNumber.make(null));
		assertEquals(new ReleaseNumber(0), ReleaseNumber.make(""));
		assertThrows(IllegalArgumentException.class, () -> new ReleaseNumber((String) null));
		assertThrows(IllegalArgumentException.class, () -> new ReleaseNumber((int[]) null));
	}

	@Test
	void comparesFieldByField() {
		// Trailing zero fields affect neither equality nor hashCode.
		assertEquals(new ReleaseNumber("1.2"), new ReleaseNumber("1.2.0.0.0"));
		assertEquals(new ReleaseNumber("1.2").hashCode(), new ReleaseNumber("1.2.0.0.0").hashCode());
		// Fields compare as numbers, so 10 > 9, and an extra nonzero field ranks higher.
		assertTrue(new ReleaseNumber("1.10").compareTo(new ReleaseNumber("1.9")) > 0);
		assertTrue(new ReleaseNumber("1.2.3.4.0.1").compareTo(new ReleaseNumber("1.2.3.4")) > 0);
		assertNotEquals(new ReleaseNumber("1.2"), "1.2");
	}
}
