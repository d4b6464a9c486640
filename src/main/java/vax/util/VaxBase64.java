/*
 * Encodes a string to Base64 through libGDX's Base64Coder.
 */
package vax.util;

import com.badlogic.gdx.utils.Base64Coder;

/**
 * Base64 with the standard alphabet.
 */
public class VaxBase64 {

	public static String encodeString(final String s) {
		return Base64Coder.encodeString(s);
	}

	private VaxBase64() {
		throw new UnsupportedOperationException();
	}
}
