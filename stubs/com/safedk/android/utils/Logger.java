// Stand-in for SafeDK's Logger (an ad SDK's monitor, not rebuilt here): it only logs.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
