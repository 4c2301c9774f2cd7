/*
 * Checks that ExtendedMessageFormat quotes with tildes, picks date styles by its own locale, and
 * splits a pattern into literal pieces and argument formats. It also checks that those argument
 * formats can produce prototype arguments. Further cases cover BidiText markup for right-to-left
 * locales and LocaleUtil's conversions between locales, tags and fallback lists.
 */
package com.dorlera.i18n;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ChoiceFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class ExtendedMessageFormatTest {

  @Test
  void tildeQuotesAndSingleQuotesAreLiteral() {
    // A single tilde pair yields a literal {0}, and a doubled tilde yields one literal tilde
    // around a formatted argument. The apostrophe in It's stays as written, and the stored pattern
    // is returned unchanged.
    ExtendedMessageFormat format = new ExtendedMessageFormat("It's ~{0}~ and ~~{0}~~", Locale.US);
    assertEquals("It's {0} and ~x~", format.format(new Object[] { "x" }));
    assertEquals("It's ~{0}~ and ~~{0}~~", format.getExtendedMessagePattern());
  }

  @Test
  void englishDefaultDateIsDayMonthYear() {
    // Calendar months count from zero, so 2 is March.
    Date date = new GregorianCalendar(2020, 2, 5).getTime();
    assertEquals("On 5 Mar 2020", new ExtendedMessageFormat("On {0,date}", Locale.US).format(new Object[] { date }));
    assertEquals("Le 5 mars 2020", new ExtendedMessageFormat("Le {0,date}", Locale.FRANCE).format(new Object[] { date }));
    // Setting the JVM default to French must not change a US-locale format. The finally block
    // restores the default so later tests are unaffected.
    Locale defaultLocale = Locale.getDefault();
    try {
      Locale.setDefault(Locale.FRANCE);
      assertEquals("On 5 Mar 2020", new ExtendedMessageFormat("On {0,date}", Locale.US).format(new Object[] { date }));
    } finally {
      Locale.setDefault(defaultLocale);
    }
  }

  @Test
  void splitsPatternIntoArgumentFormatsAndPrototypes() {
    ExtendedMessageFormat format = new ExtendedMessageFormat(
        "A ~{9}~ {2,number} b {0} {1,date}{3,choice,0#none|1#one}", Locale.US);
    // Tilde-quoted text stays inside the literal piece, and each argument becomes its own piece,
    // braces included.
    assertArrayEquals(new String[] { "A ~{9}~ ", "{2,number}", " b ", "{0}", " ", "{1,date}", "{3,choice,0#none|1#one}" },
        format.splitPattern());

    // The formats come in pattern order, not argument order, so formats[0] belongs to argument 2.
    // The plain {0} has a null format.
    ExtendedMessageFormat.ArgumentFormat[] formats = format.getArgumentFormats();
    assertEquals(4, formats.length);
    assertEquals(2, formats[0].getArgumentNumber());
    assertTrue(formats[0].getFormat() instanceof NumberFormat);
    assertEquals("{0}", formats[1].getPattern());
    assertNull(formats[1].getFormat());
    assertTrue(formats[3].getFormat() instanceof ChoiceFormat);

    // Prototypes are indexed by argument number. The plain argument gets String-0, the date gets 2
    // × 86577000 ms, the number gets 3 × 1235.813 = 3707.439, and the choice gets 3.
    Object[] prototype = format.createPrototypeArguments();
    assertEquals("String-0", prototype[0]);
    assertEquals(new Date(2 * 86577000L), prototype[1]);
    assertEquals(3 * 1235.813, prototype[2]);
    assertEquals(3, prototype[3]);
    // A choice value of 3 selects one, since 3 ≥ 1. The day is matched as any digit because
    // 173154000 ms is early on 3 January UTC, and a western time zone moves it to 2 January.
    assertTrue(format.createFormattedPrototypeMessage().matches("A \\{9\\} 3,707\\.439 b String-0 \\d Jan 1970one"));
  }

  @Test
  void bidifiesOnlyRightToLeftLocales() {
    Locale arabic = new Locale("ar");
    String text = "قال (hello there) ABC-1";
    String bidi = BidiText.bidify(text, arabic);
    // Only the left-to-right runs, the parenthesized phrase and ABC-1, are wrapped in LRE…PDF.
    // Bidifying twice changes nothing more, and unbidify removes the marks.
    assertEquals("قال " + BidiText.LRE + "(hello there)" + BidiText.PDF + " " + BidiText.LRE + "ABC-1" + BidiText.PDF, bidi);
    assertEquals(bidi, BidiText.bidify(bidi, arabic));
    assertEquals(text, BidiText.unbidify(bidi));
    assertEquals(text, BidiText.bidify(text, Locale.US));
    // The Arab script makes Serbian right-to-left, and a null locale counts as not right-to-left.
    assertTrue(BidiText.isRightToLeftLanguage(new Locale("sr", "RS", "Arab")));
    assertFalse(BidiText.isRightToLeftLanguage(null));
  }

  @Test
  void convertsLocalesAndTags() {
    // Mixed case and both _ and - separators are accepted.
    assertEquals(new Locale("ja", "JP", "Kanji"), LocaleUtil.getLocale("JA_jp-Kanji"));
    assertEquals(new Locale("fr"), LocaleUtil.getLocale("fr"));
    assertEquals("ja-JP-Kanji", LocaleUtil.getLocaleTag(new Locale("ja", "JP", "Kanji")));
    // Both the root locale and null map to en-US.
    assertEquals("en-US", LocaleUtil.getLocaleTag(Locale.ROOT));
    assertEquals("en-US", LocaleUtil.getLocaleTag(null));
    // Fallback tags run from most to least specific; for Locale.US the list is empty.
    assertEquals(Arrays.asList("ja-JP-Kanji", "ja-JP", "ja"), LocaleUtil.getFallbackLocaleTags(new Locale("ja", "JP", "Kanji")));
    assertEquals(List.of("fr"), LocaleUtil.getFallbackLocaleTags(Locale.FRENCH));
    assertEquals(List.of(), LocaleUtil.getFallbackLocaleTags(Locale.US));
  }
}
