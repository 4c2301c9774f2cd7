/*
 * Routes each I18NReplaceable parameter during formatting: nested I18NMessages are formatted
 * recursively by the resolver, with the same top-most handler passed along, and other replaceables
 * supply their own replacement through replaceObjectForI18N.
 */
package com.dorlera.i18n;

import java.text.Format;
import java.util.Locale;

public class DefaultI18NReplaceableHandler implements I18NReplaceableHandler {

	private final I18NResolver i18NResolver;

	DefaultI18NReplaceableHandler(I18NResolver i18NResolver) {
		this.i18NResolver = i18NResolver;
	}

	@Override
	public Object substitute(I18NReplaceableHandler topMostHandler, I18NReplaceable replaceable, Locale locale, Format format) {
		if (replaceable instanceof I18NMessage) {
			return this.i18NResolver.formatMessage(topMostHandler, (I18NMessage) replaceable, locale);
		}

		return replaceable.replaceObjectForI18N(locale, format);
	}

}
