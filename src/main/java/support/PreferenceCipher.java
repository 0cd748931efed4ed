package support;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the licence and purchase values kept in shared preferences, with an AES key derived
 * from the salt, the preference file's name and the device id, so the values read back only on
 * the device that wrote them. Each value is bound to its key name.
 */
public final class PreferenceCipher {
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private final SecretKey key;

    public PreferenceCipher(byte[] salt, String appId, String deviceId) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // The password is appId followed by deviceId, so a different id gives a different key
            // and values written before stop decrypting. A key length of 256 bits gives an AES-256
            // key.
            PBEKeySpec spec = new PBEKeySpec((appId + deviceId).toCharArray(), salt, 1024, 256);
            key = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
        } catch (Exception e) {
            throw new RuntimeException("Preference key setup failed", e);
        }
    }

    public String encrypt(String value, String name) {
        try {
            // A fresh random IV on every call means encrypting one value twice gives different
            // strings, so stored strings cannot be compared to match values.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            // The name is sealed inside the ciphertext. Decrypt checks it, so a value copied under
            // another key reads back as null.
            byte[] data = cipher.doFinal((name + "=" + value).getBytes("UTF-8"));
            // Layout is the 16-byte IV, then the ciphertext. Decrypt splits at offset 16.
            byte[] out = new byte[iv.length + data.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(data, 0, out, iv.length, data.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException("Preference encrypt failed", e);
        }
    }

    /** The value stored under name, or null when it does not decrypt or belongs to another name. */
    public String decrypt(String stored, String name) {
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(CIPHER);
            // Input shorter than 16 bytes, or not Base64, throws and ends as null.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
            String text = new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
            String prefix = name + "=";
            return text.startsWith(prefix) ? text.substring(prefix.length()) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
