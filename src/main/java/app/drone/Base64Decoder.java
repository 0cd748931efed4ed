package app.drone;

import android.util.Base64;

/** Decodes Base64 text (keys and signatures); text that is not Base64 throws ConfigException. */
public final class Base64Decoder {
	private Base64Decoder() {
	}

	public static byte[] decode(String text) throws ConfigException {
		try {
			return Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			// Callers only need to catch ConfigException. Just the message is passed on, not the
			// cause.
			throw new ConfigException(e.getMessage());
		}
	}
}
