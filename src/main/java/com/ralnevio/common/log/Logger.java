/*
 * Static wrappers over android.util.Log that write every level under the single tag FaceSDK.
 */
package com.ralnevio.common.log;

import android.util.Log;

/**
 * The maker's one logger: every SDK message goes to logcat under one tag.
 */
public final class Logger {
    public static final String TAG = "FaceSDK";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(Throwable throwable) {
        // String.valueOf logs the text null for a throwable with no message.
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void exception(Throwable throwable) {
        // Same output as error(Throwable).
        error(throwable);
    }
}
