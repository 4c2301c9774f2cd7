package com.dorlera.util;

/**
 * Token literal values and constants.
 */
public interface VariableReferenceParserConstants {
	/**
	 * These constants must match tokenImage positions. ENVIRONMENT_NAMESPACE and SYSTEM_NAMESPACE
	 * index it to get the namespace text.
	 */
	int AT_SIGN = 11;
	int CHARACTER = 17;
	int DASH_OR_HYPHEN = 12;
	int DEFAULT = 0;
	int DEFAULT_START_CHARACTERS = 6;
	int DOT = 7;
	int ENVIRONMENT_NAMESPACE = 14;
	int EOF = 0;
	int EOL = 1;
	int LITERALS_END_CHARACTERS = 3;
	int LITERALS_START_CHARACTERS = 2;
	int NUMERIC = 9;
	/** Literal images of the tokens, indexed by token kind. */
	String[] tokenImage = {
		"<EOF>",
        "<EOL>",
        "\"\\\\$\"",
        "\"\\\\}\"",
        "\"${\"",
        "\"}\"",
        "\"/-\"",
        "\".\"",
        "\" \"",
        "<NUMERIC>",
        "\"_\"",
        "\"@\"",
        "\"-\"",
        "\"sys:\"",
        "\"env:\"",
        "<ALPHABETIC>",
        "<PUNCTUATION>",
        "<CHARACTER>",
	};
	int ALPHABETIC = 15;
	int PUNCTUATION = 16;
	int REFERENCE_END_CHARACTER = 5;
	int REFERENCE_START_CHARACTERS = 4;
	int SPACE = 8;
	int SYSTEM_NAMESPACE = 13;
	int UNDERSCORE = 10;
}
