/*
 * Reports whether the device declares the watch hardware feature. It gets the context's
 * PackageManager through a reflected no-argument method whose class and method names come from
 * decodeString, then asks hasSystemFeature.
 */
package app.drone;

import android.content.Context;
import android.content.pm.PackageManager;

public final class WatchDeviceCheck {
    private static final byte[] encodedTable = {91, 103, 94, -69, -6, -23, 28, -25, -10, -16, 2, -14, -6, 16, -28, -21, 5, -14, -6, -21, -21, 2, -22, -5, -2, -3, 46, -61, -20, -7, -14, 7, -17, -14, 62, -29, -52, -7, -14, 7, -27, -4};
    private static int keySeed = 151;

    public static boolean isWatchDevice(Context context) throws Throwable {
        PackageManager manager;
        try {
            // With keySeed 151 the low bit is 1, so the class name comes from decodeString(1, 0,
            // 0) with 23 characters from table indices 20 to 41, and the method name from
            // decodeString(0, 1, 1) with 17 characters from indices 4 to 19.
            int i = keySeed & 1;
            int i1 = i - 1;
            manager = (PackageManager) Class.forName(decodeString(i, i1, i1)).getMethod(decodeString(0, 1, 1), new Class[0]).invoke(context, new Object[0]);
        } catch (Throwable th) {
            // Rethrows the exception raised inside the reflected call rather than its wrapper,
            // which is why the method declares Throwable.
            throw th.getCause();
        }
        return manager.hasSystemFeature("android.hardware.type.watch");
    }

    // Each character is the previous one minus the next table byte minus eight.
    private static String decodeString(int codePoint, int length, int startPos) {
        int index = 0;
        // codePoint moves the table start in steps of 16, startPos moves the first value in steps
        // of 6, and each unit of length removes 6 bytes from a 23-byte output.
        int i = 4 + (codePoint << 4);
        int i2 = 97 + (startPos * 6);
        byte[] table = encodedTable;
        byte[] out = new byte[(23 - (length * 6))];
        int i3 = i2;
        while (true) {
            out[index] = (byte) i3;
            index++;
            if (index == out.length) {
                return new String(out, 0);
            }
            i3 = (i3 - table[i]) - 8;
            i++;
        }
    }
}
