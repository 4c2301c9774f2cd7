/*
 * Runs VariableReferenceSubstitute over small Properties sets. It checks plain references, chains,
 * escapes, defaults (including nested ones), sys: and env: namespaces, and the exceptions for
 * undefined names, cycles and malformed syntax.
 */
package com.dorlera.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class VariableReferenceSubstituteTest {

	/**
	 * Takes alternating keys and values; process rewrites the same object in place.
	 */
	private static Properties resolve(final String... keysAndValues) throws ParseException {
		final Properties properties = new Properties();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			properties.setProperty(keysAndValues[i], keysAndValues[i + 1]);
		}
		new VariableReferenceSubstitute(properties).process();
		return properties;
	}

	/**
	 * Puts key a in front, so the first argument is a's value and the rest are key-value pairs.
	 */
	private static String resolveA(final String... valueAndOthers) throws ParseException {
		final String[] keysAndValues = new String[valueAndOthers.length + 1];
		keysAndValues[0] = "a";
		System.arraycopy(valueAndOthers, 0, keysAndValues, 1, valueAndOthers.length);
		return resolve(keysAndValues).getProperty("a");
	}

	@Test
	void resolvesPropertyReferences() throws ParseException {
		assertEquals("x B y", resolveA("x ${b} y", "b", "B"));
		assertEquals("BC", resolveA("${b}${c}", "b", "B", "c", "C"));
		assertEquals("B-B", resolveA("${b}-${b}", "b", "B"));
		// Two properties referring to one property both receive its resolved value.
		assertEquals("h h", resolveA("${b} ${c}", "b", "${host}", "c", "${host}", "host", "h"));
		// Chains are resolved all the way, and intermediate properties are rewritten too.
		final Properties chain = resolve("a", "${b}", "b", "${c}", "c", "deep");
		assertEquals("deep", chain.getProperty("a"));
		assertEquals("deep", chain.getProperty("b"));
		assertEquals("", resolveA(""));
		// The value is lit \${x\} $ } \. Escaped $ and } become literal, while a lone $, } or
		// backslash is kept as is.
		assertEquals("lit ${x} $ } \\", resolveA("lit \\${x\\} $ } \\"));
	}

	@Test
	void usesDefaultsForUndefinedReferences() throws ParseException {
		assertEquals("pre dflt post", resolveA("pre ${nope/-dflt} post"));
		assertEquals("xBy", resolveA("${nope/-x${b}y}", "b", "B"));
		// A default may hold references that have their own defaults; port is undefined, so 8080
		// is used.
		assertEquals("http://h:8080/", resolveA("${nope/-http://${host}:${port/-8080}/}", "host", "h"));
		assertEquals("z", resolveA("${nope/-${nope2/-z}}"));
		assertEquals("", resolveA("${nope/-}"));
		// The default is ignored when the name is defined.
		assertEquals("B", resolveA("${b/-unused}", "b", "B"));
	}

	@Test
	void resolvesSystemAndEnvironmentReferences() throws ParseException {
		assertEquals(System.getProperty("user.home") + "!", resolveA("${sys:user.home}!"));
		final String name = System.getenv().keySet().stream().filter(n -> n.matches("[\\w.]+")).findFirst().get();
		assertEquals(System.getenv(name), resolveA("${env:" + name + "}"));
		assertEquals("none", resolveA("${sys:unset.property.for.test/-none}"));
	}

	@Test
	void reportsUndefinedAndCircularReferences() {
		// An undefined name with no default throws, and the message names the reference; an unset
		// sys: property behaves the same.
		assertTrue(assertThrows(UndefinedPropertyException.class, () -> resolveA("${nope}")).getMessage().contains("nope"));
		assertTrue(assertThrows(UndefinedPropertyException.class, () -> resolveA("x ${sys:unset.property.for.test}")).getMessage().contains("unset.property.for.test"));
		// Each cycle is reported as a sorted set of names, and a self-reference is a cycle of one.
		assertEquals("Circular references: [[a, b]].", assertThrows(CircularReferenceException.class, () -> resolveA("${b}", "b", "${a}")).getMessage());
		assertEquals("Circular references: [[a]].", assertThrows(CircularReferenceException.class, () -> resolveA("${a}")).getMessage());
	}

	@Test
	void rejectsMalformedReferences() {
		// Columns count from 1: the unclosed ${ starts at index 2, which is column 3. In ${a b}
		// the space at index 3 is column 4.
		assertTrue(assertThrows(ParseException.class, () -> resolveA("x ${open")).getMessage().contains("Column: 3"));
		assertTrue(assertThrows(ParseException.class, () -> resolveA("${a b}")).getMessage().contains("Column: 4"));
		// The default reads ${b} and then reaches the end, so the outer reference is never closed.
		assertThrows(ParseException.class, () -> resolveA("${a/-${b}"));
	}
}
