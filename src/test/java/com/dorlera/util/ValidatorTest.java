/*
 * Checks each Validator method on both sides of its rule, asserting the exact exception class and
 * message for failures and that valid values pass.
 */
package com.dorlera.util;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class ValidatorTest {

	/**
	 * Asserts the exception type and its exact message, so any wording change fails the test.
	 */
	private static void fails(final Class<? extends IllegalArgumentException> type, final String message, final Executable check) {
		assertEquals(message, assertThrows(type, check).getMessage());
	}

	@Test
	void nullAndEmptyChecks() {
		fails(NullArgumentException.class, "Null argument. Name: x.", () -> Validator.notNull("x", null));
		// The null check comes before the length check, so null gives NullArgumentException.
		fails(NullArgumentException.class, "Null argument. Name: s.", () -> Validator.notEmpty("s", (CharSequence) null));
		fails(ZeroLengthStringException.class, "Zero-length string. Name: s.", () -> Validator.notEmpty("s", ""));
		fails(IllegalArgumentException.class, "Empty Collection. Name: c.", () -> Validator.notEmpty("c", List.of()));
		// Arrays share the Empty Collection wording.
		fails(IllegalArgumentException.class, "Empty Collection. Name: a.", () -> Validator.notEmpty("a", new Object[0]));
		fails(IllegalArgumentException.class, "Empty Map. Name: m.", () -> Validator.notEmpty("m", Map.of()));
		assertDoesNotThrow(() -> {
			Validator.notNull("x", "");
			Validator.notEmpty("s", "a");
			Validator.notEmpty("c", List.of(1));
			Validator.notEmpty("a", new Object[1]);
			Validator.notEmpty("m", Map.of(1, 1));
		});
	}

	@Test
	void rangeChecks() {
		// The wording differs between checks: notNegative has no final period, notPositive words
		// int and double differently, and positive ends with a period.
		fails(IllegalArgumentException.class, "Out of range. Name: n. Value: -1", () -> Validator.notNegative("n", -1));
		fails(IllegalArgumentException.class, "Out of range. Name: n. Value: -1", () -> Validator.notNegative("n", -1L));
		fails(IllegalArgumentException.class, "Out of range. Name: n. Value: -0.5", () -> Validator.notNegative("n", -0.5));
		fails(IllegalArgumentException.class, "Out of range. Name: n. Value: 1", () -> Validator.notPositive("n", 1));
		fails(IllegalArgumentException.class, "Must be less than zero. Name: n. Value: 0.5", () -> Validator.notPositive("n", 0.5));
		fails(IllegalArgumentException.class, "Must not be zero. Name: n. Value: 0", () -> Validator.notZero("n", 0));
		// Negative zero counts as zero.
		fails(IllegalArgumentException.class, "Must not be zero. Name: n. Value: -0.0", () -> Validator.notZero("n", -0.0));
		fails(IllegalArgumentException.class, "Must be positive. Name: n. Value: 0.", () -> Validator.positive("n", 0));
		fails(IllegalArgumentException.class, "Must be positive. Name: n. Value: -2.", () -> Validator.positive("n", -2L));
		// The double message uses %f, which depends on the default locale, so the expected text is
		// built the same way.
		fails(IllegalArgumentException.class, String.format("Must be positive. Name: n. Value: %f.", 0.0), () -> Validator.positive("n", 0.0));
		assertDoesNotThrow(() -> {
			Validator.notNegative("n", 0);
			// Zero passes both notNegative and notPositive.
			Validator.notPositive("n", 0);
			Validator.notZero("n", -1);
			Validator.positive("n", 1);
			// NaN passes positive.
			Validator.positive("n", Double.NaN);
		});
	}

	@Test
	void equalityAndAssignmentChecks() {
		fails(IllegalArgumentException.class, "Illegal value. Name: e. Expected: 1. Actual: 2.", () -> Validator.isEqual("e", 1, 2));
		// A null expected value throws NullArgumentException even when both values are null.
		fails(NullArgumentException.class, "Null argument. Name: e.", () -> Validator.isEqual("e", null, null));
		fails(IllegalArgumentException.class, "Name: t. Object not assignable to String.",
			() -> Validator.isAssignableFrom("t", String.class, Object.class));
		fails(NullArgumentException.class, "Null argument. Name: t.", () -> Validator.isAssignableFrom("t", null, Object.class));
		assertDoesNotThrow(() -> {
			Validator.isEqual("e", "a", "a");
			Validator.isAssignableFrom("t", CharSequence.class, String.class);
		});
	}
}
