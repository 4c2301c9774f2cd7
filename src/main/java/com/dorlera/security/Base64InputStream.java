package com.dorlera.security;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.Base64;

/**
 * Decodes the Base64 text read from another stream, in one line or broken into lines.
 */
public class Base64InputStream extends FilterInputStream {
	/**
	 * Creates an instance.
	 *
	 * @param in The stream of encoded text.
	 */
	public Base64InputStream(final InputStream in) {
		// The MIME decoder skips line separators, so wrapped and unwrapped text both decode.
		super(Base64.getMimeDecoder().wrap(in));
	}
}
