/*
 * Reports whether the current user has unlocked the device since boot, by asking the system
 * UserManager.
 */
package app.util;

import android.content.Context;
import android.os.UserManager;

public class UserUnlockChecker {

    public static boolean isUserUnlocked2(Context ctx) {
        return UserManagerHolder.isUnlocked(ctx);
    }

    static class UserManagerHolder {

        static boolean isUnlocked(Context ctx) {
            return ctx.getSystemService(UserManager.class).isUserUnlocked();
        }
    }
}
