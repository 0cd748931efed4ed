/*
 * Checks a permission and reads the app's PackageInfo by reaching the package manager through
 * reflection. The class and method names are built at run time by decodeString from the
 * ENCODED_TEXT byte table. Both public methods get the manager the same way, with a reflective
 * no-argument call on the Application. A failure during that lookup is replaced by its cause and
 * thrown unchecked through rethrow. A null manager, or a RuntimeException from the final query,
 * yields false or null instead.
 */
package app.drone;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import org.acra.ACRA;

/**
 * Looks up permission and package information of the application through reflection.
 */
public final class PackageHelper {
    /**
     * The table serves both as decodeString input and, read by index, as the arguments passed to
     * it.
     */
    private static final byte[] ENCODED_TEXT = {9, 109, 89, -77, 0, 17, -34, 19, 4, 10, -8, 8, 0,
            -26, 39, -6, 11, 0, 17, -34, 19, 4, 10, -8, 8, 0, -22, 22, 15, -11, 8, 0, 15, 15, -8,
            16, -1, -4, -3, -52, 55, 14, 1, 8, -13, 11, 8, -68, 23, 46, 1, 8, -13, 21, -2, 15, -8,
            16, -1, -4, -3, -52, 55, 14, 1, 8, -13, 11, 8, -68, 68, -1, -61, 36, 19, 4, 10, -8, 8,
            0, -22, 22, 15, -11, 8, 0, 15
    };

    private static int decodeKey = 251;

    private final Application application;

    public PackageHelper(Application application) {
        this.application = application;
    }

    /**
     * Builds length + 14 bytes. The first is offset * 6 + 97, and each later one adds the table
     * bytes from index key + 5 onward and subtracts 2. For length 3 the string has 17 chars. new
     * String(bytes, 0) places each byte in the low half of a char whose high byte is zero.
     */
    private static String decodeString(int offset, int length, int key) {
        byte[] array = ENCODED_TEXT;
        byte[] temp = new byte[length + 14];
        int i = 0;
        int key2 = key + 4;
        int key1 = offset * 6 + 97;

        while (true) {
            temp[i] = (byte) key1;
            if (i++ == length + 13) {
                break;
            }

            key2++;
            key1 = key1 + array[key2] - 2;
        }

        return new String(temp, 0);
    }

    /**
     * Throws any Throwable without declaring it: the cast to T is unchecked and erased, so checked
     * exceptions pass through as if unchecked. The RuntimeException return type only lets callers
     * write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }

    public final boolean hasPermission(String permission) {
        try {
            Application application = this.application;
            PackageManager packageManager;
            try {
                Class<?> clazz = Class.forName(decodeString(ENCODED_TEXT[4], ENCODED_TEXT[0], 28));
                byte b = ENCODED_TEXT[42];
                int i = -ENCODED_TEXT[38];
                packageManager = (PackageManager) clazz.getMethod(decodeString(b, i, i << 2), (Class<?>[]) null).invoke(application, (Object[]) null);
            } catch (Throwable t) {
                // invoke wraps a failure of the target method in InvocationTargetException, so its
                // cause is thrown instead.
                throw t.getCause();
            }

            if (packageManager == null) {
                return false;
            }

            try {
                // Granted only when the result equals PackageManager.PERMISSION_GRANTED, which is
                // 0.
                return packageManager.checkPermission(permission, this.application.getPackageName()) == 0;
            } catch (RuntimeException e) {
                return false;
            }
        } catch (Throwable t) {
            throw PackageHelper.rethrow(t);
        }
    }

    public final PackageInfo getPackageInfo() {
        try {
            Application application = this.application;
            Object packageManager;
            try {
                Class<?> clazz = Class.forName(decodeString(ENCODED_TEXT[4], ENCODED_TEXT[0], 28));
                byte b = ENCODED_TEXT[42];
                int i = -ENCODED_TEXT[38];
                packageManager = clazz.getMethod(decodeString(b, i, i << 2), (Class<?>[]) null).invoke(application, (Object[]) null);
            } catch (Throwable e) {
                throw e.getCause();
            }
            if (packageManager == null) {
                return null;
            }
            try {
                String packageName = this.application.getPackageName();
                try {
                    // Calls a (String, int) method on the manager with the package name and flags
                    // 0, then casts the result to PackageInfo.
                    return (PackageInfo) Class.forName(decodeString(ENCODED_TEXT[4], ENCODED_TEXT[7], decodeKey & 54)).getMethod(decodeString(ENCODED_TEXT[42], ENCODED_TEXT[4], ENCODED_TEXT[36]), String.class, Integer.TYPE).invoke(packageManager, new Object[]{packageName, 0});
                } catch (Throwable t) {
                    throw t.getCause();
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.v(ACRA.LOG_TAG, "Failed to find PackageInfo for current App : " + this.application.getPackageName());
                return null;
            } catch (RuntimeException e) {
                return null;
            }
        } catch (Throwable t) {
            throw PackageHelper.rethrow(t);
        }
    }
}
