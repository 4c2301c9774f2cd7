package com.dorlera.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Serves http: and https: system ids from the classpath resource named by the URL's path, so that
 * <code>http://any.host/dtd/note.dtd</code> is read from the resource <code>dtd/note.dtd</code> with no network.
 * Any other id, or one with no such resource, is left to the parser's default.
 */
public class HTTPToClassPathResolver implements EntityResolver {
	@Override
	public InputSource resolveEntity(final String publicId, final String systemId) throws IOException {
		// The match ignores case. Returning null makes the SAX parser fall back to its own
		// resolution.
		if ((systemId == null) || !systemId.matches("(?i)https?:.*")) {
			return null;
		}
		// getPath leaves out the query and fragment. The leading slash is dropped because
		// class-loader resource names take none.
		final String path = new URL(systemId).getPath().replaceFirst("^/", "");
		final InputStream stream = HTTPToClassPathResolver.class.getClassLoader().getResourceAsStream(path);
		if (stream == null) {
			return null;
		}
		final InputSource source = new InputSource(stream);
		// Keeping the original system id lets relative references inside the entity resolve
		// against the URL.
		source.setSystemId(systemId);
		return source;
	}
}
