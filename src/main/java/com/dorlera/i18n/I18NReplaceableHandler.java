/*
 * Chooses the object that replaces an I18NReplaceable parameter before formatting.
 */
package com.dorlera.i18n;

import java.text.Format;
import java.util.Locale;

public interface I18NReplaceableHandler {
	Object substitute(I18NReplaceableHandler topMostHandler, I18NReplaceable replaceable, Locale locale, Format format);
}
