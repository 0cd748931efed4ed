package app.drone;

import android.content.SharedPreferences;
import android.util.Log;

import support.PreferenceCipher;

/**
 * Reads licence and purchase values that are kept encrypted in shared preferences. A value that is
 * missing, or that does not decrypt on this device, reads as its default.
 */
public final class ObfuscatedPreferences {
	private SharedPreferences preferences;
	private PreferenceCipher cipher;

	public ObfuscatedPreferences(SharedPreferences preferences, PreferenceCipher cipher) {
		this.preferences = preferences;
		this.cipher = cipher;
	}

	private String getString(String key) {
		String stored = preferences.getString(key, null);
		if (stored == null) {
			return null;
		}
		// The same key is used to encrypt and decrypt. A null result counts as missing and reads
		// as the default.
		String value = cipher.decrypt(stored, key);
		if (value == null) {
			Log.w("ARDrone Flight Prefs", "Unreadable value for " + key);
		}
		return value;
	}

	public boolean getBoolean(String key, Boolean defValue) {
		String value = getString(key);
		// Anything other than "true", ignoring case, reads as false. defValue must not be null
		// when the value is missing.
		return value != null ? Boolean.parseBoolean(value) : defValue.booleanValue();
	}

	public long getLong(String key) {
		String value = getString(key);
		try {
			// Missing, unreadable and non-numeric values all read as 0.
			return value != null ? Long.parseLong(value) : 0L;
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	public Boolean getFlag(String key) {
		return Boolean.valueOf(getBoolean(key, Boolean.FALSE));
	}

	// Written only by the licence check (BillingUpdate.checkLicence)
	public void putBoolean(String key, boolean value) {
		// commit writes synchronously and returns only after the write is done.
		preferences.edit().putString(key, cipher.encrypt(String.valueOf(value), key)).commit();
	}

	public void putLong(String key, long value) {
		preferences.edit().putString(key, cipher.encrypt(String.valueOf(value), key)).commit();
	}
}
