/*
 * Forwards to Android's verbose log, where the tests read the messages back through ShadowLog.
 */
package com.elbelor.sdk.util;

import android.util.Log;

public class VPLog {
    public static void v(String tag, String message) {
        Log.v(tag, message);
    }
}
