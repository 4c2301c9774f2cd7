/*
 * Exercises I18NResolver against .properties bundles whose keys start with Test. It covers nested,
 * untranslated and missing messages and bidi markup for Arabic. It also checks I18NMessage's
 * single-line string form: a round trip, lazy rejection of parameter classes it does not expect,
 * and a fallback message when the input is damaged or foreign.
 */
package com.dorlera.i18n;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class I18NResolverTest {

  /**
   * One resolver serves all tests and loads only .properties bundles.
   */
  private final I18NResolver resolver = new I18NResolver(
      ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));

  @Test
  void formatsNestedUntranslatedAndMissingMessages() {
    // The inner message is formatted first and inserted as a parameter of the outer one.
    I18NMessage message = new I18NMessage("Test.outer", new I18NMessage("Test.inner", "x"), "it's");
    assertEquals("Outer [Inner x] of {1}", resolver.formatMessage(message, Locale.US));
    // An untranslated message inserts its raw text without any bundle lookup.
    assertEquals("Outer [raw] of {1}", resolver.formatDefaultMessage(
        new I18NMessage("Test.outer", I18NMessage.createUntranslatedMessage("raw"))));
    // A missing code yields readable fallback text instead of an exception.
    assertEquals("Could not find message for code 'Test.nope'.",
        resolver.formatMessage(new I18NMessage("Test.nope"), Locale.US));
    // getMessage returns the unformatted pattern, or null when the key or the whole bundle is
    // absent.
    assertEquals("Hello {0}", resolver.getMessage("Test.greeting", Locale.US));
    assertNull(resolver.getMessage("Test.nope", Locale.US));
    assertNull(resolver.getMessage("Nobundle.key", Locale.US));
  }

  @Test
  void addsBidiMarkupForRightToLeftLocale() {
    // The word and the number are wrapped separately in LRE…PDF.
    String result = resolver.formatMessage(new I18NMessage("Test.greeting", "World 42"), new Locale("ar"));
    assertEquals("مرحبا " + BidiText.LRE + "World" + BidiText.PDF + " " + BidiText.LRE + "42" + BidiText.PDF, result);
  }

  @Test
  void serializedStringRoundTrips() {
    I18NMessage message = new I18NMessage("Test.outer", new I18NMessage("Test.inner", "x"), "y", 3, new Date(0));
    // The prefix lets isSerializedString recognize the form, and having no newline keeps it on one
    // line.
    String serialized = message.serializeToString();
    assertTrue(I18NMessage.isSerializedString(serialized));
    assertTrue(serialized.indexOf('\n') < 0);

    I18NMessage copy = I18NMessage.deserializeFromString(serialized);
    assertEquals("Test.outer", copy.getCode());
    assertEquals("y", copy.getParameters()[1]);
    assertEquals("Outer [Inner x] of {1}", resolver.formatMessage(copy, Locale.US));
    assertEquals(new Date(0), copy.getParameters()[3]);
  }

  @Test
  void parametersOfOtherClassesAreNotDeserialized() {
    // An ArrayList parameter does not stop the message itself from being decoded.
    String serialized = new I18NMessage("Test.outer", new ArrayList<>(List.of("x"))).serializeToString();
    I18NMessage copy = I18NMessage.deserializeFromString(serialized);
    assertEquals("Test.outer", copy.getCode());
    // Parameters are decoded only when requested, so the class check fails at getParameters, with
    // an InvalidClassException as the cause.
    assertTrue(assertThrows(IllegalStateException.class, copy::getParameters).getCause() instanceof InvalidClassException);
  }

  @Test
  void damagedOrForeignStringGivesCannotDeserializeMessage() throws Exception {
    // Writes a valid Java serialization stream of an Integer, so the second bad string is
    // well-formed Base64 carrying the wrong class.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(Integer.valueOf(7));
    }
    // The three cases are damaged Base64 after the prefix, a foreign class after the prefix, and
    // text with no prefix.
    String[] bad = {
        I18NMessage.SERIALIZED_STRING_PREFIX + "rO0ABXNy!!damaged",
        I18NMessage.SERIALIZED_STRING_PREFIX + Base64.getEncoder().encodeToString(bytes.toByteArray()),
        "plain text" };
    for (String serialized : bad) {
      // Each case yields a message with the cannot-deserialize code instead of throwing; its
      // parameter holds the exception text.
      I18NMessage message = I18NMessage.deserializeFromString(serialized);
      assertEquals(I18NMessage.MESSAGE_CODE_SYSTEM_CANNOT_DESERIALIZE, message.getCode());
      assertTrue(resolver.formatMessage(message, Locale.US).startsWith("The message could not be deserialized: java."));
    }
    assertArrayEquals(new Object[] { "java.io.InvalidClassException: java.lang.Integer; Unexpected class in serialized I18NMessage" },
        I18NMessage.deserializeFromString(bad[1]).getParameters());
  }
}
