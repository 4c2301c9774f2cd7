package com.dorlera.util;

/**
 * A variable reference such as <code>${name}</code>, <code>${sys:name}</code> or <code>${env:name}</code> in a
 * parsed property value. Its value is null until it is resolved.
 */
class ConfigurationVariableReferenceItem extends ConfigurationItem {
	private final String namespace;
	private final String identifier;
	/**
	 * Both flags start false, so a new reference is neither processed nor known to be defined.
	 */
	private boolean processed;
	private boolean defined;

	/**
	 * Creates an instance.
	 *
	 * @param namespace "" for a property, or the namespace prefix such as <code>sys:</code>.
	 * @param identifier The name referred to.
	 * @param level The nesting level.
	 */
	ConfigurationVariableReferenceItem(final String namespace, final String identifier, final int level) {
		// A null value marks the reference as not yet resolved.
		super(null, level);
		// An empty namespace means a property of the same set. Otherwise it holds the prefix with
		// its colon.
		this.namespace = namespace;
		this.identifier = identifier;
	}

	String getNamespace() {
		return namespace;
	}

	String getIdentifier() {
		return identifier;
	}

	boolean isProcessed() {
		return processed;
	}

	void setProcessed(final boolean processed) {
		this.processed = processed;
	}

	boolean isDefined() {
		return defined;
	}

	void setDefined(final boolean defined) {
		this.defined = defined;
	}
}
