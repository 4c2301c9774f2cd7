/*
 * Tests SelectorEnumeration lookup and message building through Color, a two-member subclass. Its
 * static finders pass an enumeration of its members to the inherited selectorFromLabel and
 * selectorFromString. The test resolver reads properties-format bundles, which give RED translated
 * texts and leave DARK_BLUE without any.
 */
package vue.type;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlera.i18n.I18NMessage;
import com.dorlera.i18n.I18NResolver;

import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class Color extends SelectorEnumeration {
	static final Color RED = new Color("RED", "Red");
	static final Color DARK_BLUE = new Color("DARK BLUE", "Dark blue");
	static final List<Color> MEMBERS = List.of(RED, DARK_BLUE);

	private Color(String name, String label) {
		super(name, label);
	}

	static Color fromLabel(String label) {
		return selectorFromLabel(Collections.enumeration(MEMBERS), label);
	}

	static Color fromString(String name) {
		return selectorFromString(Collections.enumeration(MEMBERS), name);
	}
}

class SelectorEnumerationTest {

	/**
	 * The properties-format control limits bundle lookup to .properties files.
	 */
	private final I18NResolver resolver = new I18NResolver(
			ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));

	@Test
	void findsSelectorsByLabelAndName() {
		// Label lookup is case-sensitive, so "red" fails against "Red", while name lookup ignores
		// case, so "dark blue" finds DARK BLUE.
		assertSame(Color.DARK_BLUE, Color.fromLabel("Dark blue"));
		assertSame(Color.DARK_BLUE, Color.fromString("dark blue"));
		assertEquals("Undefined selector: \"red\"", assertThrows(NoSuchElementException.class, () -> Color.fromLabel("red")).getMessage());
		assertThrows(NoSuchElementException.class, () -> Color.fromString("Green"));
		// A selector built with no name or label refuses toString.
		assertThrows(IllegalStateException.class, () -> new SelectorEnumeration().toString());
	}

	@Test
	void givesTranslatedOrUntranslatedMessages() {
		I18NMessage label = Color.RED.getI18NLabel(resolver);
		// The code is made of a fixed prefix, the class's simple name, the kind (label) and the
		// member name.
		assertEquals("BusinessObject.SelectorEnumeration.Color.label.RED", label.getCode());
		assertEquals("Red label", resolver.formatDefaultMessage(label));
		assertEquals("Red name", resolver.formatDefaultMessage(Color.RED.getI18NName(resolver)));

		I18NMessage untranslated = Color.DARK_BLUE.getI18NLabel(resolver);
		// With no bundle entry, the message is marked untranslated and formats as the raw label,
		// and for a name as the name itself.
		assertTrue(untranslated.isUntranslated());
		assertEquals("Dark blue", resolver.formatDefaultMessage(untranslated));
		assertEquals("DARK BLUE", resolver.formatDefaultMessage(Color.DARK_BLUE.getI18NName(resolver)));
	}
}
