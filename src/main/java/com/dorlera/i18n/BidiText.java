package com.dorlera.i18n;

import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.regex.Pattern;

public class BidiText {
	
	/**
	 * Both current and legacy codes for Hebrew and Yiddish are listed because Locale may report
	 * either.
	 */
	static final Collection<String> RTL_LANGUAGES = Arrays.asList("ar", "dv", "he", "iw", "fa", "nqo", "ps", "sd", "ug", "ur", "yi", "ji");
	/**
	 * Matched case-sensitively against both script and variant, because LocaleUtil.getLocale puts
	 * a third tag part such as "pa-PK-Arab" into the variant.
	 */
	static final Collection<String> RTL_VARIANTS = Arrays.asList("Arab", "Hebr", "Thaa", "Nkoo", "Tfng");
	
	public static final char LRE = 0x202A; // Start of Left-to-Right Embedding
	public static final char RLE = 0x202B; // Start of Right-to-Left Embedding
	public static final char LRO = 0x202D; // Left-to-Right Override
	public static final char RLO = 0x202E; // Right-to-Left Override
	public static final char PDF = 0x202C; // Pop Directional Formatting
	public static final char LRM = 0x200E; // Left-to-Right Mark
	public static final char RLM = 0x200F; // Right-to-Left Mark
	
	private static final Pattern BIDI_MARKUP_CHARS_PATTERN = Pattern.compile("[" + 
		String.valueOf(LRE) + String.valueOf(RLE) + String.valueOf(LRO) + String.valueOf(RLO) + String.valueOf(PDF) + 
		String.valueOf(LRM) + String.valueOf(RLM) + "]");

	private static final String LTR_CHARS = "0-9A-Za-z\u00c0-\u00d6\u00d8-\u00f6\u00f8-\u02b8\u0300-\u0590\u0800-\u1fff\u2c00-\ufb1c\ufdfe-\ufe6f\ufefd-\uffff";
	/**
	 * Spliced negated into every group alternative, so no group spans an RTL char; keep both lists
	 * as bare ranges for use inside [...].
	 */
	private static final String RTL_CHARS = "\u0591-\u07ff\ufb1d-\ufdfd\ufe70-\ufefc";
	private static final String MIRRORED_CHARS = "()\"'\\[\\]\\{\\}";
	// alternatives: parenthesised, double-quoted, single-quoted, square-bracketed and curly-braced text without RTL chars,
	// and last a run starting and ending with an LTR char
	private static final Pattern LTR_GROUP_PATTERN = Pattern.compile(
			"((\\([^" + RTL_CHARS + "\\(\\)]+\\))|(\"[^" + RTL_CHARS + "\"]+\")|('[^" + RTL_CHARS + "']+')|(\\[[^" + RTL_CHARS + "\\[\\]]+\\])|(\\{[^" + RTL_CHARS + "\\{\\}]+\\})|([" + LTR_CHARS + "][^" + RTL_CHARS + MIRRORED_CHARS + "\\s]*[" + LTR_CHARS + "]))");
	
	private BidiText() {
		// Util class
	}

	public static boolean isRightToLeftLanguage(Locale locale) {
		return locale != null && (RTL_LANGUAGES.contains(locale.getLanguage()) || RTL_VARIANTS.contains(locale.getVariant()) || RTL_VARIANTS.contains(locale.getScript()));
	}

	/** Takes a translated message in a language using a right-to-left language, and inserts the 
	 * markup as needed to show LTR elements such as English text, numbers, etc in the proper order. */
	public static String bidify(String original, Locale locale) {
		// Outside RTL locales text returns untouched, markup included. "abc 12" gives two groups,
		// since whitespace ends a run; a lone LTR char stays unwrapped, as a bare run needs two
		// chars.
		if (isRightToLeftLanguage(locale) && original != null) {
			// First remove any existing markups.  This prevents anything already in the string from interfering,
			// and also ensures we can indiscriminately add markup because the method is idempotent
			String cleanedStr = unbidify(original);
			// As long as pattern is sound, this should result in all LTR groups (terms) in the string
			// getting wrapped in LRE/PDF.  This is how RTL applications instruct the bidi renderer to render things in
			// the proper order
			return LTR_GROUP_PATTERN.matcher(cleanedStr).replaceAll(LRE + "$1" + PDF);
		}
		return original;
	}
	
	/** Takes a message potentially bidi-formatted for right-to-left languages, and removes the formatting.  If
	 * the parameter cannot be bidi-formatted, it is returned as-is. */
	public static String unbidify(String original) {
		// Every listed directional char is dropped, including marks that came with the translation
		// itself.
		if (original == null) {
			return null;
		}
		// Remove any chars used to denote bidi markup
		return BIDI_MARKUP_CHARS_PATTERN.matcher(original).replaceAll("");
	}
	
}
