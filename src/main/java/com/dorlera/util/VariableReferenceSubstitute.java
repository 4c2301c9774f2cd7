package com.dorlera.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Recursive property variable reference substitution is supported.
 *
 * <p>System property references are properties preceded by <code>${sys:</code> and environment variable references
 * preceded by <code>${env:</code>.</p>
 *
 * <p>Substitution is two-phase, as follows:</p>
 *
 * <p>The initialization phase reads property names and values, parses the values, and builds a Hashtable of
 * ConfigurationItem lists for each property.</p>
 *
 * <p>The Process phase processes the property as follows.</p>
 *
 * <ol><li>Resolve system and environment variable reference.</li>
 *
 * <li>Check each property variable reference, and resolve the value if we can resolve all. If we can not resolve all,
 * check properties with level-0.</li>
 *
 * <li>Check the other properties that have found out all property variable references.</li>
 *
 * <li>Check recursive property references of each property one by one. Do not assume the property order or that the
 * properties will appear in order. Report value error or circular reference if undefined.</li></ol>
 *
 * @see ConfigurationItem
 * @see ConfigurationVariableReferenceItem
 */
public class VariableReferenceSubstitute {
	/**
	 * Holds circular reference groups, one sorted name set per group. A non-empty list stops
	 * write-back and ends with an exception.
	 */
	private final Collection<SortedSet<String>> circularReferencesArrayList = new ArrayList<>();
	private final Hashtable<String, String> resolvedHashtable = new Hashtable<>();
	private final Hashtable<String, List<ConfigurationItem>> property2ConfigurationItemsHashtable = new Hashtable<>();

	/** Reference to the properties being resolved. WARNING: resolved values are written back into these properties. */
	private Properties properties;

	/**
	 * A single parser is reused for every value through ReInit, so an instance must not run
	 * process concurrently.
	 */
	private final VariableReferenceParser parser = new VariableReferenceParser(new StringReader(""));

	/** Creates an instance. User must use {@link #setProperties(Properties)} to assign something to work against. */
	public VariableReferenceSubstitute() {
	}

	/**
	 * Creates an instance. @see {@link #setProperties(Properties)}.
	 *
	 * @param properties The properties to work against.
	 */
	public VariableReferenceSubstitute(final Properties properties) {
		if (properties == null) {
			throw new IllegalArgumentException("Null: Properties.");
		}
		this.properties = properties;
	}

	public void setProperties(final Properties properties) {
		if (properties == null) {
			throw new IllegalArgumentException("Null: Properties.");
		}
		this.properties = properties;
		// Clears state from a previous run so results do not leak between property sets.
		property2ConfigurationItemsHashtable.clear();
		resolvedHashtable.clear();
		circularReferencesArrayList.clear();
	}

	/**
	 * Processes the properties, replacing their values with the resolved ones.
	 */
	public void process() throws ParseException {
		if (properties == null) {
			throw new IllegalArgumentException("Null: Properties, please set properties.");
		}
		// The order is required. References need parsed items, selection needs the sys/env and
		// defined flags, and resolution needs the selection marks.
		initialize();
		processSystemAndEnvironmentReference();
		processUndefinedVariableReferenceAndSelectItems();
		resolvePropertyVariableReference();
	}

	/**
	 * Parses each property value into a sequence of ConfigurationItem.
	 * @throws ParseException
	 */
	private void initialize() throws ParseException {
		// The key and value casts throw ClassCastException for non-String entries.
		for (final Map.Entry<Object,Object> propertyNameAndValuePair : properties.entrySet()) {
			final String propertyName = (String) propertyNameAndValuePair.getKey();
			final String propertyValue = (String) propertyNameAndValuePair.getValue();
			// The value is terminated with a newline for the parser.
			parser.ReInit(new StringReader(propertyValue + "\n"));
			final List<ConfigurationItem> configurationItemList = parser.process();
			if (configurationItemList != null) {
				property2ConfigurationItemsHashtable.put(propertyName, configurationItemList);
			}
		}
	}

	/**
	 * Processes system/environment variable references.
	 */
	private void processSystemAndEnvironmentReference() {
		for (final Map.Entry<String, List<ConfigurationItem>> property2ConfigurationItemsPair : property2ConfigurationItemsHashtable.entrySet()) {
			final String propertyName = property2ConfigurationItemsPair.getKey();
			final List<ConfigurationItem> configurationItemsList = property2ConfigurationItemsPair.getValue();
			ConfigurationVariableReferenceItem cvri;
			for (final ListIterator<ConfigurationItem> itCi = configurationItemsList.listIterator();itCi.hasNext();) {
				final ConfigurationItem ci = itCi.next();
				if (ci instanceof ConfigurationVariableReferenceItem) {
					cvri = (ConfigurationVariableReferenceItem) ci;
					// Process property reference ${xxx}.
					if ((cvri.getNamespace().length() == 0) && properties.containsKey(cvri.getIdentifier())) {
						cvri.setDefined(true);
					// Process system reference ${sys:xxx}.
					} else if (cvri.getNamespace().equalsIgnoreCase(VariableReferenceParserConstants.tokenImage[VariableReferenceParserConstants.SYSTEM_NAMESPACE].replace("\"", ""))) {
						resolveSystemOrEnvironmentVariableReference(cvri, true);
					// Process environment reference ${env:xxx}.
					} else if (cvri.getNamespace().equalsIgnoreCase(VariableReferenceParserConstants.tokenImage[VariableReferenceParserConstants.ENVIRONMENT_NAMESPACE].replace("\"", ""))) {
						resolveSystemOrEnvironmentVariableReference(cvri, false);
					// Unknown namespace, mark undefined.
					} else {
						flagUndefinedVariableReferenceItem(cvri);
					}
				// No reference to resolve, just put the resolvedHashtable.
				} else if ((ci.getLevel() == 0) && (configurationItemsList.size() == 1)) {
					putIntoResolvedHashtable(propertyName, ci);
				}
			}
		}
	}

	/**
	 * Resolves system or environment references immediately.
	 *
	 * @param cvri The reference to resolve.
	 * @param isSystemNamespace True for a system property, false for an environment variable.
	 */
	private void resolveSystemOrEnvironmentVariableReference(final ConfigurationVariableReferenceItem cvri, final boolean isSystemNamespace) {
		// An empty identifier after sys: or env: throws at once instead of being treated as
		// undefined.
		if ((cvri.getIdentifier() != null) && (cvri.getIdentifier().length() != 0)) {
			final String systemOrEnvironmentVariable;
			if (isSystemNamespace) {
				systemOrEnvironmentVariable = System.getProperty(cvri.getIdentifier());
			} else {
				systemOrEnvironmentVariable = System.getenv(cvri.getIdentifier());
			}
			cvri.setValue(systemOrEnvironmentVariable);
			if (systemOrEnvironmentVariable == null) {
				flagUndefinedVariableReferenceItem(cvri);
			} else {
				// Key is namespace plus identifier, e.g. "sys:user.home". This cannot collide with
				// a property named "user.home".
				putIntoResolvedHashtable(cvri.getNamespace() + cvri.getIdentifier(), cvri);
			}
		} else {
			final String strErrorMessage = "Null namespace value: " + cvri.getNamespace() + " for: " + cvri.getIdentifier() + "\n";
			throw new IllegalArgumentException(strErrorMessage);
		}
	}

	/**
	 * Flags variable reference undefined.
	 *
	 * @param cvri
	 */
	private static void flagUndefinedVariableReferenceItem(final ConfigurationVariableReferenceItem cvri) {
		cvri.setProcessed(true);
		cvri.setDefined(false);
	}

	/**
	 * Puts configuration into resolvedHashtable with key of given property name.
	 *
	 * @param propertyName
	 * @param ci
	 */
	private void putIntoResolvedHashtable(final String propertyName, final ConfigurationItem ci) {
		if (ci instanceof ConfigurationVariableReferenceItem) {
			// Just resolved, set processed true.
			((ConfigurationVariableReferenceItem) ci).setProcessed(true);
			((ConfigurationVariableReferenceItem) ci).setDefined(true);
		}
		putIntoResolvedHashtable(propertyName, ci.getValue());
	}

	/**
	 * Puts value into resolvedHashtable with key of given property name.
	 *
	 * @param propertyName
	 * @param resolvedValue
	 */
	private void putIntoResolvedHashtable(final String propertyName, final String resolvedValue) {
		resolvedHashtable.put(propertyName, resolvedValue);
	}

	/**
	 * Marks undefined or levels at ci list and select each item of the first complete property if existing.
	 */
	private void processUndefinedVariableReferenceAndSelectItems() {
		for (final Map.Entry<String, List<ConfigurationItem>> property2ConfigurationItemsPair : property2ConfigurationItemsHashtable.entrySet()) {
			final String propertyName = property2ConfigurationItemsPair.getKey();
			if (!resolvedHashtable.containsKey(propertyName)) {
				String undefinedStringValue = "";
				boolean flagUndefined = false;
				boolean done = false;
				int nextSelectedLevel = 0;
				ConfigurationItem previousCi = null;
				final List<ConfigurationItem> configurationItemsList = property2ConfigurationItemsPair.getValue();
				for (final ListIterator<ConfigurationItem> iterator = configurationItemsList.listIterator(); iterator.hasNext();) {
					final ConfigurationItem ci = iterator.next();
					// Once an item is selected, each following non-reference item at a shallower
					// level is selected too.
					if ((ci != null) && (previousCi != null) && previousCi.isSelected()) {
						if (!(ci instanceof ConfigurationVariableReferenceItem) && (ci.getLevel() < previousCi.getLevel())) {
							ci.setSelected(true);
						}
					}
					// A later reference no deeper than the selected one stands in a selected default, so it is
					// checked and selected the same way.
					if (done && (ci instanceof ConfigurationVariableReferenceItem) && (ci.getLevel() <= previousCi.getLevel())) {
						done = false;
					}
					if (!done) {
						// Given level-0 hasn't been reached, check variable reference.
						// First check undefined level-0.
						if (ci.getLevel() == 0) {
							done = false;
							if (flagUndefined) {
								// Reaching level 0 while an undefined reference is pending means
								// no alternative was found, so the property fails.
								throw new UndefinedPropertyException(propertyName, undefinedStringValue);
							}
						}
						else if ((previousCi != null) && (ci.getLevel() > previousCi.getLevel())) {
							// After an undefined reference, a non-reference item exactly one level
							// deeper is selected as its fallback.
							if (flagUndefined && !(ci instanceof ConfigurationVariableReferenceItem) && (ci.getLevel() == previousCi.getLevel() + 1)) {
								ci.setSelected(true);
							}
							flagUndefined = false;
						}
						// Continue for undefined or not done.
						if (ci instanceof ConfigurationVariableReferenceItem) {
							final ConfigurationVariableReferenceItem cvri = (ConfigurationVariableReferenceItem) ci;
							if (cvri.isProcessed() && !cvri.isDefined()) {
								undefinedStringValue = cvri.getIdentifier();
								flagUndefined = true;
							}
							else if (cvri.isDefined()) {
								cvri.setSelected(true);
								done = true;
								flagUndefined = false;
								// The item one level above a defined reference is selected with
								// it.
								if ((previousCi != null) && (previousCi.getLevel() == cvri.getLevel() - 1)) {
									previousCi.setSelected(true);
								}
								nextSelectedLevel = cvri.getLevel() - 1;
							}
						}
					}
					else {
						if ((ci.getLevel() == nextSelectedLevel) && !(ci instanceof ConfigurationVariableReferenceItem)) {
							ci.setSelected(true);
							nextSelectedLevel = 0;
						}
						// Level 0 starts a new segment, so all per-segment state is reset.
						if (ci.getLevel() == 0) {
							flagUndefined = false;
							done = false;
							nextSelectedLevel = 0;
							undefinedStringValue = "";
						}
						// The previous item stays the last one seen before the defined reference.
						continue;
					}
					previousCi = ci;
				}
			}
		}
	}

	/**
	 * <p>Resolves property variable reference with attributes.</p>
	 *
	 * <p>For a complete property, resolve reference by getting the value or resolved value.</p>
	 *
	 * <p>For an incomplete property, try to find nested reference to other property and resolve it before analyze
	 * whether the incomplete property is static or defined or undefined variable reference or eventually a circular
	 * reference exists:</p>
	 *
	 * <ul><li>For static, just save it into property.</li>
	 *
	 * <li>For defined, try resolve recursively until get the value of level-0 property.</li>
	 *
	 * <li>For a circular reference, put the names into a group; all groups are reported at the end.</li></ul>
	 */
	private void resolvePropertyVariableReference() {
		final Set<String> checkedPropertyNames = new HashSet<>();
		String resolvedValue, found;
		SortedSet<String> sameGroupCircularReferenceTreeSet = null;
		ConfigurationItem ci;
		
		for (final Map.Entry<String, List<ConfigurationItem>> property2ConfigurationItemsPair : property2ConfigurationItemsHashtable.entrySet()) {
			final String propertyName = property2ConfigurationItemsPair.getKey();
			final List<ConfigurationItem> configurationItemsList = property2ConfigurationItemsPair.getValue();
			// Initialize object for recursive method calls.
			final ListIterator<ConfigurationItem> it = configurationItemsList.listIterator();
			sameGroupCircularReferenceTreeSet = null;
			checkedPropertyNames.clear();
			checkedPropertyNames.add(propertyName);
			// If not already processed in a different group, initialize sameGroupCircularReferenceTreeSet
			// because we will keep checking even after we find out a circular reference exists.
			if (!isAlreadyCircularReferenceProperty(propertyName)) {
				sameGroupCircularReferenceTreeSet = new TreeSet<>();
			}
			resolvedValue = "";
			while (it.hasNext()) {
				ci = it.next();
				if ((found = findPropertyNameValue(ci, new HashSet<>(checkedPropertyNames), sameGroupCircularReferenceTreeSet)) != null) {
					resolvedValue += found;
				} else {
					// Unresolved item: the property belongs to a circular reference group.
					if (sameGroupCircularReferenceTreeSet != null) {
						sameGroupCircularReferenceTreeSet.add(propertyName);
					}
				}
			}
			// Write-back stops once any cycle is known. Properties before the first cycle may
			// already have been rewritten.
			if (circularReferencesArrayList.isEmpty()) {
				putIntoResolvedHashtable(propertyName, resolvedValue);
				// Reset value of the property under test.
				resetProperty(propertyName, resolvedValue);
			}
			// Add into the list after each group checking.
			if ((sameGroupCircularReferenceTreeSet != null) && !sameGroupCircularReferenceTreeSet.isEmpty()) {
				circularReferencesArrayList.add(sameGroupCircularReferenceTreeSet);
			}
		}
		// Report all circular references.
		if (!circularReferencesArrayList.isEmpty()) {
			throw new CircularReferenceException(circularReferencesArrayList);
		}
	}

	/**
	 * Gets the value of a ConfigurationItem.
	 *
	 * @param ci
	 * @param checkedPropertyNames
	 * @param sameGroupCircularReference
	 * @return Returns {@code null} for circular reference exists.
	 */
	private String findPropertyNameValue(final ConfigurationItem ci, final Set<String> checkedPropertyNames, final SortedSet<String> sameGroupCircularReference) {
		String found = "";
		ConfigurationVariableReferenceItem cvri;
		
		if ((ci instanceof ConfigurationVariableReferenceItem) && ci.isSelected()) {
			cvri = (ConfigurationVariableReferenceItem) ci;
			if (cvri.getNamespace().length() == 0) {
				// Revisiting a name on the current chain, such as a → b → a, is reported as a
				// cycle.
				if (checkedPropertyNames.contains(cvri.getIdentifier())) {
					// Circular reference exists.
					return null;
				} else {
					checkedPropertyNames.add(cvri.getIdentifier());
				}
			}
		}
		// A selected item that has a value is returned as is. Unselected items add nothing.
		if ((ci.getValue() != null) && ci.isSelected()) {
			return ci.getValue();
		} else if ((ci instanceof ConfigurationVariableReferenceItem) && ci.isSelected()) {
			cvri = (ConfigurationVariableReferenceItem) ci;
			if (resolvedHashtable.containsKey(cvri.getIdentifier())) {
				return resolvedHashtable.get(cvri.getIdentifier());
			} else {
				if (isAlreadyCircularReferenceProperty(cvri.getIdentifier())) {
					// Circular reference exists.
					return null;
				} else {
					// This may be null if the reference was marked defined but its value produced
					// no parse list, which would fail in the loop below.
					final Collection<ConfigurationItem> configurationItems = property2ConfigurationItemsHashtable.get(cvri.getIdentifier());
					String found4thisItem;
					// Resolve the referenced property recursively.
					for (final ConfigurationItem ciRecursive : configurationItems) {
						if ((found4thisItem = findPropertyNameValue(ciRecursive, new HashSet<>(checkedPropertyNames), sameGroupCircularReference)) != null) {
							found += found4thisItem;
						} else {
							if (sameGroupCircularReference != null) {
								sameGroupCircularReference.add(cvri.getIdentifier());
							}
							return null;
						}
					}
					// Cache the resolved value on the reference.
					cvri.setValue(found);
				}
			}
		}
		return found;
	}

	/**
	 * Resets value of a complete property.
	 *
	 * @param propertyName
	 * @param resolvedValue
	 */
	private void resetProperty(final String propertyName, final String resolvedValue) {
		properties.put(propertyName, resolvedValue);
	}

	/**
	 * Identifies whether a property had a circular reference.
	 *
	 * @param propertyName
	 * @return True if the property belongs to a known circular reference group.
	 */
	private boolean isAlreadyCircularReferenceProperty(final String propertyName) {
		boolean isCircularReference = false;
		for (final Iterator<SortedSet<String>> iterator = circularReferencesArrayList.iterator(); iterator.hasNext();) {
			final SortedSet<String> chain = iterator.next();
			if (chain.contains(propertyName)) {
				isCircularReference = true;
				break;
			}
		}
		return isCircularReference;
	}
}
