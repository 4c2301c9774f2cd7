package com.dorlera.i18n;

import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class I18NResolver {

	
  private static final String DEFAULT_LOCALE_TAG = "en-US";

  public static final Locale DEFAULT_LOCALE = LocaleUtil.getLocale(DEFAULT_LOCALE_TAG);

  private static final Logger logger = Logger.getLogger(I18NResolver.class);

  private final ResourceBundle.Control control;

  public I18NResolver(ResourceBundle.Control control) {
    this.control = control;
  }

  public String formatMessage(I18NMessage message, Locale locale) {
    I18NReplaceableHandler defaultI18NReplaceableHandler = getDefaultI18NReplaceableHandler();

    // Now delegate to method that allows an I18NReplaceableHandler to be injected
    // and followed recursively
    return formatMessage(defaultI18NReplaceableHandler, message, locale);
  }

  public String formatMessage(I18NReplaceableHandler handler, I18NMessage message, Locale locale) {

    Object[] parameters = message.getParameters();
    // first take care of untranslated, return raw string argument
    if (message.isUntranslated()) {
      // Untranslated messages skip bundle lookup, formatting and bidi markup; the first parameter
      // must be a String, and none yields an empty string.
      return parameters.length > 0 ? (String) parameters[0] : "";
    }
    
    // Now look up message from locale
    String resourceMessage = extractMessageFromBundleWithDefault(message, locale);

    // Now format the parameters into the message by creating the list of args
    // with the replacement objects
    ExtendedMessageFormat formatter = new ExtendedMessageFormat(resourceMessage, locale);

    ExtendedMessageFormat.ArgumentFormat[] argumentFormats = formatter.getArgumentFormats();

    // Substitutes go into a copy, so the message's cached parameter array stays unchanged.
    Object[] updatedParams = Arrays.copyOf(parameters, parameters.length);

    for (ExtendedMessageFormat.ArgumentFormat argumentFormat : argumentFormats) {
      int argumentNumber = argumentFormat.getArgumentNumber();

      // A pattern may name more arguments than were supplied; MessageFormat prints those as "{n}".
      if (argumentNumber < parameters.length
          && parameters[argumentNumber] instanceof I18NReplaceable) {

        I18NReplaceable param = (I18NReplaceable) parameters[argumentNumber];

        Object obj = handler.substitute(handler, param, locale, argumentFormat.getFormat());
        updatedParams[argumentNumber] = obj;
        
      }
    }
    
    // Markup added to the pattern in extractMessageFromBundle is stripped by the bidify below,
    // which redoes it over the whole formatted text.
    String result = formatter.format(updatedParams);

    // add bidi markup for right-to-left locales
    result = BidiText.bidify(result, locale);
    
    return result;
  }

  private String extractMessageFromBundleWithDefault(I18NMessage message,
      Locale locale) {
    try {
      return extractMessageFromBundle(message, locale);
    } catch (MissingResourceException ex) {
      // This text becomes the pattern; its single quotes survive because ExtendedMessageFormat
      // treats them literally.
      String msg = "Could not find message for code '" + message.getCode() + "'.";
      logger.warn(msg, ex);
      return msg;
    }
  }

  private String extractMessageFromBundle(I18NMessage message, Locale locale)
      throws MissingResourceException {
    String systemDomain = message.getSystemDomain();
    
    // The part before the first dot names the bundle and the rest is the key; either missing
    // raises MissingResourceException.
    ResourceBundle resourceBundle = ResourceBundle.getBundle(systemDomain,
        locale, control);

    String value = resourceBundle.getString(message.getMessageKey());

    // add bidi markup for right-to-left locales
    value = BidiText.bidify(value, locale);
    
    return value;
  }

  /**
   * Returns the bidified pattern without formatting, or null if the bundle or key is missing.
   */
  public String getMessage(String messageCode, Locale locale) {
    try {
      return extractMessageFromBundle(new I18NMessage(messageCode), locale);
    } catch (MissingResourceException ex) {
      return null;
    }
  }

  /** Returns the fully translated version of the given I18NMessage, translated into the 
   * English (US) locale. This is useful where the client does not have a current locale, or for advanced 
   * cases where the translated string is needed to build some composite string message.
   * @param message The message which should be translated to the default locale. */
  public String formatDefaultMessage(I18NMessage message) {
    return formatMessage(message, Locale.US);
  }

  // Returns a default handler that could be injected
  public I18NReplaceableHandler getDefaultI18NReplaceableHandler() {
    return new DefaultI18NReplaceableHandler(this);
  }

}
