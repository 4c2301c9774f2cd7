package com.dorlera.i18n;

import java.io.Serializable;
import java.text.Format;
import java.util.Locale;

/**
 * Serializable because instances travel inside I18NMessage parameters, which are serialized when a
 * message is built and read back only if of this kind or a few plain value types.
 */
public interface I18NReplaceable extends Serializable {

  /** Return an Object that will, in the method's return context, be converted to a String for formatting by the I18N subsystem.
   * This would often be the {@code this} reference to the implementor of this interface, but the returned object in other cases
   * is often an object of the same semantic type, or in some cases an equivalent object of a another type (while ensuring the 
   * subsequent behavior of the method remains correct).
   * @param locale The target locale for the element that will eventually be formatted from the returned object.
   * @param format The suggested Format that will be used to format the ultimate result as a String. This parameter provides 
   * a hint to implementors of this method (most importantly of which are implementors of nested I18NReplaceables), as they may
   * not be aware directly of what ultimate type of formatting is being done. */
  public Object replaceObjectForI18N(Locale locale, Format format);
}
