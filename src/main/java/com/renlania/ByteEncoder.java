/*
 * Encodes bytes as single-line Base64, with no wrapping newlines.
 */
package com.renlania;

import android.util.Base64;

final class ByteEncoder {

	static String encode(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
