package com.ralnevio.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The application's context and its permissions, for code that is given no context.
 */
public final class AppUtils {

    /**
     * The running application, read from the framework's current ActivityThread; null when there
     * is none.
     */
    public static Context getApplicationContext() {
        try {
            // The static method is invoked with no target. Any failure, such as running off
            // Android, gives null.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        // During a binder call this checks the calling process, otherwise this app. A null context
        // counts as not granted.
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
