package com.dorlera.i18n;

import com.dorlera.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Utility methods related to Java {@link java.util.Locale} and locale tags.
 * Locale tags use a dash delimiter between language, country and variant.
 */
public class LocaleUtil {

  public static final String DEFAULT_LOCALE_TAG = "en-US";

  private LocaleUtil() {
    // Util class
  }

  /** Gets a list of locale tags that could be substituted for a given locale, including the given locale,
   * starting with the most specific:
   * 1. The full locale tag, such as in-ID-STANDARD
   * 2. Language-country, such as in-ID, if it differs from the full tag
   * 3. Language, such as in, if it differs from the full tag
   * 
   * @param locale The locale for which a list of fallback locale tags should be gotten
   * @return The list of fallback locale tags, empty for {@code null}, the root locale, US English and English */
  public static List<String> getFallbackLocaleTags(Locale locale) {
    // US English and English are excluded as the default. Examples: in-ID-STANDARD gives
    // in-ID-STANDARD, in-ID, in; fr gives only fr; en-GB gives en-GB, en.
    if (locale == null || 
        Locale.ROOT.equals(locale) ||
        Locale.US.equals(locale) ||
        Locale.ENGLISH.equals(locale)) {
      return Collections.emptyList();
    }

    String fullTag = getLocaleTag(locale);

    List<String> tags = new ArrayList<>(3);

    tags.add(fullTag);

    String language = locale.getLanguage();
    String country = locale.getCountry();
    if (country.length() > 0) {
      String languageCountry = language + '-' + country;
      if (!languageCountry.equals(fullTag)) {
        // full tag has a variant
        tags.add(languageCountry);
      }
    }

    if (!language.equals(fullTag)) {
      tags.add(language);
    }

    return tags;

  }

  /** Converts a locale tag to a Java {@code java.util.Locale}, allowing the trailing parts to be omitted
   * (such as {@code ja-JP-Kanji}, {@code ja-JP}, and {@code ja}). Dashes and underscores are both accepted as delimiters.
   * @param localeTag The locale tag used to identify a Locale
   * @return A {@code java.util.Locale} created from the parts of the tag, with empty strings for missing parts
   * @throws NullPointerException if {@code localeTag} is {@code null}. 
   */
  public static Locale getLocale(String localeTag) {
    // Parts beyond the third are ignored and split drops trailing empty parts, so "en-" gives
    // language en only; "" yields the root locale.
    String[] parts = localeTag.split("[-_]");
    String language = parts.length > 0 ? parts[0] : "";
    String country = parts.length > 1 ? parts[1] : "";
    String variant = parts.length > 2 ? parts[2] : "";
    // Only language and country case are normalized; the variant keeps its case, which BidiText
    // matches against script codes.
    return new Locale(language.toLowerCase(), country.toUpperCase(), variant);
  }

  /** Converts a {@code java.util.Locale} to a locale tag.
   * @param locale The Java locale to convert (or {@code null} to get the default). 
   * @return {@link #DEFAULT_LOCALE_TAG} if {@code locale} is {@code null}, Locale.ROOT or has no language,
   * otherwise a tag created from the language and, when present, the country and variant */
  public static String getLocaleTag(Locale locale) {

    // The script is never included, so a locale such as sr-Latn-RS gives "sr-RS".
    if (locale == null || Locale.ROOT.equals(locale) || StringUtil.isEmpty(locale.getLanguage())) {
      return DEFAULT_LOCALE_TAG;
    }

    String language = locale.getLanguage();
    String country = locale.getCountry();
    String variant = locale.getVariant();

    String tag = language;

    if (!StringUtil.isEmpty(country)) {
      tag += '-' + country;
    }

    if (!StringUtil.isEmpty(variant)) {
      tag += '-' + variant;
    }

    return tag;

  }

}
