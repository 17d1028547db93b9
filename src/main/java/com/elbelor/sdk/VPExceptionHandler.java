/*
 * Reports a failure by logging it at error level, with its stack trace, under this class's simple
 * name as the tag.
 */
package com.elbelor.sdk;

import android.util.Log;

public class VPExceptionHandler {
    private static final String TAG = VPExceptionHandler.class.getSimpleName();

    public static void report(Throwable t) {
        Log.e(TAG, "reported", t);
    }
}
