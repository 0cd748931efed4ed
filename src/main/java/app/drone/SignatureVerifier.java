/*
 * Checks a Base64 signature over a string against a Base64 public key. verify rejects empty input,
 * parsePublicKey turns the key into a PublicKey, and verifySignature runs the check. Every class,
 * method, algorithm name and log message is reached by reflection or text built by decodeString
 * from encodedTable. Method.invoke wraps exceptions thrown by the invoked code, so each call
 * unwraps the cause to let the named checked exceptions reach their catch blocks.
 */
package app.drone;

import android.text.TextUtils;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

public final class SignatureVerifier {
    /**
     * Source bytes for decodeString; each string comes from a run of consecutive entries, and
     * several calls also take their arguments from single entries here.
     */
    private static final byte[] encodedTable = {113, 34, 28, 1, 4, 11, 2, -20, 14, -6, 4, -12, 29, -16, -14, 8, 2, -20, -38, 2, 14, -6, 6, -19, 13, 68, -87, 16, -14, 8, 2, -4, 5, 1, -20, 10, -7, 0, 77, -71, 4, -9, -4, 6, 0, 41, 25, -78, 3, -11, -1, 9, -6, 6, 70, -69, 2, -20, 18, 50, 16, -14, 8, 2, -20, 8, -22, 20, 50, -70, 13, 1, -19, 2, 8, -12, -6, 74, -30, -27, -21, 50, -28, -3, -18, 4, -4, -8, 1, -10, 8, -14, 16, -20, 14, 20, -38, 18, -11, 2, 5, 10, 6, 15, -71, 13, -12, 11, 21, -2, 17, -23, 1, -8, 12, -20, -2, 2, 12, 68, -87, 16, -14, 8, 2, -4, 5, 1, -20, 10, -7, 0, 77, -71, 4, -9, -4, 6, 0, 53, 1, -16, 42, -38, -6, -2, 18, -14, 10, -3, -2, 17, 8, -22, 20, 50, -70, 13, 1, -19, 2, 8, -12, -6, 74, -35, -38, 18, -11, 2, 5, 23, -27, -21, 8, -22, 20, 50, -70, 13, 1, -19, 2, 8, -12, -6, 74, -70, 2, 10, 1, 52, -30, -27, -21, 37, -30, 10, 1, 7, -2, -20, -32, 10, -4, 60, -37, -19, 1, -19, 2, 8, -12, -6, 8, -22, 20, 50, -70, 13, 1, -19, 2, 8, -12, -6, 74, -38, -23, 1, -8, 12, -20, -2, 2, 12, -23, 1, -8, 12, -20, -2, 2, 12, 68, -70, -20, 20, -3, -12, -5, 10, -7, 0, 63, -34, 27, -35, 17, -6, 38, -44, 4, -9, -4, 8, -12, 11, -6, 39, -52, 20, -3, -12, -5, 10, -7, 0, 63, -32, -19, 13, 46, 1, 19, -69, -2, 1, -13, 10, -6, -6, 6, 70, -71, 4, -9, -4, 6, 0, 53, 8, -22, 20, 50, -70, 13, 1, -19, 2, 8, -12, -6, 74, -70, 2, 10, 1, 52, -43, 34, 4, -10, -13, -42, 10, -13, 10, -2, 0, 24, -27, -21, 37, -30, 10, 1, -38, -9, 20, -12, 2, 4, 67, -76, 5, -21, 88, -84, 2, 10, 1, -7, 2, -4, 5, 1, -20, 10, -7, 0, 63};
    /**
     * Read only in verifySignature, where keySeed | 34 becomes the first decodeString argument of
     * one log message.
     */
    private static int keySeed = 216;

    public static boolean verify(String encodedKey, String signedData, String encodedSignature) {
        // TextUtils.isEmpty treats null and an empty string alike, so any missing input is logged
        // and rejected before Base64 decoding or reflection run; every log line in this class uses
        // the same tag from one decodeString call.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(encodedKey) || TextUtils.isEmpty(encodedSignature)) {
            Log.e(decodeString(194, encodedTable[24], encodedTable[199]), decodeString(encodedTable[24], encodedTable[45] - 1, encodedTable[8]));
            return false;
        } else {
            // A key that fails to parse makes parsePublicKey throw, so that case reaches the
            // caller as an exception rather than a false result.
            return verifySignature(parsePublicKey(encodedKey), signedData, encodedSignature);
        }
    }

    private static PublicKey parsePublicKey(String encodedKey) {
        try {
            try {
                byte[] keyBytes = Base64Decoder.decode(encodedKey);
                // Algorithm name handed to the static factory method called below.
                String algorithm = decodeString(145, encodedTable[37], encodedTable[27]);
                Object keyFactory;
                try {
                    // A static method taking one String is called on a reflected class to get the
                    // factory object; getCause unwraps the InvocationTargetException so a
                    // NoSuchAlgorithmException reaches its catch below.
                    keyFactory = Class.forName(decodeString(encodedTable[205], encodedTable[108], encodedTable[45] - 1)).getMethod(decodeString(135, encodedTable[15], encodedTable[195]), new Class[]{String.class}).invoke(null, new Object[]{algorithm});
                } catch (Throwable th) {
                    throw th.getCause();
                }
                Object keySpec;
                try {
                    // The decoded key bytes go to a reflected one-argument byte[] constructor,
                    // giving the spec object; constructor failures are unwrapped the same way.
                    keySpec = Class.forName(decodeString(296, encodedTable[1], encodedTable[45] - 1)).getDeclaredConstructor(new Class[]{byte[].class}).newInstance(new Object[]{keyBytes});
                } catch (Throwable th) {
                    throw th.getCause();
                }
                try {
                    // A method on the same factory class takes the spec, its parameter type also
                    // found by reflection, and returns the key; a malformed key surfaces as
                    // InvalidKeySpecException.
                    return (PublicKey) Class.forName(decodeString(encodedTable[205], encodedTable[108], encodedTable[45] - 1)).getMethod(decodeString(83, encodedTable[5], encodedTable[195]), new Class[]{Class.forName(decodeString(169, encodedTable[171], encodedTable[45] - 1))}).invoke(keyFactory, new Object[]{keySpec});
                } catch (Throwable th) {
                    throw th.getCause();
                }
            } catch (NoSuchAlgorithmException e) {
                // Only this failure is wrapped without a log line; the key-format failures below
                // are logged and become IllegalArgumentException.
                throw new RuntimeException(e);
            } catch (InvalidKeySpecException e) {
                Log.e(decodeString(194, encodedTable[24], encodedTable[199]), decodeString(332, encodedTable[171], encodedTable[199]));
                throw new IllegalArgumentException(e);
            } catch (ConfigException e) {
                Log.e(decodeString(194, encodedTable[24], encodedTable[199]), decodeString(274, encodedTable[67], encodedTable[37]));
                throw new IllegalArgumentException(e);
            }
        } catch (Throwable th) {
            // The inner throws have type Throwable, so this outer catch lets the method compile
            // without a throws clause; rethrow passes each throwable on unchanged, including the
            // ones built above.
            throw rethrow(th);
        }
    }

    private static boolean verifySignature(PublicKey publicKey, String signedData, String encodedSignature) {
        try {
            try {
                // Algorithm name for the object created next, which comes from a static method
                // with the same reflected name as the one the factory call uses.
                String algorithm = decodeString(96, encodedTable[15], encodedTable[110]);
                Object signature;
                try {
                    signature = Class.forName(decodeString(209, encodedTable[67], encodedTable[67] << 1)).getMethod(decodeString(135, encodedTable[15], encodedTable[195]), new Class[]{String.class}).invoke(null, new Object[]{algorithm});
                } catch (Throwable th) {
                    throw th.getCause();
                }
                try {
                    Class<?> cls = Class.forName(decodeString(209, encodedTable[67], encodedTable[67] << 1));
                    // Three reflected calls follow on that object in a fixed order: this one takes
                    // the public key, the next the data bytes, and the last the signature bytes,
                    // returning a Boolean.
                    cls.getMethod(decodeString(encodedTable[4], encodedTable[199], encodedTable[269]), new Class[]{Class.forName(decodeString(147, encodedTable[67], encodedTable[67] << 1))}).invoke(signature, new Object[]{publicKey});
                } catch (Throwable th) {
                    throw th.getCause();
                }
                // getBytes uses the platform default charset, which is UTF-8 on Android, so the
                // signature must cover the UTF-8 bytes of the string.
                byte[] dataBytes = signedData.getBytes();
                try {
                    Class<?> cls = Class.forName(decodeString(209, encodedTable[67], encodedTable[67] << 1));
                    cls.getMethod(decodeString(encodedTable[50], encodedTable[48], encodedTable[48] | 0x30), new Class[]{byte[].class}).invoke(signature, new Object[]{dataBytes});
                } catch (Throwable th) {
                    throw th.getCause();
                }
                byte[] signatureBytes = Base64Decoder.decode(encodedSignature);
                boolean verified;
                try {
                    // The Boolean result is unboxed, and a false result is logged and returned as
                    // false.
                    verified = (Boolean) Class.forName(decodeString(209, encodedTable[67], encodedTable[67] << 1)).getMethod(decodeString(55, encodedTable[48], encodedTable[191]), new Class[]{byte[].class}).invoke(signature, new Object[]{signatureBytes});
                } catch (Throwable th) {
                    throw th.getCause();
                }
                if (!verified) {
                    Log.e(decodeString(194, encodedTable[24], encodedTable[199]), decodeString(106, encodedTable[256], encodedTable[110]));
                    return false;
                }
                return true;
            } catch (NoSuchAlgorithmException e) {
                // Each of these four failures is logged with its own message and ends in the false
                // return below; any other throwable goes to the outer catch and is rethrown.
                Log.e(decodeString(194, encodedTable[24], encodedTable[199]), decodeString(keySeed | 34, -encodedTable[66], encodedTable[114]));
            } catch (InvalidKeyException e) {
                Log.e(decodeString(194, encodedTable[24], encodedTable[199]), decodeString(332, encodedTable[171], encodedTable[199]));
            } catch (SignatureException e) {
                Log.e(decodeString(194, encodedTable[24], encodedTable[199]), decodeString(231, encodedTable[110], encodedTable[110]));
            } catch (ConfigException e) {
                Log.e(decodeString(194, encodedTable[24], encodedTable[199]), decodeString(274, encodedTable[67], encodedTable[37]));
            }
            return false;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Each character is the previous one minus the next table byte minus one.
    private static String decodeString(int codePoint, int length, int seed) {
        int index = 0;
        // Because i is incremented before each read, table reads start at codePoint + 5; the
        // output holds length + 3 bytes and its first byte is seed + 66.
        int i = 4 + codePoint;
        int i2 = 66 + seed;
        codePoint = length + 3;
        byte[] table = encodedTable;
        byte[] out = new byte[codePoint];
        int i3 = i2;
        while (true) {
            // The byte cast keeps only the low 8 bits, so the running value can wrap without
            // error.
            out[index] = (byte) i3;
            index++;
            if (index == codePoint) {
                // The String(byte[], int hibyte) constructor with hibyte 0 maps each byte to a
                // char from 0 to 255 without applying any charset.
                return new String(out, 0);
            }
            i++;
            i3 = (i3 - table[i]) - 1;
        }
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        // The RuntimeException return type lets callers write throw rethrow(th), so the compiler
        // sees that path end even though this method never returns normally.
        throw (T) th;
    }
}
