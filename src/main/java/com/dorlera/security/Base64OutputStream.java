package com.dorlera.security;

import java.io.FilterOutputStream;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Base64-encodes what is written to it. Closing the stream writes the final padding.
 */
public class Base64OutputStream extends FilterOutputStream {
	/**
	 * Creates an instance.
	 *
	 * @param out The stream that receives the encoded text.
	 * @param lineBreaks True to break the encoded text into MIME lines, false for one line.
	 */
	public Base64OutputStream(final OutputStream out, final boolean lineBreaks) {
		// The MIME encoder breaks lines every 76 characters with CRLF, while the basic encoder
		// writes no line breaks.
		super((lineBreaks ? Base64.getMimeEncoder() : Base64.getEncoder()).wrap(out));
	}
}
