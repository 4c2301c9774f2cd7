package com.dorlera.util;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses a property value into {@link ConfigurationItem}s: runs of text, and variable references
 * <code>${[sys:|env:]name[/-default]}</code> whose default may hold text and further references. <code>\$</code> and
 * <code>\}</code> stand for a literal <code>$</code> and <code>}</code>.
 *
 * <p>Each text run between references is one item, empty runs included, so a value with no reference is exactly one
 * level-0 item. The newline that ends the value is not part of it.</p>
 */
class VariableReferenceParser implements VariableReferenceParserConstants {
	/**
	 * Besides letters and digits, only these characters may appear in a name. Any other character
	 * ends the name, and then "/-" or "}" must follow.
	 */
	private static final String NAME_PUNCTUATION = "._@-";

	private Reader reader;
	private String input;
	private int position;
	private List<ConfigurationItem> items;

	VariableReferenceParser(final Reader reader) {
		// ReInit lets one instance parse another value. Each process() call starts over with fresh
		// items.
		ReInit(reader);
	}

	void ReInit(final Reader reader) {
		this.reader = reader;
	}

	/**
	 * Parses the value read from the reader.
	 *
	 * @return The items, in the order they stand in the value.
	 *
	 * @throws ParseException If a reference is not closed or a name holds another character.
	 */
	List<ConfigurationItem> process() throws ParseException {
		final StringBuilder sb = new StringBuilder();
		try {
			// The whole value is read first, so the scan can look ahead with startsWith.
			for (int c = reader.read(); c != -1; c = reader.read()) {
				sb.append((char) c);
			}
		} catch (final IOException ex) {
			throw new ParseException("Cannot read value: " + ex.getMessage());
		}
		// Only one trailing newline is removed. Inner newlines stay as text.
		if ((sb.length() > 0) && (sb.charAt(sb.length() - 1) == '\n')) {
			sb.setLength(sb.length() - 1);
		}
		input = sb.toString();
		position = 0;
		items = new ArrayList<>();
		text(0, false);
		return items;
	}

	/**
	 * Reads text runs and the references between them, up to the end of the value or, in a default, up to the
	 * closing brace.
	 */
	private void text(final int level, final boolean inDefault) throws ParseException {
		final StringBuilder run = new StringBuilder();
		while (position < input.length()) {
			final char c = input.charAt(position);
			// Escapes are tested before "${", so "\${" yields a literal "${". A backslash before
			// any other character stays in the text.
			if (input.startsWith("\\$", position) || input.startsWith("\\}", position)) {
				run.append(input.charAt(position + 1));
				position += 2;
			} else if (input.startsWith("${", position)) {
				// The run before a reference is flushed even when empty, so text and reference
				// items alternate.
				items.add(new ConfigurationItem(run.toString(), level));
				run.setLength(0);
				reference(level + 1);
			} else if (inDefault && (c == '}')) {
				break;
			} else {
				run.append(c);
				position++;
			}
		}
		// The last run is always added, so an empty value gives one empty level-0 item.
		items.add(new ConfigurationItem(run.toString(), level));
	}

	/**
	 * Reads a reference from its <code>${</code> to its closing brace.
	 */
	private void reference(final int level) throws ParseException {
		final int start = position;
		position += 2;
		String namespace = "";
		for (final int kind : new int[] {SYSTEM_NAMESPACE, ENVIRONMENT_NAMESPACE}) {
			// tokenImage entries carry surrounding double quotes, which are stripped to get the
			// literal prefix.
			final String image = tokenImage[kind].replace("\"", "");
			if (input.startsWith(image, position)) {
				namespace = image;
				position += image.length();
				break;
			}
		}
		final int nameStart = position;
		// An empty name is accepted here, so "${}" gives a reference with an empty identifier.
		while ((position < input.length())
		&& (Character.isLetterOrDigit(input.charAt(position)) || (NAME_PUNCTUATION.indexOf(input.charAt(position)) >= 0))) {
			position++;
		}
		items.add(new ConfigurationVariableReferenceItem(namespace, input.substring(nameStart, position), level));
		if (input.startsWith("/-", position)) {
			position += 2;
			// The default sits one level deeper than the reference and runs to the first unescaped
			// "}".
			text(level + 1, true);
		}
		if (position >= input.length()) {
			// The column is the 1-based position of "${", e.g. "x ${open" reports column 3.
			throw new ParseException("Reference not closed. Column: " + (start + 1) + '.');
		}
		if (input.charAt(position) != '}') {
			// The column points at the offending character, e.g. the space in "${a b}" is column
			// 4.
			throw new ParseException("Unexpected character '" + input.charAt(position) + "' in reference. Column: " + (position + 1) + '.');
		}
		position++;
	}
}
