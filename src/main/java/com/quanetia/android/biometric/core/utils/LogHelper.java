/*
 * Writes error and info messages to the Android log under one fixed tag.
 */
package com.quanetia.android.biometric.core.utils;

import android.util.Log;

public class LogHelper {
    public static void e(String msg) {
        Log.e("Quanetia", msg);
    }

    public static void i(String msg) {
        Log.i("Quanetia", msg);
    }
}
