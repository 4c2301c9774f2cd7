/*
 * Base for named selector constants: each instance gets a name and a label exactly once through
 * initialize, and every public accessor checks that first. Equality and hashing stay
 * identity-based. The name doubles as the toString value and, stripped of odd characters, as the
 * tail of i18n message codes prefixed by the short class name. The static lookups scan a
 * caller-supplied Enumeration of members by label or by string form.
 */
package vue.type;

import com.dorlera.i18n.I18NMessage;
import com.dorlera.i18n.I18NResolver;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class SelectorEnumeration {
	private transient boolean initialized;
	private String label;
	private String name;

	/**
	 * Leaves the instance uninitialized, so a subclass must call initialize before any accessor,
	 * or an IllegalStateException follows.
	 */
	protected SelectorEnumeration() {
	}

	protected SelectorEnumeration(String name, String label) {
		initialize(name, label);
	}

	private void checkInitialization() {
		if (!this.initialized) {
			throw new IllegalStateException("Not initialized.");
		}
	}

	/**
	 * Identity comparison from Object, made final so subclasses cannot redefine it; hashCode below
	 * matches it.
	 */
	public final boolean equals(Object obj) {
		checkInitialization();
		return super.equals(obj);
	}

	private static String getBaseClassNameFromAnonymousInnerClass(String anonymousInnerClassName) {
		return anonymousInnerClassName.substring(0, anonymousInnerClassName.indexOf('$'));
	}

	/**
	 * For a class named "vue.type.Color$1", the package is stripped to "Color$1" and the part from
	 * '$' on is cut, giving "Color".
	 */
	private String getClassNamePart() {
		String className = getShortClassName();
		if (isAnonymousInnerClass(className)) {
			className = getBaseClassNameFromAnonymousInnerClass(className);
		}
		return className;
	}

	public final I18NMessage getI18NLabel(I18NResolver i18NResolver) {
		checkInitialization();
		String msgCode = "BusinessObject.SelectorEnumeration." + getClassNamePart() + ".label." + getNameForI18NMessageCode();
		// Falls back to the raw label when the resolver has no text for the code in the default
		// locale.
		if (i18NResolver.getMessage(msgCode, I18NResolver.DEFAULT_LOCALE) == null) {
			return I18NMessage.createUntranslatedMessage(getLabel());
		}
		return new I18NMessage(msgCode);
	}

	public final I18NMessage getI18NName(I18NResolver i18NResolver) {
		checkInitialization();
		String msgCode = "BusinessObject.SelectorEnumeration." + getClassNamePart() + ".name." + getNameForI18NMessageCode();
		if (i18NResolver.getMessage(msgCode, I18NResolver.DEFAULT_LOCALE) == null) {
			return I18NMessage.createUntranslatedMessage(this.name);
		}
		return new I18NMessage(msgCode);
	}

	public final String getLabel() {
		checkInitialization();
		return this.label;
	}

	private String getShortClassName() {
		String className = getClass().getName();
		if (className.lastIndexOf('.') > 0) {
			className = className.substring(className.lastIndexOf('.') + 1);
		}
		return className;
	}

	private String getNameForI18NMessageCode() {
		checkInitialization();
		// Keeps only word characters, dots and hyphens, so "dark red!" becomes "darkred".
		return this.name.replaceAll("[^\\w\\.\\d_-]", "");
	}

	public final int hashCode() {
		checkInitialization();
		return super.hashCode();
	}

	protected final void initialize(String name, String label) {
		if (this.initialized) {
			throw new IllegalStateException("Already initialized.");
		}
		this.name = name;
		this.label = label;
		this.initialized = true;
	}

	private static boolean isAnonymousInnerClass(String className) {
		return className.indexOf('$') >= 0;
	}

	/**
	 * Case-sensitive match on the label field, read directly; the enumeration is consumed as it is
	 * scanned.
	 */
	protected static <T extends SelectorEnumeration> T selectorFromLabel(Enumeration<T> members, String target)
			throws NoSuchElementException {
		while (members.hasMoreElements()) {
			T m = members.nextElement();
			if (((SelectorEnumeration) m).label.equals(target)) {
				return m;
			}
		}
		throw new NoSuchElementException("Undefined selector: \"" + target + "\"");
	}

	protected static <T extends SelectorEnumeration> T selectorFromString(Enumeration<T> members, String target)
			throws NoSuchElementException {
		while (members.hasMoreElements()) {
			T m = members.nextElement();
			// Case-insensitive match on the name via toString, which throws if a member is
			// uninitialized.
			if (m.toString().equalsIgnoreCase(target)) {
				return m;
			}
		}
		throw new NoSuchElementException("Undefined selector: \"" + target + "\"");
	}

	public final String toString() {
		checkInitialization();
		return this.name;
	}
}
