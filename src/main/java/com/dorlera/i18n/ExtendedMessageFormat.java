package com.dorlera.i18n;

import java.text.ChoiceFormat;
import java.text.DateFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Extended MessageFormat.
 * <ul>
 * 		<li>Single-quotes are taken literally</li>
 * 		<li>Text is quoted with the tilde character instead; a doubled tilde stands for a literal tilde</li>
 * </ul>
 * 
 */
public class ExtendedMessageFormat extends MessageFormat {

	private static final long serialVersionUID = -2751129709435877072L;

	private static final char QUOTE_CHAR = '~';
	private static final String QUOTE_DOUBLED = "" + QUOTE_CHAR + QUOTE_CHAR;
	private static final char MESSAGE_FORMAT_QUOTE_CHAR = '\'';
	private static final String MESSAGE_FORMAT_QUOTE = "" + MESSAGE_FORMAT_QUOTE_CHAR;
	private static final String MESSAGE_FORMAT_QUOTE_DOUBLED = MESSAGE_FORMAT_QUOTE
			+ MESSAGE_FORMAT_QUOTE;

	private static final char OPEN_BRACE = '{';
	private static final char CLOSE_BRACE = '}';

	/**
	 * Set from applyPattern, which the MessageFormat constructor calls; giving this field an
	 * initializer would reset it after that call.
	 */
	private String extendedMessagePattern;

	public ExtendedMessageFormat(String extendedMessagePattern) {
		this(extendedMessagePattern, Locale.getDefault());
	}

	public ExtendedMessageFormat(String extendedMessagePattern, Locale locale) {
		super(extendedMessagePattern, locale);
	}

	public static String format(String extendedMessagePattern, Object... arguments) {
		ExtendedMessageFormat formatter = new ExtendedMessageFormat(extendedMessagePattern);
		String message = formatter.format(arguments);
		message = BidiText.bidify(message, formatter.getLocale());

		return message;
	}

	public String getExtendedMessagePattern() {
		return extendedMessagePattern;
	}
	
	@Override
	public void applyPattern(String extendedMessagePattern) {
		// MessageFormat gets the converted pattern, while the tilde form is kept for splitPattern,
		// which parses tildes itself.
		super.applyPattern(convertPatternForMessageFormat(extendedMessagePattern));

		this.extendedMessagePattern = extendedMessagePattern;

		// Must run after super.applyPattern, because it replaces formats that call created.
		substituteVueEnglishDefaultDateFormat();
	}

	/**
	 * Replaces each format equal to the locale's MEDIUM date format, as made for {0,date}, with "d
	 * MMM yyyy"; other languages keep theirs.
	 */
	private void substituteVueEnglishDefaultDateFormat() {
		Locale locale = getLocale();
		if (!locale.getLanguage().equals("en")) {
			// limit the special handling to English locales
			return;
		}

		Format[] formats = getFormats();
		
		DateFormat defaultDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
		for (int i = 0; i < formats.length; i++) {
			Format format = formats[i];
			if (format != null && format.equals(defaultDateFormat)) {
				SimpleDateFormat replacementDateFormat = new SimpleDateFormat("d MMM yyyy", locale);
				setFormat(i, replacementDateFormat);
			}
		}
	}

	/**
	 * Single quotes are doubled before tildes become quotes, or the new quotes would be doubled
	 * too. Example: "it's ~{0}~ ~~" becomes "it''s '{0}' ~".
	 */
	private static String convertPatternForMessageFormat(String extendedMessagePattern) {
		// first escape any single quotes the way MessageFormat expects
		String messagePattern = extendedMessagePattern.replace(MESSAGE_FORMAT_QUOTE, MESSAGE_FORMAT_QUOTE_DOUBLED);
		// temporarily replace doubled quote chars with a placeholder
		String messagePattern2 = messagePattern.replace(QUOTE_DOUBLED, "\001");
		// convert the remaining quote chars to MessageFormat quote chars
		messagePattern = messagePattern2.replace(QUOTE_CHAR, MESSAGE_FORMAT_QUOTE_CHAR);
		// finally turn each placeholder into a literal quote char
		messagePattern2 = messagePattern.replace("\001", "" + QUOTE_CHAR);
		return messagePattern2;
	}

	public String createFormattedPrototypeMessage() {
		return format(createPrototypeArguments());
	}

	public Object[] createPrototypeArguments() {

		ArgumentFormat[] argFormats = getArgumentFormats();

		// Sized by the highest argument number plus one, so unused numbers in between also get an
		// entry.
		Object[] args = new Object[getFormatsByArgumentIndex().length];

		/*
		 * check argument formats and prototype argument for each format (date/number) 
		 * new Obj for each, uses the argument's number(could be non-linear)
		 */

		for (ArgumentFormat argFormat : argFormats) {

			Format format = argFormat.getFormat();

			int argumentNumber = argFormat.getArgumentNumber();

			// ChoiceFormat extends NumberFormat, so it is tested first. Argument 2 as a date gets
			// 3 * 86577000 ms after the epoch; argument 1 as a number gets 2471.626.
			if (format instanceof DateFormat) {
				// a distinct date per argument number, so the argument can be told apart in the output
				args[argumentNumber] = new Date((argumentNumber + 1) * 86577000l);
			} else if (format instanceof ChoiceFormat) {
				// Returning the natural number that is the same as the argument number
				args[argumentNumber] = argumentNumber;
			} else if (format instanceof NumberFormat) {
				//Match different values so that different formatting can be identified
				args[argumentNumber] = (argumentNumber + 1) * 1235.813;
			}
		}

		// all remaining arguments get a distinct placeholder string
		for (int i = 0; i < args.length; i++) {
			if (args[i] == null) {
				args[i] = "String-" + (i);
			}
		}

		return args;
	}

	public ArgumentFormat[] getArgumentFormats() {
		String[] components = splitPattern();

		Format[] formats = getFormats();

		ArgumentFormat[] argFormats = new ArgumentFormat[formats.length];

		int formatIndex = 0;

		for (String component : components) {

			// Text parts never start with a brace, since splitPattern begins a new part at each
			// top-level brace; formats are paired in pattern order, as getFormats returns them.
			if (component.matches("\\{[\\d]+.*\\}")) {
				String argNumberString = component.replaceAll("\\{([\\d]+).*", "$1");

				int argumentNumber = Integer.parseInt(argNumberString);

				argFormats[formatIndex] = new ArgumentFormat(argumentNumber,
						formats[formatIndex], component);

				formatIndex++;
			}

		}
		return argFormats;
	}

	/**
	 * Splits the extended pattern into its pieces: the format elements
	 * ({0}, {1}, {2}, {3}...etc.) and the normal strings in between.
	 * @return String[]
	 */
	public String[] splitPattern() {
		// Parses the tilde form, so single quotes are plain text. Example: "Hi {0}, ~{x}~" gives
		// "Hi ", "{0}" and ", ~{x}~"; quoted braces and nested choice elements stay inside one
		// part.
		char[] chars = extendedMessagePattern.toCharArray();

		if (chars.length == 0) {
			return new String[] { "" };
		}

		boolean inQuote = false;
		int braceLevel = 0;

		StringBuilder builder = null;
		List<StringBuilder> parts = new ArrayList<>();

		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			char lookAheadChar = 0;
			if (c == QUOTE_CHAR) {
				// a doubled quote char is a literal quote char and does not toggle quoting
				int lookAhead = (chars.length > i + 1) ? chars[i + 1] : -1;
				if (lookAhead == QUOTE_CHAR) {
					lookAheadChar = (char) lookAhead;
					// skip both quote chars
					i = i + 1;

				} else {
					inQuote = !inQuote;
				}
			} else if (!inQuote) {
				if (c == OPEN_BRACE) {
					if (braceLevel == 0) {
						// a format element starts a new part
						builder = null;
					}
					braceLevel++;
				} else if (c == CLOSE_BRACE) {
					// Only the brace closing the top-level element ends the part.
					if (--braceLevel == 0) {
						builder.append(c);
						builder = null;
						continue;
					}

				}
			}

			if (builder == null) {
				builder = new StringBuilder();
				parts.add(builder);
			}

			builder.append(c);
			if (lookAheadChar != 0) {
				builder.append(lookAheadChar);
			}
		}

		String[] results = new String[parts.size()];

		for (int i = 0; i < results.length; i++) {
			results[i] = parts.get(i).toString();
		}

		return results;
	}

	public static final class ArgumentFormat {
		private int argumentNumber;

		private Format format;

		private String pattern;

		public ArgumentFormat(int argumentNumber, Format format, String pattern) {
			super();
			this.argumentNumber = argumentNumber;
			this.format = format;
			this.pattern = pattern;
		}

		public int getArgumentNumber() {
			return argumentNumber;
		}

		public Format getFormat() {
			return format;
		}

		public String getPattern() {
			return pattern;
		}

	}
}
