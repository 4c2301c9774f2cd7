package com.dorlera.util;

/**
 * One piece of a parsed property value: a run of text, or a variable reference
 * ({@link ConfigurationVariableReferenceItem}).
 *
 * <p>Top-level text is level 0; a reference sits one level deeper than its surroundings, and its default one level
 * deeper than the reference. A level-0 item starts selected, since top-level text always belongs to the result.</p>
 *
 * @see VariableReferenceParser
 */
class ConfigurationItem {
	/**
	 * Not final, because a reference item gets its value only when it is resolved.
	 */
	private String value;
	private final int level;
	private boolean selected;

	/**
	 * Creates an instance.
	 *
	 * @param value The text, or null for a reference not yet resolved.
	 * @param level The nesting level.
	 */
	ConfigurationItem(final String value, final int level) {
		this.value = value;
		this.level = level;
		// Only level 0 starts selected. Deeper items, such as the text of a default, stay
		// unselected until setSelected is called.
		this.selected = level == 0;
	}

	String getValue() {
		return value;
	}

	void setValue(final String value) {
		this.value = value;
	}

	int getLevel() {
		return level;
	}

	boolean isSelected() {
		return selected;
	}

	void setSelected(final boolean selected) {
		this.selected = selected;
	}
}
