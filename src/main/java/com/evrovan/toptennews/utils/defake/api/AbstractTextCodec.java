/*
 * Wraps a subclass's byte-level encode with string helpers: the text is turned into UTF-8 bytes
 * and encoded, and encodeToText reads the result back as UTF-8. Null input, or a null from encode,
 * gives null.
 */
package com.evrovan.toptennews.utils.defake.api;

import java.io.UnsupportedEncodingException;

public abstract class AbstractTextCodec {

	protected static String charset = "utf-8";

	public final byte[] encodeToBytes(String text) {
		if (text != null) {
			try {
				return this.encode(text.getBytes(charset));
			} catch (UnsupportedEncodingException e) {
				// impossible
			}
		}
		return null;
	}

	public final String encodeToText(String text) {
		if (text != null) {
			try {
				byte[] buffer = encodeToBytes(text);
				// Encoded bytes that aren't valid UTF-8 become replacement characters in the
				// returned string.
				return buffer != null ? new String(buffer, charset) : null;
			} catch (UnsupportedEncodingException e) {
				// impossible
			}
		}

		return null;
	}

	public abstract byte[] encode(byte[] data);
}
