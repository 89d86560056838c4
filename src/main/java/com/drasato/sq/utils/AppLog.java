package com.drasato.sq.utils;

import android.util.Log;

/** Log lines of the app, under one tag; only in debug mode (CoreConstants.IS_DEBUG). */
public class AppLog {

    private static final String TAG = "drasato";

    public static void e(String msg) {
        if (CoreConstants.IS_DEBUG) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
