/*
 * Reads the properties file named by the first argument, resolves the variable references in its
 * values, and prints every property sorted by key. It then builds a nested I18NMessage from the
 * resolved app.title and app.home, passes it through its string form, and formats the copy for US
 * English and for Arabic. Last, it prints app.release in three renderings. Substitution has to
 * finish first, because the message and the release number read values that it rewrites in place.
 */
import com.dorlera.i18n.I18NMessage;
import com.dorlera.i18n.I18NResolver;
import com.dorlera.util.CircularReferenceException;
import com.dorlera.util.ParseException;
import com.dorlera.util.ReleaseNumber;
import com.dorlera.util.UndefinedPropertyException;
import com.dorlera.util.VariableReferenceSubstitute;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TreeMap;

/**
 * Resolves the properties file named on the command line, formats a message from the bundle beside it, and prints
 * the release number of the property app.release.
 */
public class Example {
	public static void main(final String[] args) throws Exception {
		final Properties properties = new Properties();
		try (InputStream in = new FileInputStream(args[0])) {
			properties.load(in);
		}
		try {
			// Replaces each value in the same Properties object, so later getProperty calls see
			// the resolved text.
			new VariableReferenceSubstitute(properties).process();
		} catch (UndefinedPropertyException | CircularReferenceException | ParseException ex) {
			System.out.println(ex.getClass().getSimpleName() + ": " + ex.getMessage());
			// Stops with status 1 so that no later step reads a value that still holds an
			// unresolved reference.
			System.exit(1);
		}
		System.out.println("Resolved properties:");
		// Copying into a TreeMap sorts the keys, so the listing has the same order on every run.
		new TreeMap<>(properties).forEach((key, value) -> System.out.println("  " + key + "=" + value));

		// The message travels as a string, the way it would between two programs.
		final I18NMessage message = new I18NMessage("messages.welcome", properties.getProperty("app.title"),
			new GregorianCalendar(2016, Calendar.OCTOBER, 1).getTime(),
			new I18NMessage("messages.home", properties.getProperty("app.home")));
		final I18NMessage received = I18NMessage.deserializeFromString(message.serializeToString());
		// Restricts bundle lookup to .properties files and excludes class-based bundles.
		final I18NResolver resolver = new I18NResolver(ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));
		System.out.println("Message (en-US): " + resolver.formatMessage(received, Locale.US));
		// For a right-to-left locale the resolver wraps left-to-right runs in embedding marks, as
		// I18NResolverTest expects.
		System.out.println("Message (ar):    " + resolver.formatMessage(received, new Locale("ar")));

		// Throws IllegalArgumentException if app.release is missing, because the constructor
		// rejects a null string.
		final ReleaseNumber release = new ReleaseNumber(properties.getProperty("app.release"));
		System.out.println("Release:           " + release);
		System.out.println("Release (padded):  " + release.toString(ReleaseNumber.Format.PADDED));
		// With false the micro field may be written in a compressed form; for 1.17.1610.1 the
		// tests expect 001.017.994.001.
		System.out.println("Release directory: " + release.toReleaseDirectoryString(false));
	}
}
