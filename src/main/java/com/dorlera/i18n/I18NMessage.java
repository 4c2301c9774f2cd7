/*
 * Carries a message code and format parameters, and converts to and from a prefixed Base64 string
 * of its Java serialized form. The parameters are serialized to bytes when the message is built,
 * and only those bytes travel with the message. After deserialization, getParameters rebuilds the
 * objects on its first call and caches them. Both reading paths resolve only a fixed set of
 * classes.
 */
package com.dorlera.i18n;

import com.dorlera.security.Base64InputStream;
import com.dorlera.security.Base64OutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.text.Format;
import java.util.Date;
import java.util.Locale;

public class I18NMessage implements I18NReplaceable, Serializable {

  private static final long serialVersionUID = 5683328259364951516L;

  private static final Object[] EMPTY_PARAMS = new Object[0];

  /**
   * Marks strings produced by serializeToString; isSerializedString and deserializeFromString test
   * for it.
   */
  static final String SERIALIZED_STRING_PREFIX = "I18NMessageSerializedString:";

  public static final String MESSAGE_CODE_SYSTEM_UNTRANSLATED_1_PARAM = "System.untranslated-1-param";

  /**
   * Code of the message deserializeFromString returns on failure, carrying the exception text as
   * its only parameter.
   */
  public static final String MESSAGE_CODE_SYSTEM_CANNOT_DESERIALIZE = "System.I18NMessage.cannot-deserialize";

  private String code;
  /**
   * Left out of the serialized form, so after deserialization it is null until getParameters
   * restores it.
   */
  private transient Object[] parameters;
  /**
   * Snapshot of the parameters taken at construction; null when there are no parameters.
   */
  private byte[] serializedParameters;

  public I18NMessage(String code, Object... parameters) {
    this.code = code;
    this.parameters = parameters;
    // With no parameters nothing is stored, and a deserialized copy then gets the shared empty
    // array.
    if (parameters.length > 0) {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream(parameters.length * 4);
      try {
        ObjectOutputStream serializedStream = new ObjectOutputStream(byteStream);
        serializedStream.writeObject(parameters);
        serializedStream.close();
        serializedParameters = byteStream.toByteArray();
      } catch (IOException e) {
        // A parameter that is not Serializable makes writeObject throw, so construction fails.
        throw new IllegalArgumentException("Unable to serialize parameters", e);
      }
    }
  }

  /** Creates a new I18NMessage that will print as untranslated by the I18N subsystem.
   * @param text The text to be shown untranslated. */
  public static I18NMessage createUntranslatedMessage(String text) {
    return new I18NMessage(MESSAGE_CODE_SYSTEM_UNTRANSLATED_1_PARAM, text);
  }

  public String getCode() {
    return code;
  }

  /* The parameters are transient; after this message has been deserialized they are
   * restored lazily from their own serialized form, which may hold only arrays, primitives, strings, booleans,
   * characters, numbers, dates and I18NReplaceables. */
  public Object[] getParameters() {
    if (parameters == null) {
      if (serializedParameters == null) {
        parameters = EMPTY_PARAMS;
      } else {
        try {
          ObjectInputStream deserializedStream = new ObjectInputStream(
              new ByteArrayInputStream(serializedParameters)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
              Class<?> cls = super.resolveClass(desc);
              // Arrays are checked by component type, so the Object[] wrapper passes through the
              // Object.class case.
              Class<?> type = cls.isArray() ? cls.getComponentType() : cls;
              // For example, Integer and BigDecimal pass as Numbers and a nested I18NMessage
              // passes as an I18NReplaceable, while an ArrayList is refused.
              if (!type.isPrimitive() && type != Object.class && type != String.class && type != Boolean.class
                  && type != Character.class && !Number.class.isAssignableFrom(type)
                  && !Date.class.isAssignableFrom(type) && !I18NReplaceable.class.isAssignableFrom(type)) {
                throw new InvalidClassException(desc.getName(), "Unexpected class in serialized I18NMessage parameters");
              }
              return cls;
            }
          };
          parameters = (Object[]) deserializedStream.readObject();
          deserializedStream.close();
        } catch (Exception e) {
          // A refused class lands here too; parameters stays null, so each later call, toString
          // included, decodes again and fails the same way.
          throw new IllegalStateException("Cannot deserialize parameters", e);
        }
      }
    }
    return parameters;
  }

  @Override
  public Object replaceObjectForI18N(Locale locale, Format format) {
    // Returns itself; DefaultI18NReplaceableHandler checks for I18NMessage before calling this and
    // formats it recursively instead.
    return this;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("I18NMessage{code=");
    builder.append(code);
    builder.append(", params=[");
    String separator = "";
    for (Object param : getParameters()) {
      builder.append(separator);
      builder.append(param);
      separator = ", ";
    }
    builder.append("]}");
    return builder.toString();
  }

  public boolean isUntranslated() {
    return code.equals(MESSAGE_CODE_SYSTEM_UNTRANSLATED_1_PARAM);
  }

  public String getSystemDomain() {
    if (code.contains(".")) {
      return code.substring(0, code.indexOf('.'));
    } else {
      return code;
    }
  }

  public String getMessageKey() {
    // Text after the first dot, so A.b.c gives b.c; with no dot, indexOf gives -1 and the whole
    // code is returned, the same as getSystemDomain.
    return code.substring(code.indexOf('.') + 1, code.length());
  }

  public String serializeToString() {

    ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
    try {
      ObjectOutputStream oos = new ObjectOutputStream(new Base64OutputStream(baos, false));

      oos.writeObject(this);

      // Closing before reading baos pushes the object stream's buffered bytes through the encoder.
      oos.close();

      // ISO-8859-1 maps each byte to one char, and deserializeFromString reverses this with the
      // same charset.
      return SERIALIZED_STRING_PREFIX + baos.toString("ISO-8859-1");
    } catch (Exception e) {
      // Should never happen
      throw new IllegalArgumentException("Cannot serialize this I18NMessage", e);
    }
  }

  public static boolean isSerializedString(String serializedString) {
    return serializedString != null && serializedString.startsWith(SERIALIZED_STRING_PREFIX);
  }

  public static I18NMessage deserializeFromString(String serializedString) {
    try {
      // A null or unprefixed string throws here, but the catch below turns that into a
      // cannot-deserialize message too.
      if (!isSerializedString(serializedString)) {
        throw new IllegalArgumentException("Not a serialized string: " + serializedString);
      }

      serializedString = serializedString.substring(SERIALIZED_STRING_PREFIX.length());

      ByteArrayInputStream bais = new ByteArrayInputStream(serializedString.getBytes("ISO-8859-1"));
      Base64InputStream b64is = new Base64InputStream(bais);
      ObjectInputStream ois = new ObjectInputStream(b64is) {
        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
          Class<?> cls = super.resolveClass(desc);
          // A serialized I18NMessage holds only a String and a byte[]; parameter classes are
          // checked later, in getParameters.
          if (cls != String.class && cls != byte[].class && !I18NMessage.class.isAssignableFrom(cls)) {
            throw new InvalidClassException(desc.getName(), "Unexpected class in serialized I18NMessage");
          }
          return cls;
        }
      };

      // Any failure returns a cannot-deserialize message instead of throwing, with e.toString() as
      // its parameter.
      return (I18NMessage) ois.readObject();
    } catch (Exception e) {
      // return a message describing the failure instead of throwing
      return new I18NMessage(MESSAGE_CODE_SYSTEM_CANNOT_DESERIALIZE, e.toString());
    }
  }
}
