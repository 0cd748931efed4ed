package support;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Counts the signs that the installed app was altered for inspection: a build made debuggable
 * counts one. ARDroneSurface lands the drone and closes the app when the count is not zero.
 */
public final class IntegrityCheck {
    private IntegrityCheck() {
    }

    public static int check(Context context) {
        int violations = 0;
        ApplicationInfo info = context.getApplicationInfo();
        // A debuggable build counts one; otherwise the count stays 0.
        if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            violations++;
        }
        return violations;
    }
}
